/*
 * Reply to rebooting a desktop, shaped like the start reply: desktop entry, error code, error
 * text.
 */
package com.pelviza.bean;

public class RestartMachinesBean {
    public deviceInfo RebootVirtualMachinesResponse;

    public class deviceInfo {
        public MachinesListBean.machineInfo virtualmachine;
        public String errorcode;
        public String errortext;
    }
}

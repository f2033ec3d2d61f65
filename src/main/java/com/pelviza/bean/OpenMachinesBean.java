/*
 * Reply to starting a desktop: the desktop entry plus error code and text.
 */
package com.pelviza.bean;

public class OpenMachinesBean {
    public deviceInfo StartVirtualMachinesResponse;

    public class deviceInfo {
        public MachinesListBean.machineInfo virtualmachine;
        public String errorcode;
        public String errortext;
    }
}

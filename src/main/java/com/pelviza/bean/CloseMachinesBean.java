/*
 * Holds a stop-machines response: an error code, an error text and the affected machine, typed as
 * MachinesListBean.machineInfo.
 */
package com.pelviza.bean;

public class CloseMachinesBean {
    public deviceInfo StopVirtualMachinesResponse;

    public class deviceInfo {
        public String errorcode;
        public String errortext;
        public MachinesListBean.machineInfo virtualmachine;
    }
}

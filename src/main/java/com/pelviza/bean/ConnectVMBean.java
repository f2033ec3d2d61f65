/*
 * Models a connect-VM response as a tree of serializable inner classes rooted at
 * ConnectVMResponse.response, and reads connection settings from it. getVmBean builds a fresh tree
 * from a ConnectParseBean. Every getter except getHwDecoder walks this tree on the instance it is
 * called on, so ConnectVMResponse and the section that getter reads must be non-null first, or the
 * walk throws NullPointerException. Several getters fall back to app-wide state held by
 * MyApplication or StringUtils when a field is empty.
 */
package com.pelviza.bean;

import com.pelviza.db.UserInfoData;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.StringUtils;
import com.pelviza.websocket.ConnectParseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ConnectVMBean implements Serializable {

    public ConnectVm ConnectVMResponse;

    /**
     * Returns a new bean rather than filling this one, so this instance's ConnectVMResponse is
     * left as it was. Only the USB rules, real username and password, forward address and forward
     * port are copied. Every other leaf stays null, including name, uuid, qos, nic,
     * connectionuuid, realdomain, quality, audio and isolation.
     */
    public ConnectVMBean getVmBean(ConnectParseBean bean) {
        ConnectVMBean bean1 = new ConnectVMBean();

        UsbrulesInfo usbrulesInfo = new UsbrulesInfo();
        usbrulesInfo.usbrules = bean.usbRule;


        VirtualmachineInfo virtualmachineInfo = new VirtualmachineInfo();

        ConnectionInfo connectionInfo = new ConnectionInfo();


        RealdomainInfo realdomainInfo = new RealdomainInfo();
        realdomainInfo.realusername = bean.username;
        realdomainInfo.realpassword = bean.password;

        ConnectionSetting connectionSetting = new ConnectionSetting();
        connectionSetting.forwardaddress = bean.forwardAddress;
        connectionSetting.forwardport = bean.forwardPort;


        // All five sections are attached even when empty, so the returned bean's getters can reach
        // any leaf without meeting a null parent.
        ResponseInfo responseInfo = new ResponseInfo();

        responseInfo.usbrules = usbrulesInfo;
        responseInfo.connectionsetting = connectionSetting;
        responseInfo.virtualmachine = virtualmachineInfo;
        responseInfo.connection = connectionInfo;
        responseInfo.realdomaininfo = realdomainInfo;


        ConnectVm connectVm = new ConnectVm();
        connectVm.response = responseInfo;
        bean1.ConnectVMResponse = connectVm;
        return bean1;

    }

    public class ConnectVm implements Serializable {
        public ResponseInfo response;
    }


    /**
     * Groups the sections the getters read; each getter assumes the section it touches is
     * non-null.
     */
    public class ResponseInfo implements Serializable {
        public VirtualmachineInfo virtualmachine;
        public UsbrulesInfo usbrules;
        public RealdomainInfo realdomaininfo;
        public ConnectionInfo connection;
        public ConnectionSetting connectionsetting;
    }

    public class VirtualmachineInfo implements Serializable {
        public String name;
        public String uuid;
        public String usbrulesetuuid;
        public String description;
        public String state;
        public String qos;
        /**
         * Only the first entry's ipaddress is read, by getVMIP.
         */
        public ArrayList<NicInfo> nic;
    }

    public class NicInfo implements Serializable {
        public String ipaddress;
    }


    public class UsbrulesInfo implements Serializable {
        public String usbrules;
    }

    public class RealdomainInfo implements Serializable {
        public String realdomain;
        public String realusername;
        public String realpassword;
    }

    public class ConnectionInfo implements Serializable {
        public String connectionuuid;
    }


    public class ConnectionSetting implements Serializable {
        public String quality;
        public String audio;
        public String isolation;
        public String forwardaddress;
        public String forwardport;
    }

    /**
     * A non-empty quality is parsed as a base-10 int, so "3" gives 3, and non-numeric text throws
     * NumberFormatException. When StringUtils.isEmpty reports it empty, the app-wide value from
     * StringUtils.getImageQuality is used.
     */
    public int getQuality() {
        int quality = 0;
        if (!StringUtils.isEmpty(ConnectVMResponse.response.connectionsetting.quality)) {
            quality = Integer.parseInt(ConnectVMResponse.response.connectionsetting.quality);
        } else {
            quality = StringUtils.getImageQuality();
        }
        return quality;
    }

    public String getAudio() {
        return ConnectVMResponse.response.connectionsetting.audio;
    }

    public String getForwardaddress() {
        return ConnectVMResponse.response.connectionsetting.forwardaddress;
    }

    public String getForwardport() {
        return ConnectVMResponse.response.connectionsetting.forwardport;
    }

    /**
     * True only for the exact string "1"; "0", "true", " 1" and null all give false.
     */
    public boolean getIsolation() {
        boolean isolation = false;
        if ("1".equals(ConnectVMResponse.response.connectionsetting.isolation)) {
            isolation = true;
        }
        return isolation;
    }

    /**
     * Returns 0 when qos is reported empty, otherwise its parsed int, so "2" gives 2; non-numeric
     * text throws NumberFormatException.
     */
    public int getQos() {
        int useYuancheng = 0;
        String qos = ConnectVMResponse.response.virtualmachine.qos;
        if (!StringUtils.isEmpty(qos)) {
            useYuancheng = Integer.parseInt(qos);
        }
        return useYuancheng;
    }

    public String getUsbrules() {
        return ConnectVMResponse.response.usbrules.usbrules;
    }

    /**
     * Uses the first NIC's ipaddress, which may itself be null. A null or empty nic list falls
     * back to the IP of the VM currently selected in MyApplication.
     */
    public String getVMIP() {
        if (ConnectVMResponse.response.virtualmachine.nic != null
                && !ConnectVMResponse.response.virtualmachine.nic.isEmpty())
            return ConnectVMResponse.response.virtualmachine.nic.get(0).ipaddress;
        else
            return MyApplication.getInstance().getCurrentSelectVM().getIp();
    }

    /**
     * Sound is on when audio parses to a positive int, such as "2". For "0", a negative value or
     * an empty audio, the user's setting decides, and it is on only when that setting equals 1.
     * Non-numeric audio throws NumberFormatException from Integer.valueOf.
     */
    public boolean getEnableSound() {
        String audio = ConnectVMResponse.response.connectionsetting.audio;
        if (!StringUtils.isEmpty(audio)) {
            if (Integer.valueOf(audio) > 0) {
                return true;
            }
        }

        int useYuancheng = MyApplication.getInstance().getUserInfo().getUserYuancheng();
        return 1 == useYuancheng;
    }

    /**
     * Ignores the response tree and maps the user's decoder setting to a code: exactly "H264"
     * gives 0, exactly "H265" gives 1, and anything else gives 2, so "h264" gives 2. A null
     * setting throws NullPointerException at equals.
     */
    public int getHwDecoder() {
        UserInfoData userInfo = MyApplication.getInstance().getUserInfo();
        if (userInfo.getUserHwDecoder().equals("H264")) {
            return 0;
        } else if (userInfo.getUserHwDecoder().equals("H265")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Passes the value through unless StringUtils.isEmpty reports it empty, in which case "" is
     * returned.
     */
    public String getRealusername() {

        String realusername = ConnectVMResponse.response.realdomaininfo.realusername;
        if (!StringUtils.isEmpty(realusername)) {
            return realusername;
        }
        return "";
    }

    /**
     * Same empty-to-"" rule as getRealusername, applied to the password.
     */
    public String getRealpassword() {
        String realpassword = ConnectVMResponse.response.realdomaininfo.realpassword;

        if (!StringUtils.isEmpty(realpassword)) {
            return realpassword;
        }
        return "";
    }

    /**
     * Same empty-to-"" rule, applied to realdomain. getVmBean never sets realdomain.
     */
    public String getDomian() {
        String realdomain = ConnectVMResponse.response.realdomaininfo.realdomain;

        if (!StringUtils.isEmpty(realdomain)) {
            return realdomain;
        }
        return "";
    }


}

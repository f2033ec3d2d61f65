/*
 * Parameters of client.register, filled through setters only. The private fields have no getters,
 * so they are read by reflection-based serialization such as Gson, and the JSON keys equal the
 * field names. Fields left unset stay null, and Gson omits nulls by default.
 */
package com.pelviza.websocket;

/**
 * Params of client.register: the device as the server lists it (see RegisterResultBean).
 */
public class WebsocketRegisterParam {

    private String label;
    private String mac;
    private String ip;
    private String os;
    private String platform;
    private String arch;
    private String edition;
    private String version;
    private String location;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

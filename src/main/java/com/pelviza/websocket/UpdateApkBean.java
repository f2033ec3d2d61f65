package com.pelviza.websocket;

/**
 * Params of the software.upgrade notice. path is either a full URL or relative to the server.
 */
public class UpdateApkBean {

    /**
     * Filled from JSON by field name; there are no setters.
     */
    private String version;
    private String path;
    private boolean force;

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public boolean getForce() {
        return force;
    }
}

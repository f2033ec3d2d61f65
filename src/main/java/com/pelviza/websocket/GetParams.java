package com.pelviza.websocket;

/**
 * Params shared by user.login, desktop.list, desktop.connected and desktop.verification; each
 * request fills only its own keys and Gson leaves the null ones out.
 */
public class GetParams {

    /**
     * Field names are the wire keys; set only those the method uses.
     */
    public String username;
    public String password;
    public String userId;
    public String feature;
    public String uuid;

}

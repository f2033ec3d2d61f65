package com.pelviza.websocket;

/**
 * Result of user.login.
 */
public class LoginResult {

    //登录用户的 uuid
    public String uuid;

    /**
     * Null when the login result carries no token.
     */
    public String token;

}

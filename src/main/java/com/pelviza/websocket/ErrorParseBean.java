package com.pelviza.websocket;

/**
 * The "error" object of a JSON-RPC reply.
 */
public class ErrorParseBean {

    /**
     * Field names are the keys of the JSON-RPC error object.
     */
    public String code;
    public String message;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

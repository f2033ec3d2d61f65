package com.pelviza.websocket;

/**
 * A JSON-RPC 2.0 request; Gson writes params with its runtime type and leaves it out when null.
 */
public class WebsocketSendMsgBean {

    /**
     * Set by the caller; a JSON-RPC 2.0 request carries "2.0" here.
     */
    private String jsonrpc;
    private String id;
    private String method;
    /**
     * Object so any params bean fits. It is written by its runtime type, so a subclass's fields
     * are sent too.
     */
    private Object params;

    public void setJsonrpc(String jsonrpc) {
        this.jsonrpc = jsonrpc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}

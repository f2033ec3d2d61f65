package com.pelviza.websocket;

/**
 * A received JSON-RPC frame: result holds the parsed bean (or the plain result text), error is set
 * only for an error reply.
 */
public class WebsocketParseBean {

    public String jsonrpc;
    public String id;
    /**
     * Declared Object so the parsed bean of any method fits; readers cast it by the method of the
     * request.
     */
    public Object result;
    /**
     * Null on a successful reply.
     */
    public ErrorParseBean error;

    public void setJsonrpc(String jsonrpc) {
        this.jsonrpc = jsonrpc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setError(ErrorParseBean error) {
        this.error = error;
    }
}

/*
 * Empty base type, so HostListResult inherits no fields or methods from it.
 */
package com.pelviza.websocket;

public class ResultData {

}

/*
 * Serializable holder carrying a single uuid string.
 */
package com.pelviza.websocket;

import java.io.Serializable;

public class OpenDeskParam implements Serializable {

	public String uuid;

}

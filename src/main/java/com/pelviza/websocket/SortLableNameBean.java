/*
 * Serializable plain record of seven public string fields with no behavior of its own.
 */
package com.pelviza.websocket;

import java.io.Serializable;

public class SortLableNameBean implements Serializable {

	public String icon;
	public String description;
	public String label;
	public String uuid;
	public String exe;
	public String feature;
	public String url;
}

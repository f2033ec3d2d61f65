/*
 * Serializable host record holding description, IP list, enable and power state, label, org, user
 * and uuid, and extending the empty ResultData.
 */
package com.pelviza.websocket;

import java.io.Serializable;
import java.util.ArrayList;

public class HostListResult extends ResultData implements Serializable {

	public String description;
	public ArrayList<String> ip;
	public String enable;
	public String powerState;
	public String label;
	public String orgId;
	public String userId;
	public String uuid;

}

/*
 * Serializable holder of five strings. Only f has synchronized accessors; m, l and s start as "",
 * while f and b start null.
 */
package com.pelviza.bean;

import java.io.Serializable;

public class DeskReportBean	implements Serializable{
	
	public String f;

	public synchronized void setFa(String f) {
		this.f = f;
	}

	public synchronized String getFa() {
		return f;
	}

	public String b;

	public String m = "";
	public String l = "";
	public String s = "";

	public DeskReportBean() {
	}
}

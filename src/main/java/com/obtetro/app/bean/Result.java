package com.obtetro.app.bean;

/**
 * The status of a reply, its message and the cookie it hands back.
 */
public class Result {

	private int status;
	private String status_desc;
	private String cookie;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}

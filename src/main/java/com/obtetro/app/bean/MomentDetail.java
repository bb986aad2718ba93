package com.obtetro.app.bean;

/**
 * The reply for one moment: its status, the status text and the parsed Moment.
 */
public class MomentDetail extends Entity {

	private int status;
	private String statusDesc;
	private Moment moment;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public Moment getMoment() {
		return moment;
	}

	public void setMoment(Moment moment) {
		this.moment = moment;
	}
}

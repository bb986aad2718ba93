package com.obtetro.app.bean;

/**
 * The reply for one question: its status, the status text and the parsed Tweet.
 */
public class TweetDetail extends Entity {

	private int status;
	private String statusDesc;
	private Tweet tweet;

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

	public Tweet getTweet() {
		return tweet;
	}

	public void setTweet(Tweet tweet) {
		this.tweet = tweet;
	}
}

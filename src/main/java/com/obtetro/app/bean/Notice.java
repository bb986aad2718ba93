/*
 * Maps the unread counts of a notice element through XStream; each field's alias is the element it
 * is read from.
 */
package com.obtetro.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Unread counts of the user: mentions, messages, comments, new fans and new likes.
 */
@XStreamAlias("notice")
public class Notice implements Serializable {

	/**
	 * There are no setters: XStream writes the fields directly, and a count missing from the input
	 * stays 0.
	 */
	@XStreamAlias("atmeCount")
	private int atmeCount;
	@XStreamAlias("msgCount")
	private int msgCount;
	@XStreamAlias("reviewCount")
	private int reviewCount;
	@XStreamAlias("newFansCount")
	private int newFansCount;
	@XStreamAlias("newLikeCount")
	private int newLikeCount;

	public int getAtmeCount() {
		return atmeCount;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public int getNewFansCount() {
		return newFansCount;
	}

	public int getNewLikeCount() {
		return newLikeCount;
	}
}

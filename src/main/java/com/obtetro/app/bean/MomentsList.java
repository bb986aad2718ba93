/*
 * Wraps one page of moments so list code can read it through ListEntity.getList, alongside the
 * tweetCount and pagesize numbers of the reply.
 */
package com.obtetro.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Moments: the counts the reply gives and the items in reply order.
 */
public class MomentsList extends Entity implements ListEntity<Moment> {

	/**
	 * tweetCount and pagesize are set as given; neither is computed from momentslist, so they can
	 * differ from its size.
	 */
	private int tweetCount;
	private int pagesize;
	/**
	 * Starts empty, not null, and getList returns this same list object.
	 */
	private List<Moment> momentslist = new ArrayList<Moment>();

	public int getTweetCount() {
		return tweetCount;
	}

	public void setTweetCount(int tweetCount) {
		this.tweetCount = tweetCount;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public List<Moment> getMomentslist() {
		return momentslist;
	}

	public void setMomentslist(List<Moment> momentslist) {
		this.momentslist = momentslist;
	}

	@Override
	public List<Moment> getList() {
		return momentslist;
	}
}

package com.obtetro.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Tweets: the counts the reply gives and the items in reply order.
 */
public class TweetsList extends Entity implements ListEntity<Tweet> {

	private int tweetCount;
	private int pagesize;
	private List<Tweet> tweetslist = new ArrayList<Tweet>();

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

	public List<Tweet> getTweetslist() {
		return tweetslist;
	}

	public void setTweetslist(List<Tweet> tweetslist) {
		this.tweetslist = tweetslist;
	}

	@Override
	public List<Tweet> getList() {
		return tweetslist;
	}
}

package com.obtetro.app.bean;

/**
 * A city as CityProvider keeps it: its name, its code (postID) and, for the chosen/located
 * cities, when it was refreshed, whether it is the located one and its place in the list.
 */
public class City {

	private String name;
	private String postID;
	private long refreshTime;
	private int isLocation;
	private int orderIndex;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostID() {
		return postID;
	}

	public void setPostID(String postID) {
		this.postID = postID;
	}

	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}

	public void setIsLocation(int isLocation) {
		this.isLocation = isLocation;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}
}

/*
 * Holds one topic as plain get/set fields with no checks: its id, name, summary, picture path,
 * post count, status, edition text, share link and three long timestamps. It does not extend
 * Entity, so topicId is its only id. Serializable marks it as writable through Java serialization.
 */
package com.obtetro.app.bean;

import java.io.Serializable;

/**
 * One topic of the moments: its name, picture, edition and the number of posts in it.
 */
public class MomentTopic implements Serializable {

	private int topicId;
	private String name;
	private String summary;
	private String imgPath;
	/**
	 * pubCount is kept as a String, so a caller that needs a number must parse it.
	 */
	private String pubCount;
	/**
	 * status is an int kept as given; no value is checked here.
	 */
	private int status;
	/**
	 * themeDate and themeNum are text, while the begin, create and end dates below are longs; no
	 * field is derived from another.
	 */
	private String themeDate;
	private String themeNum;
	private String shareWXUrl;
	/**
	 * Nothing checks that beginDate comes before endDate or that any of the three is set; an unset
	 * value reads 0.
	 */
	private long beginDate;
	private long createDate;
	private long endDate;

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getPubCount() {
		return pubCount;
	}

	public void setPubCount(String pubCount) {
		this.pubCount = pubCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getThemeDate() {
		return themeDate;
	}

	public void setThemeDate(String themeDate) {
		this.themeDate = themeDate;
	}

	public String getThemeNum() {
		return themeNum;
	}

	public void setThemeNum(String themeNum) {
		this.themeNum = themeNum;
	}

	public String getShareWXUrl() {
		return shareWXUrl;
	}

	public void setShareWXUrl(String shareWXUrl) {
		this.shareWXUrl = shareWXUrl;
	}

	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
}

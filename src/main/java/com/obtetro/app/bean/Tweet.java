/*
 * Holds one question as plain get/set fields: author, title and body, comment and view counts,
 * image paths, like and favourite state, likers, tags and school. There is no logic beyond getting
 * and setting; counts are kept as given and never derived from the lists.
 */
package com.obtetro.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of the Q&A lists and detail (the parsers fill it as a tweet). Its id is the one id
 * of Entity, so getId and getID always agree.
 */
public class Tweet extends Entity {

	private int authorid;
	private String author;
	private String portrait;
	private String title;
	private String body;
	private int appclient;
	/**
	 * commentCount is a String, while viewCount and likeCount are ints; a caller that needs a
	 * number must parse it.
	 */
	private String commentCount;
	private int viewCount;
	private String pubDate;
	/**
	 * imgSmall and imgBig are two independent paths; setting one does not fill the other.
	 */
	private String imgSmall;
	private String imgBig;
	/**
	 * likeCount and isLike are set apart from likeUser; nothing keeps likeCount equal to the list
	 * size.
	 */
	private int likeCount;
	private int isLike;
	private int isFavorite;
	/**
	 * Both lists start empty, not null, and the getters return the same list object, so adding to
	 * it changes this Tweet; a setter can still put null in.
	 */
	private List<User> likeUser = new ArrayList<User>();
	private List<QATags> qaTagsList = new ArrayList<QATags>();
	private String belongingSchool;

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getAppclient() {
		return appclient;
	}

	public void setAppclient(int appclient) {
		this.appclient = appclient;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getImgSmall() {
		return imgSmall;
	}

	public void setImgSmall(String imgSmall) {
		this.imgSmall = imgSmall;
	}

	public String getImgBig() {
		return imgBig;
	}

	public void setImgBig(String imgBig) {
		this.imgBig = imgBig;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public List<User> getLikeUser() {
		return likeUser;
	}

	public void setLikeUser(List<User> likeUser) {
		this.likeUser = likeUser;
	}

	public List<QATags> getQaTagsList() {
		return qaTagsList;
	}

	public void setQaTagsList(List<QATags> qaTagsList) {
		this.qaTagsList = qaTagsList;
	}

	public String getBelongingSchool() {
		return belongingSchool;
	}

	public void setBelongingSchool(String belongingSchool) {
		this.belongingSchool = belongingSchool;
	}
}

/*
 * Holds one moment as plain get/set fields: author, text, counts, image paths, like and favourite
 * state, place and school, plus the users who liked it. The one piece of logic, setLikeUsers,
 * turns likeUser and likeCount into the likers line of a TextView, reading each User's nickname or
 * user name. Counts are kept as given; nothing here keeps likeCount equal to the size of likeUser.
 */
package com.obtetro.app.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One moment (a post with photos) as the lists, the detail and the place picker read it. Its id
 * is the one id of Entity, so getId and getID always agree.
 */
public class Moment extends Entity {

	private int authorid;
	private String author;
	private String portrait;
	private String body;
	private String msg;
	private int appclient;
	/**
	 * commentCount (String) and commentsCount (int) are two separate fields; neither setter fills
	 * the other.
	 */
	private String commentCount;
	private int commentsCount;
	private int viewCount;
	private String pubDate;
	private String isrc;
	private String imgSmall;
	private String imgBig;
	/**
	 * imgArray and miniImgArray are independent arrays; nothing checks that they have the same
	 * length or order.
	 */
	private String[] imgArray;
	private String[] miniImgArray;
	private int likeCount;
	private int isLike;
	private int isFavorite;
	/**
	 * Starts empty rather than null; setLikeUser can still replace it with null, which
	 * setLikeUsers treats like an empty list.
	 */
	private List<User> likeUser = new ArrayList<User>();
	private String location;
	private String locationName;
	private String locationDesc;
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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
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

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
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

	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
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

	public String[] getImgArray() {
		return imgArray;
	}

	public void setImgArray(String[] imgArray) {
		this.imgArray = imgArray;
	}

	public String[] getMiniImgArray() {
		return miniImgArray;
	}

	public void setMiniImgArray(String[] miniImgArray) {
		this.miniImgArray = miniImgArray;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public String getBelongingSchool() {
		return belongingSchool;
	}

	public void setBelongingSchool(String belongingSchool) {
		this.belongingSchool = belongingSchool;
	}

	/**
	 * Shows the names of the likers in the given view ("a、b 觉得很赞"), or hides it when nobody
	 * likes the moment. With limit only the first three names are shown. A row that has no such
	 * view passes null.
	 */
	public void setLikeUsers(Context context, TextView likeUsers, boolean limit) {
		// With no view to fill, the method returns at once and changes nothing.
		if (likeUsers == null) {
			return;
		}
		// With no likers the text is cleared as well as hidden, so the view keeps no names from an
		// earlier call.
		if (likeUser == null || likeUser.isEmpty()) {
			likeUsers.setText("");
			likeUsers.setVisibility(View.GONE);
			return;
		}
		// Collects at most three names when limit is set, otherwise one name per entry of
		// likeUser, in list order.
		List<String> names = new ArrayList<String>();
		for (User user : likeUser) {
			// The size is tested before adding, so the loop stops once three names are in; for
			// example, five likers with limit give three names.
			if (limit && names.size() == 3) {
				break;
			}
			// Prefers the nickname and falls back to the user name when the nickname is null or
			// empty.
			names.add(TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName());
		}
		// Joins the names with the ideographic comma, so [a, b, c] becomes "a、b、c".
		String text = TextUtils.join("、", names);
		// Adds the total only when it exceeds the number of names shown: likeCount 12 with three
		// names gives "a、b、c 等12人", while likeCount 3 with three names, or any likeCount smaller
		// than the list, adds nothing.
		if (likeCount > names.size()) {
			text += " 等" + likeCount + "人";
		}
		// The suffix is always appended and the view made visible, because this point is reached
		// only when at least one name was added.
		likeUsers.setText(text + " 觉得很赞");
		likeUsers.setVisibility(View.VISIBLE);
	}
}

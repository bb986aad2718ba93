/*
 * Carries one answer as plain get/set fields: who wrote it, its text, the text it answers, when it
 * was written, and its like state. The answer's own id comes from Entity, while authorId names the
 * writer, so the two are separate numbers.
 */
package com.obtetro.app.bean;

/**
 * One answer to a question, with the text it replies to.
 */
public class Comment extends Entity {

	private int authorId;
	private String author;
	private String portrait;
	private String content;
	private String replyContent;
	/**
	 * pubDate stays a String; nothing here parses or orders it, so any sorting by date is left to
	 * callers.
	 */
	private String pubDate;
	private int likeCount;
	/**
	 * isLike is an int kept as given, next to the likeCount total; the setters never update one
	 * from the other.
	 */
	private int isLike;

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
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
}

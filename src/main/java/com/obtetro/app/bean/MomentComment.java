/*
 * Holds one comment on a moment as plain get/set fields with no checks: the writer's id, name and
 * portrait, the text, and the publish time as text. The comment's own id comes from Entity and is
 * separate from authorId.
 */
package com.obtetro.app.bean;

/**
 * One comment on a moment.
 */
public class MomentComment extends Entity {

	private int authorId;
	private String author;
	private String portrait;
	private String content;
	/**
	 * pubDate is kept as a String; nothing here parses or orders it.
	 */
	private String pubDate;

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

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}

/*
 * Holds one article as plain fields behind get/set pairs, with no checks, defaults or derived
 * values, so each field reads back what was last set and a field never set reads as null, 0 or 0L.
 * Its id comes from Entity rather than from a field here. Serializable marks it as writable
 * through Java serialization.
 */
package com.obtetro.app.bean;

import java.io.Serializable;

/**
 * One school news article: what the lists show and what the article screen loads and caches.
 */
public class Article extends Entity implements Serializable {

	private String title;
	private String source;
	private String author;
	/**
	 * Stored as a bare long; nothing in this class converts it or checks its unit or range.
	 */
	private long publishDate;
	private String content;
	private String sourceUrl;
	private String filePath;
	private String contentType;
	private String character;
	/**
	 * zan (text) and zanNum (int) are set apart; neither setter touches the other field, so a
	 * caller that changes one must update the other itself.
	 */
	private String zan;
	private int zanNum;
	/**
	 * Any int is kept as given; nothing limits favor to a flag range.
	 */
	private int favor;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public int getFavor() {
		return favor;
	}

	public void setFavor(int favor) {
		this.favor = favor;
	}
}

package com.obtetro.app.bean;

/**
 * A city or university in the lettered pickers, with the first letter of its pinyin.
 */
public class SortModel {

	private int id;
	private String name;
	private int status;
	private String sortLetters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

/*
 * Pairs a name and a tag text with an int id and a selected flag. The constructor sets all four at
 * once and the setters change them one by one, so selection can be toggled in place.
 */
package com.obtetro.app.bean;

import java.io.Serializable;

/**
 * A tag with its id, its text and whether the user has picked it.
 */
public class MomentTags implements Serializable {

	private String name;
	/**
	 * This id is its own int field, because MomentTags does not extend Entity.
	 */
	private int id;
	private String tag;
	private boolean selected;

	/**
	 * There is no no-arg constructor, so every MomentTags is built with all four values given.
	 */
	public MomentTags(String name, int id, String tag, boolean selected) {
		this.name = name;
		this.id = id;
		this.tag = tag;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

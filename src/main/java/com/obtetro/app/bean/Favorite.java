package com.obtetro.app.bean;

/**
 * One favourite of the user, listed by its title.
 */
public class Favorite extends Entity {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

package com.obtetro.app.bean;

import java.io.Serializable;

/**
 * Root of the list items. getId and getID read the one ID kept by Base, so an id set through
 * either setter is seen by both getters.
 */
public class Entity extends Base implements Serializable {

	public int getId() {
		return (int) ID;
	}

	public void setId(long id) {
		this.ID = id;
	}
}

/*
 * Maps one friend element through XStream: each field's alias is the child element name it is read
 * from or written to, and the friend's id comes from Entity.
 */
package com.obtetro.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One friend in FriendsList: who, from where, what they know, and their avatar.
 */
@XStreamAlias("friend")
public class Friend extends Entity {

	/**
	 * userid, from and expertise have getters but no setters, so they are filled by XStream, which
	 * writes fields directly, or otherwise stay 0 or null.
	 */
	@XStreamAlias("userid")
	private int userid;
	@XStreamAlias("name")
	private String name;
	@XStreamAlias("from")
	private String from;
	@XStreamAlias("expertise")
	private String expertise;
	@XStreamAlias("portrait")
	private String portrait;
	/**
	 * gender is an int kept as given; no range is checked.
	 */
	@XStreamAlias("gender")
	private int gender;

	public int getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFrom() {
		return from;
	}

	public String getExpertise() {
		return expertise;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}

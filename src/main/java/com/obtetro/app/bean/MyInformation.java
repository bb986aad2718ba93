package com.obtetro.app.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The user information reply: root "oschina" with one "user" element.
 */
@XStreamAlias("oschina")
public class MyInformation extends Base {

	@XStreamAlias("user")
	private User user;

	public User getUser() {
		return user;
	}
}

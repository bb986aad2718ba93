/*
 * Wraps the answer list so code written against ListEntity can read it through getList.
 */
package com.obtetro.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of a question, in reply order.
 */
public class CommentList extends Entity implements ListEntity<Comment> {

	/**
	 * Starts as an empty list, so getList on a new object returns an empty list rather than null,
	 * unless setCommentlist is given null.
	 */
	private List<Comment> commentlist = new ArrayList<Comment>();

	public List<Comment> getCommentlist() {
		return commentlist;
	}

	public void setCommentlist(List<Comment> commentlist) {
		this.commentlist = commentlist;
	}

	/**
	 * Returns the same list object, not a copy, so adding to it changes this CommentList.
	 */
	@Override
	public List<Comment> getList() {
		return commentlist;
	}
}

/*
 * Inherits the error field from BaseEntity, so one response object carries either the comments or
 * the error text.
 */
package com.melvozo.miaosi.bean;

import java.util.List;

/**
 * 评论列表的返回：{"commentList": [...]}
 */
public class CommentList extends BaseEntity {
	private List<Comment> commentList;

	public List<Comment> getCommentList() {
		return commentList;
	}
}

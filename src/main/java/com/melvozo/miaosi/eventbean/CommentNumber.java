/*
 * Immutable event carrying one count, fixed by the constructor.
 */
package com.melvozo.miaosi.eventbean;

/**
 * 作品的评论数
 */
public class CommentNumber {
	private int commentNumber;

	public CommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}

	public int getCommentNumber() {
		return commentNumber;
	}
}

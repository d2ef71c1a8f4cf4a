/*
 * Data for one comment or reply, held as public String fields with getters. CommentAdapter reads
 * replyto to tell replies from comments.
 */
package com.solvadex.android.phone.entity;

/**
 * 评论或回复：回复的 commentid 为被回复的评论，replyto 为其作者昵称
 */
public class CommentsInfo {
	public String commentid, userid, nickname, content, replyto;

	public String getCommentid() {
		return commentid;
	}

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getReplyto() {
		return replyto;
	}
}

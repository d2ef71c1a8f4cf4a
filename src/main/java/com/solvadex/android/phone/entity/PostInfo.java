/*
 * Data for one post: string fields, the creator as a UserInfo and the comments as CommentsInfo
 * entries. Counts and flags such as likes and youlikeit are also kept as strings. toString reports
 * only id, title and created, leaving content, creator and comments out.
 */
package com.solvadex.android.phone.entity;

import java.util.List;

/**
 * 发表的图片：title 为价钱，content 为图片地址
 */
public class PostInfo {
	public String id, title, content, created, distance, distance_str, likes, youlikeit;
	public UserInfo createdby;
	public List<CommentsInfo> comments;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreated() {
		return created;
	}

	public String getDistance() {
		return distance;
	}

	public String getDistance_str() {
		return distance_str;
	}

	public String getLikes() {
		return likes;
	}

	public String getYoulikeit() {
		return youlikeit;
	}

	public UserInfo getCreatedby() {
		return createdby;
	}

	public List<CommentsInfo> getComments() {
		return comments;
	}

	@Override
	public String toString() {
		return "PostInfo [id=" + id + ", title=" + title + ", created=" + created + "]";
	}
}

/*
 * Built from one JSON row by fromJson; missing keys leave 0 or an empty string, and the topic id
 * is read from the row's key "id".
 */
package com.bralaro.sdks.game.community.model;

import org.json.JSONObject;

/**
 * One forum topic in a topic list.
 */
public class TopicInfo {
	public int topicId;
	public String title;
	public int likeCount;
	public int replyCount;
	public int followCount;
	public long time;

	public static TopicInfo fromJson(JSONObject json) {
		TopicInfo info = new TopicInfo();
		info.topicId = json.optInt("id");
		info.title = json.optString("title");
		info.likeCount = json.optInt("like_count");
		info.replyCount = json.optInt("reply_count");
		info.followCount = json.optInt("follow_count");
		info.time = json.optLong("time");
		return info;
	}
}

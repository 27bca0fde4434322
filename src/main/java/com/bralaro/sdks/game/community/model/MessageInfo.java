package com.bralaro.sdks.game.community.model;

import org.json.JSONObject;

/**
 * One message: type 0 is a plain (system) text with a title, 1 a follow of your rank, 2 a follow of
 * your topic, 3 a reply to your topic; the sender's role is given for types 1 to 3.
 */
public class MessageInfo {
	public String id;
	public int type;
	public String userId;
	public String roleId;
	public String serverId;
	public String roleName;
	public String name;
	public String content;
	public int topicId;
	public long time;
	/** 0 unread, 1 read. */
	public int readState;
	/**
	 * Local selection only; fromJson never sets it, so it always starts false.
	 */
	public boolean selected;

	/**
	 * Missing keys give "" or 0, so a message without type is plain text and one without
	 * read_state is unread.
	 */
	public static MessageInfo fromJson(JSONObject json) {
		MessageInfo info = new MessageInfo();
		info.id = json.optString("id");
		info.type = json.optInt("type");
		info.userId = json.optString("user_id");
		info.roleId = json.optString("role_id");
		info.serverId = json.optString("server_id");
		info.roleName = json.optString("role_name");
		info.name = json.optString("name");
		info.content = json.optString("content");
		// 0 when the reply has no topic_id.
		info.topicId = json.optInt("topic_id");
		info.time = json.optLong("time");
		info.readState = json.optInt("read_state");
		return info;
	}
}

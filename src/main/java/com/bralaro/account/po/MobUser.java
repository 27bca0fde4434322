/*
 * Turns a login reply's JSON text into a user object, with "data" holding the account fields. A
 * missing key leaves its field at "" (false or 0 for the flag and numbers), and text that is not
 * JSON leaves every field at its default, so the constructor never throws. The role, server and
 * game-stat fields are never read from the JSON; only their setters fill them.
 */
package com.bralaro.account.po;

import org.json.JSONObject;

/**
 * A user account, read from a login reply ({"status":1,"data":{...}}) or from the saved form of
 * one, whose data also holds email and the Facebook fields. The role fields are the
 * game's, set while it runs.
 */
public class MobUser {
	/**
	 * The reply's top-level "status"; 0 when the key is absent or the text did not parse.
	 */
	private int status;
	/**
	 * These start as "" so their getters give "" rather than null unless a setter is passed null;
	 * optString also gives "" for an absent key.
	 */
	private String userid = "", token = "", type = "", email = "", passwd = "";
	private boolean facebook;
	private String fbUserId = "", fbNickName = "";
	/**
	 * Only the setters below fill these; a user rebuilt from saved JSON starts with them all
	 * empty.
	 */
	private String roleId = "", roleName = "", serverId = "", serverName = "", profession = "";
	/**
	 * Start at 0 and change only through their setters.
	 */
	private int level, power, gold;

	/**
	 * Any parse error is caught and ignored: for input "" the result has status 0, userid "" and
	 * token "".
	 */
	public MobUser(String responseJson) {
		try {
			JSONObject json = new JSONObject(responseJson);
			status = json.optInt("status");
			// optJSONObject gives null when "data" is absent or is not an object, and then only
			// status is read.
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				userid = data.optString("userid");
				token = data.optString("token");
				type = data.optString("type");
				email = data.optString("email");
				passwd = data.optString("passwd");
				// optBoolean gives false when the key is absent and also accepts the string
				// "true".
				facebook = data.optBoolean("isFacebook");
				fbUserId = data.optString("fbUserId");
				fbNickName = data.optString("fbNickName");
			}
		} catch (Exception e) {
		}
	}

	public int getStatus() {
		return status;
	}

	public String getUserid() {
		return userid;
	}

	public String getToken() {
		return token;
	}

	/**
	 * The setters change only this object; the constructor keeps no copy of the JSON text, so that
	 * text is not updated.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPasswd() {
		return passwd;
	}

	public boolean isFacebook() {
		return facebook;
	}

	public void setFacebook(boolean facebook) {
		this.facebook = facebook;
	}

	public String getFbUserId() {
		return fbUserId;
	}

	public void setFbUserId(String fbUserId) {
		this.fbUserId = fbUserId;
	}

	public String getFbNickName() {
		return fbNickName;
	}

	public void setFbNickName(String fbNickName) {
		this.fbNickName = fbNickName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
}

/*
 * Parses one JSON row into public fields with org.json's opt getters, so a missing key leaves an
 * empty string or 0 rather than throwing. Identity rests on the three ids alone: equals compares
 * them and hashCode hashes them joined with "|". Because of this, the same role read from two
 * different lists counts as one item.
 */
package com.bralaro.sdks.game.community.model;

import org.json.JSONObject;

/**
 * One role in a ranking or a follow list; a role is known by its user, role and server ids.
 */
public class RankItem {
	public String userId;
	public String roleId;
	public String serverId;
	public String roleName;
	public String serverName;
	public String channelNo;
	public String guildName;
	public String photoUrl;
	public int roleLevel;
	public int attack;
	public int rank;
	public int battle;
	public int wealthRank;
	public int money;
	public int lastRank;
	public int lastWealthRank;
	/** The value the list is ranked by: battle power or money. */
	public long rankValue;
	public int followCount;
	public boolean followed;

	public static RankItem fromJson(JSONObject json) {
		RankItem item = new RankItem();
		item.userId = json.optString("user_id");
		item.roleId = json.optString("role_id");
		item.serverId = json.optString("server_id");
		item.roleName = json.optString("role_name");
		item.serverName = json.optString("server_name");
		item.channelNo = json.optString("channel_no");
		item.guildName = json.optString("guild_name");
		// The photo address comes from the key "role_pic".
		item.photoUrl = json.optString("role_pic");
		item.roleLevel = json.optInt("role_level");
		item.attack = json.optInt("attack");
		item.rank = json.optInt("rank");
		item.battle = json.optInt("battle");
		item.wealthRank = json.optInt("wealth_rank");
		item.money = json.optInt("money");
		// lastRank is read from the key "attack_last", and lastWealthRank from "wealth_rank_last".
		item.lastRank = json.optInt("attack_last");
		item.lastWealthRank = json.optInt("wealth_rank_last");
		item.followCount = json.optInt("follow_count");
		// Any value other than 1, a missing key included, reads as not followed.
		item.followed = json.optInt("followed") == 1;
		return item;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RankItem)) {
			return false;
		}
		RankItem other = (RankItem) o;
		// Ids on this side go through String.valueOf, so a null one is compared as the text
		// "null", and a null id on the other side never matches.
		return String.valueOf(userId).equals(other.userId) && String.valueOf(roleId).equals(other.roleId)
				&& String.valueOf(serverId).equals(other.serverId);
	}

	@Override
	public int hashCode() {
		// Example: ids "7", "12" and "3" hash the string "7|12|3", so items that are equal by
		// their ids give the same hash.
		return (userId + "|" + roleId + "|" + serverId).hashCode();
	}
}

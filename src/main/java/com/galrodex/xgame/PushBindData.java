/*
 * Holds the values saved after push registration; fields never set stay zero or empty.
 */
package com.galrodex.xgame;

//推送注册结果
public class PushBindData {
	public long mAccessId = 0;
	public String mChannelId = "";		//XG的account
	public String mToken = "";
}

package com.bralaro.sdks.game.manager;

/**
 * Identifies SDK pages. Reordering the constants changes their ordinal values.
 */
public enum PageType {
	Login, /** 登陆页 */
	Account, /** 个人中心 */
	Web, /** WebView */
	ChangePassword, /** 修改密码 */
	UpgradeAccount,
	RCLogin,
	Services, /** 客服中心 */
	FBShare, /** fb share页 */
	Community, /** 社区页 */
	FbLogin, /** FB登录*/
	FbInviteFriend, /** FB邀请朋友*/
	Hidden, /** 隐藏悬浮菜单 */
}

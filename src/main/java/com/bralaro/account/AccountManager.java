package com.bralaro.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bralaro.account.net.AccountRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.account.po.ThirdType;
import com.bralaro.define.AvatarStore;
import com.bralaro.define.DeviceInfo;
import com.bralaro.net.core.RequestCallback;
import com.bralaro.util.ConfigCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the logged-in user and the accounts saved on the device, sends the account requests (the
 * last listener set hears their replies) and keeps what the server's config gives.
 */
public class AccountManager {
	/**
	 * Replaced on every init; null before the first one.
	 */
	private static AccountManager instance;
	private final Context context;
	/**
	 * Read when each request is sent, so a request already on its way keeps the listener it went
	 * out with.
	 */
	private RequestCallback listener;
	private MobUser currentUser;
	JSONObject config;
	// isTestMode = (testModeValue == 0), so test mode is off until the config turns it on.
	int testModeValue = 1;
	private boolean showLog, devMode, noticeEnabled, roleDataUploaded;
	private int uploadType;
	private String gateway, packs, customerService, facebook, bralaRoCs, fbCopywriter;
	private JSONObject notice;
	private int forum;

	private AccountManager(Context context) {
		// The application context, so this long-lived singleton never holds on to the activity.
		this.context = context.getApplicationContext();
	}

	/** Null until init, as in the push service's process. */
	public static AccountManager getInstance() {
		return instance;
	}

	/** Makes the manager and fetches the server's config. */
	public static void init(Activity activity, boolean showLog) {
		instance = new AccountManager(activity);
		instance.showLog = showLog;
		// The config reply goes to ConfigResponseHandler, not to the listener, which is still null
		// at this point.
		instance.send(AccountRequest.getUrlRequest(), new ConfigResponseHandler(instance));
	}

	/**
	 * Every account request gets the same context, device info and callback before it starts.
	 */
	private void send(AccountRequest request, RequestCallback callback) {
		request.setContext(context);
		request.setDeviceInfo(DeviceInfo.getInstance(context));
		request.setListener(callback);
		request.startAsync();
	}

	private AccountRequest request(String path) {
		return AccountRequest.createRequest(false, path);
	}

	public void setListener(RequestCallback listener) {
		this.listener = listener;
	}

	public void login(String email, String passwd) {
		AccountRequest r = request("/login/elogin");
		r.addParam("email", email);
		r.addParam("passwd", passwd);
		send(r, listener);
	}

	/** Login with an account name instead of an e-mail; the reply is a login reply. */
	public void loginRc(String account, String passwd) {
		AccountRequest r = request("/login/elogin");
		r.addParam("account", account);
		r.addParam("passwd", passwd);
		send(r, listener);
	}

	/** Login again as a saved account with its token (error 106 when it has expired). */
	public void loginWithToken(String userid, String token) {
		AccountRequest r = request("/login/elogin");
		r.addParam("userid", userid);
		r.addParam("token", token);
		send(r, listener);
	}

	public void loginThird(ThirdType type, String token) {
		AccountRequest r = request("/login/third_login");
		r.addParam("type", type.name());
		r.addParam("token", token);
		send(r, listener);
	}

	/** Quick play with no saved account: the server makes a guest account. */
	public void showLoginPage() {
		send(request("/login/freeRegister"), listener);
	}

	public void register(String email, String passwd, String extra) {
		AccountRequest r = request("/login/register");
		r.addParam("email", email);
		r.addParam("passwd", passwd);
		send(r, listener);
	}

	public void upgradeAccount(String email, String userid, String token, String passwd) {
		AccountRequest r = request("/login/upgradeAccount");
		r.addParam("email", email);
		r.addParam("userid", userid);
		r.addParam("token", token);
		r.addParam("passwd", passwd);
		send(r, listener);
	}

	public void changePassword(String oldPasswd, String newPasswd) {
		AccountRequest r = request("/login/changePassword");
		// With nobody logged in, the request still goes out, with an empty userid and token.
		r.addParam("userid", currentUser == null ? "" : currentUser.getUserid());
		r.addParam("token", getLoginToken());
		r.addParam("old_passwd", oldPasswd);
		r.addParam("passwd", newPasswd);
		send(r, listener);
	}

	public void requestPasswordReset(String email) {
		AccountRequest r = request("/user/forgetPassword");
		r.addParam("email", email);
		send(r, listener);
	}

	/** Sends the role's data; upload type 1 is a battle upload, 2 a wealth upload. */
	public void uploadGameData(String profession, String serverId, String serverName, String roleId, String roleName, int level, int combat, int wealth) {
		AccountRequest r = request("/user/gameData");
		r.addParam("userid", currentUser == null ? "" : currentUser.getUserid());
		r.addParam("token", getLoginToken());
		r.addParam("profession", profession);
		r.addParam("server_id", serverId);
		r.addParam("server_name", serverName);
		r.addParam("role_id", roleId);
		r.addParam("role_name", roleName);
		r.addParam("level", level);
		r.addParam("combat", combat);
		r.addParam("wealth", wealth);
		// The type from setUploadType, 0 until it is set.
		r.addParam("type", uploadType);
		// No callback, so nothing hears this reply.
		send(r, null);
	}

	public MobUser getCurrentUser() {
		return currentUser;
	}

	/** Sets the logged-in user; null logs out, and then no saved login is restored. */
	public void setUser(MobUser user) {
		currentUser = user;
		// Written at once with commit. "" matches no saved account unless a saved entry has no
		// userid.
		prefs().edit().putString("current", user == null ? "" : user.getUserid()).commit();
	}

	/** 0 when nobody is logged in. */
	public int getUserId() {
		// The userid must be a decimal int; parseInt throws on anything else, "" included.
		return currentUser == null ? 0 : Integer.parseInt(currentUser.getUserid());
	}

	public String getLoginToken() {
		return currentUser == null || currentUser.getToken() == null ? "" : currentUser.getToken();
	}

	/** The saved user that was logged in last, null after a logout. */
	public MobUser loadSavedUser(Activity activity) {
		// "current" holds the userid that setUser saved last.
		return getUserById(prefs().getString("current", ""));
	}

	public void restoreLogin() {
		// When no saved account matches, the user already in memory is kept.
		MobUser saved = loadSavedUser(null);
		if (saved != null)
			currentUser = saved;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("bralaro_accounts", Context.MODE_PRIVATE);
	}

	private JSONArray savedData() {
		try {
			// An unreadable list reads as empty, and the next save overwrites it.
			return new JSONArray(prefs().getString("users", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/** The saved accounts, the last logged in first. */
	public List<MobUser> getUsers() {
		List<MobUser> users = new ArrayList<MobUser>();
		JSONArray data = savedData();
		for (int i = 0; i < data.length(); i++)
			users.add(new MobUser(data.optString(i)));
		return users;
	}

	public MobUser getUserById(String userid) {
		for (MobUser user : getUsers()) {
			// The first match wins; saveUserData keeps at most one entry per userid.
			if (user.getUserid().equals(userid))
				return user;
		}
		return null;
	}

	/** Saves an account's login reply (with the fields the pages add) first in the list. */
	public void saveUserData(String userid, String responseJson) {
		// Removing first moves an account to the front instead of adding a second copy: [B, A]
		// with A saved again gives [A', B].
		removeUser(userid);
		JSONArray data = savedData();
		JSONArray saved = new JSONArray().put(responseJson);
		for (int i = 0; i < data.length(); i++)
			saved.put(data.optString(i));
		prefs().edit().putString("users", saved.toString()).commit();
	}

	public void removeUser(String userid) {
		JSONArray data = savedData();
		JSONArray kept = new JSONArray();
		for (int i = 0; i < data.length(); i++) {
			// An entry that does not parse has userid "", so it is dropped only when "" is
			// removed.
			if (!new MobUser(data.optString(i)).getUserid().equals(userid))
				kept.put(data.optString(i));
		}
		prefs().edit().putString("users", kept.toString()).commit();
	}

	/** The server's decoded config, else the one saved last time; null if none came yet. */
	public JSONObject getConfig(Activity activity) {
		// The config held in memory wins. The saved one is decoded again on every call and is not
		// cached.
		if (config != null)
			return config;
		String saved = AvatarStore.getConfig(activity);
		try {
			return saved == null ? null : new JSONObject(ConfigCodec.decode(saved));
		} catch (JSONException e) {
			return null;
		}
	}

	public void setRoleDataUploaded(boolean uploaded) {
		roleDataUploaded = uploaded;
	}

	public void setUploadType(int type) {
		uploadType = type;
	}

	/** 0 both ranks, 1 battle, 2 wealth: the type of the game's data uploads. */
	public int getUserType() {
		return uploadType;
	}

	public void setShowLog(boolean showLog) {
		this.showLog = showLog;
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	/** On while a login page is open, so the notice shows once after the login. */
	public void setNoticeEnabled(boolean enabled) {
		noticeEnabled = enabled;
	}

	/**
	 * Reads the same flag that setNoticeEnabled sets.
	 */
	public boolean isLoginPending() {
		return noticeEnabled;
	}

	public JSONObject getNotice() {
		return notice;
	}

	/**
	 * Package-private: these values come from the server's config reply, not from the game.
	 */
	void setGateway(String url) {
		gateway = url;
	}

	void setPacks(String url) {
		packs = url;
	}

	void setCustomerService(String url) {
		customerService = url;
	}

	void setFacebook(String url) {
		facebook = url;
	}

	void setBralaRoCs(String url) {
		bralaRoCs = url;
	}

	void setNotice(JSONObject notice) {
		this.notice = notice;
	}

	void setForum(int forum) {
		this.forum = forum;
	}

	void setFbCopywriter(String text) {
		fbCopywriter = text;
	}

	public String getHomePageUrl() {
		return gateway;
	}

	public String getGiftUrl() {
		return packs;
	}

	/** The SDK's own service site (ServicesFragment logs in to it). */
	public String getServiceUrl() {
		return bralaRoCs;
	}

	/** The plain customer-service web page, used when there is no service site. */
	public String getServiceWebUrl() {
		return customerService;
	}

	public String getFacebookUrl() {
		return facebook;
	}
}

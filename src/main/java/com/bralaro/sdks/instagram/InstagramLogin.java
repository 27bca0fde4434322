package com.bralaro.sdks.instagram;

import android.content.Context;
import android.os.Handler;

import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.ResUtil;
import com.bralaro.widget.LoadingDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

 public class InstagramLogin {

	 private Context context;
	TokenStorage tokenStore;
	 
	 private AuthDialog authDialog;

	
	LoadingDialog progressDialog;

	String accessToken;

	/**
	 * URL for the authorization dialog.
	 */
	private String authorizeUrl;
	/**
	 * URL for retrieving the access token.
	 */
	String tokenUrl;

	/**
	 * Static, so it is shared by all instances; the web client compares redirects against it, and
	 * the latest login to initialise sets it.
	 */
	public static String redirectUrl = "";

	InstagramListener listener;

	Handler handler = new LoginHandler(this);
	
	String clientId, clientSecret;

	 static int STATE_INIT = 0;
	 static int STATE_AUTH = 1;
	 static int STATE_TOKEN = 2;

	public InstagramLogin(Context context){
		
		// Credentials come from the SDK's activity, while the dialogs use the given context.
		init(context , 
				InstagramConfig.getClientId(BralaRoSDK.getInstance().getActivity()), 
				InstagramConfig.getClientSecret(BralaRoSDK.getInstance().getActivity()), 
				InstagramConfig.getCallbackUrl(BralaRoSDK.getInstance().getActivity()));
	}
	
	
	/**
	* Initialize the program with the proper parameters.
	*
	* @param context
	*            The current context.
	* @param clientId
	*            The Client ID app setting.
	* @param clientSecret
	*            The Client Secret app secret.
	* @param callbackUrl
	*            The Callback URL app setting.
	*/
	private void init(Context context, String clientId, String clientSecret, String callbackUrl) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.context = context;
		this.tokenStore = new TokenStorage(context);
		
		// A stored token makes hasAccessToken true without showing the dialog.
		this.accessToken = this.tokenStore.getAccessToken();

		redirectUrl = callbackUrl;
		// Parameters are appended without URL encoding, so the configured values must already be
		// URL-safe.
		tokenUrl = InstagramConfig.getApiHost() + "/oauth/access_token?client_id=" + clientId
				+ "&client_secret=" + clientSecret + "&redirect_uri=" + redirectUrl + "&grant_type=authorization_code";
		authorizeUrl = InstagramConfig.getApiHost() + "/oauth/authorize/?client_id=" + clientId + "&redirect_uri="
				+ redirectUrl + "&response_type=code&display=touch" + "&scope=likes+comments+relationships";


		// Set the progressDialog
		progressDialog = new LoadingDialog(context , ResUtil.getLayoutId("vsgm_tony_process"));
		progressDialog.setCancelable(false);

		// Set the callBack and authDialog
		LoginCallback callback = new LoginCallback(this);

		authDialog  = new AuthDialog(context, authorizeUrl, callback);
	}


	/**
	 * Start a new thread to exchange the obtained auth code for an access token.
	 * @param code the auth code from the redirect URL
	 */
	void exchangeCodeForToken(String code) {
		// The dialog cannot be dismissed by the user while the token request thread runs.
		progressDialog.setCancelable(false);
		progressDialog.show();

		new TokenRequestThread(this, code).start();
	}

	/**
	 * Load the stored authentication token in a new thread.
	 */
	final void loadStoredToken() {
		progressDialog.setCancelable(false);

		new LoadTokenThread(this).start();
	}

	public boolean hasAccessToken() {
		// Only checks that a token is present; nothing here checks that it is still valid.
		return (accessToken != null);
	}

	public void setListener(InstagramListener listener) {
		this.listener = listener;
	}

	public void showAuthDialog() {
		authDialog.show();
	}

	/**
	 * Read the InputStream into a String.
	 * @throws java.io.IOException
	 */
	String readStream(InputStream in)
			throws IOException {
		// Lines are joined without separators, so newlines are dropped from the response.
		StringBuilder sb = new StringBuilder();
		if (in != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;

			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				// The stream is closed in finally even if reading throws; the reader is closed
				// only on success.
				reader.close();
			} finally {
				in.close();
			}
		}
		return sb.toString();
	}


}

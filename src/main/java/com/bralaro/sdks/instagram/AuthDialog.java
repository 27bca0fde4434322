/*
 * Shows a dialog whose whole content is a JavaScript-enabled WebView loading the authorize URL.
 * The InstagramWebViewClient is given this dialog, and its package-visible callback and loading
 * dialog are reachable from the same package.
 */
package com.bralaro.sdks.instagram;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.bralaro.util.ResUtil;
import com.bralaro.widget.LoadingDialog;

/**
 * Shows Instagram's authorization page; InstagramWebViewClient catches the redirect with the code.
 */
public class AuthDialog extends Dialog {
	final InstagramCallback callback;
	final LoadingDialog progressDialog;
	private final String authorizeUrl;

	public AuthDialog(Context context, String authorizeUrl, InstagramCallback callback) {
		super(context);
		this.authorizeUrl = authorizeUrl;
		this.callback = callback;
		progressDialog = new LoadingDialog(context, ResUtil.getLayoutId("vsgm_tony_process"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView below; Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new InstagramWebViewClient(this));
		setContentView(webView);
		webView.loadUrl(authorizeUrl);
	}
}

/*
 * Watches the WebView inside AuthDialog: while it shows, a navigation to the redirect URL ends the
 * flow by passing the "code" parameter, or else the "error" one, to the dialog's callback and
 * dismissing the dialog. A page load error fails the flow the same way, and page start and finish
 * toggle the dialog's progress indicator.
 */
package com.bralaro.sdks.instagram;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class InstagramWebViewClient extends WebViewClient {
	final AuthDialog authDialog;

	InstagramWebViewClient(AuthDialog authDialog){
		this.authDialog = authDialog;
	}

	@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView loading the URL itself; other URLs load only while
			// the dialog shows, and every URL is blocked once it is hidden.
			boolean overrideUrl = true;

			if(this.authDialog.isShowing()) {

				Log.d("Instagram-WebView", "Redirecting URL " + url);

				if (url.startsWith(InstagramLogin.redirectUrl)) {
					// extract "code" parameter from URL; a redirect without one (access denied)
					// fails the authorization
					Uri uri = Uri.parse(url);
					String code = uri.getQueryParameter("code");

					if (code != null)
						this.authDialog.callback.onCodeReceived(code);
					else
						this.authDialog.callback.onAuthFailed(uri.getQueryParameter("error"));
					// hide AuthDialog
					authDialog.dismiss();
				} else {
					overrideUrl = false;
				}
			}

			return overrideUrl;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d("Instagram-WebView", "Page error: " + description);

			super.onReceivedError(view, errorCode, description, failingUrl);

			authDialog.callback.onAuthFailed(description);
			authDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("Instagram-WebView", "Loading URL: " + url);
			if(this.authDialog.isShowing()) {
				super.onPageStarted(view, url, favicon);
				this.authDialog.progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("Instagram-WebView", "onPageFinished URL: " + url);
			// Dismissed unconditionally, while onPageStarted shows it only when the dialog is
			// showing.
			authDialog.progressDialog.dismiss();
		}

	}

/*
 * All the work is done in the constructor. It sets the pay layout and enables JavaScript, ties the
 * progress view to each page start and finish, and loads the url with the payment's fields added
 * as query parameters, so the caller only has to call show.
 */
package com.bralaro.payment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralaro.define.PaymentParam;
import com.bralaro.util.ResUtil;

/**
 * The web payment channel: the pay page for the given param, full screen over the game, with a
 * progress bar while a page loads. Back closes it.
 */
class WebPayDialog extends Dialog {

    WebPayDialog(Activity activity, String url, PaymentParam param) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(ResUtil.getLayoutId("vsgm_tony_webpay"));
        // Final so that the anonymous WebViewClient below can reach it; each page start shows it
        // again, even after an earlier page has finished.
        final View process = findViewById(ResUtil.getViewId("vsgm_tony_pay_process"));
        WebView webView = (WebView) findViewById(ResUtil.getViewId("vsgm_tony_pay_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                process.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                process.setVisibility(View.GONE);
            }
        });
        // Each field is encoded and appended in this order after any query the url already has;
        // the amount becomes text by concatenation, e.g. an amount of 500 gives amount=500.
        webView.loadUrl(Uri.parse(url).buildUpon()
                .appendQueryParameter("serverId", param.getServerId())
                .appendQueryParameter("roleId", param.getRoleId())
                .appendQueryParameter("account", param.getAccount())
                .appendQueryParameter("sku", param.getSku())
                .appendQueryParameter("amount", "" + param.getAmount())
                .appendQueryParameter("extra", param.getExtra())
                .build().toString());
    }
}

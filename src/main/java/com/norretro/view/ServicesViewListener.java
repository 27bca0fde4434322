package com.norretro.view;

/** Hears the pages of a ServicesWebView: loading, results, no data, and an expired login token. */
public interface ServicesViewListener {
    /**
     * Comes on the main thread, posted from the page's JavaScript call.
     */
    void onNetworkExpire();

    void onStart();

    void onSuccess(String json);

    /**
     * errCode is the WebViewClient error code of the failed page load.
     */
    void onFailure(int errCode);

    void onNodata();
}

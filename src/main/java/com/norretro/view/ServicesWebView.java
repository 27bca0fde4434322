/*
 * Wraps a WebView whose JavaScript bridge lets the served pages trigger native actions; native
 * code calls back into the page by loading javascript: URLs. loadUrl tracks the last real URL and
 * a loaded flag. The flag turns true only when an http page finishes and false on each new
 * navigation or load error, so hasLoaded and reloadPage follow the real page rather than injected
 * scripts. Load errors go to the ServicesViewListener, and a locally built error page with bridge
 * buttons replaces the failed page.
 */
package com.norretro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralaro.sdks.dialog.DialogManager;
import com.bralaro.util.ResUtil;
import com.norretro.webinterface.WebInterface;

import org.json.JSONObject;

/**
 * The web view of the customer-service and forum pages. Its pages talk to it through the
 * JavaScript object "bralaRoService" (pick images, leave a message, report results); it tells them
 * about image uploads by calling their functions showUploadProgress(), setUploadProgress(percent),
 * onUploadResult(status, data), showProcessing() and hideProcessing().
 */
public class ServicesWebView extends WebView {
    /**
     * Stays null when the XML constructor gets a context that is not an Activity, until
     * setActivity sets it; sendMessage and close need it.
     */
    Activity context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServicesViewListener servicesViewListener;
    private ImagePickerListener imagePickerListener;
    /**
     * Volatile because pickImage reads it on the JavaScript thread while the main thread may set
     * it.
     */
    private volatile int maxImagePickCount = 1;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    private final int maxUploadSize = 2 * 1024 * 1024;
    /**
     * init is public, so this flag stops a later call from adding a second client and bridge.
     */
    private boolean initialized;
    private boolean loaded;
    private String lastUrl;

    public ServicesWebView(Activity activity) {
        super(activity);
        context = activity;
        init();
    }

    public ServicesWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity)
            this.context = (Activity) context;
        init();
    }

    public void init() {
        if (initialized)
            return;
        initialized = true;
        // JavaScript must be on for both the bridge and the page callbacks to work; DOM storage
        // lets the pages keep local state.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (servicesViewListener != null)
                    servicesViewListener.onStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only pages whose URL starts with http count as loaded, so the local pages from
                // showLoading and showError leave the flag false.
                if (url.startsWith("http"))
                    loaded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loaded = false;
                if (servicesViewListener != null)
                    servicesViewListener.onFailure(errorCode);
                // The built error page replaces whatever failed to load; showError escapes the
                // description.
                showError(description);
            }
        });
        // bralaRoService is the name the pages and the error page's buttons call.
        addJavascriptInterface(new SendMessageInterface(), "bralaRoService");
    }

    public void setActivity(Activity activity) {
        context = activity;
    }

    /** Takes the view out of its parent, so that it can be kept and shown again later. */
    public void release() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public void loadUrl(String url) {
        // Without this check, script calls from callPage would overwrite lastUrl and reset loaded.
        // reloadPage would then rerun a script, and hasLoaded would drop after every progress
        // update.
        if (!url.startsWith("javascript:")) {
            lastUrl = url;
            loaded = false;
        }
        super.loadUrl(url);
    }

    public boolean hasLoaded() {
        return loaded;
    }

    public void reloadPage() {
        // Does nothing until a real URL has been loaded.
        if (lastUrl != null)
            loadUrl(lastUrl);
    }

    public void showLoading() {
        // Shows an empty local page; it does not go through loadUrl, so lastUrl and loaded keep
        // their values.
        loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "utf-8", null);
    }

    /** The page-not-found page: refresh, leave a message, or close. */
    public void showError(String msg) {
        // Resource text and the message are HTML-escaped; String.valueOf turns a null message into
        // "null" instead of throwing.
        String html = "<html><body><h3>" + text("vsgm_tony_pnf_title_text") + "</h3><p>" + text("vsgm_tony_pnf_hint_text")
                + "</p><p>" + TextUtils.htmlEncode(String.valueOf(msg)) + "</p>"
                + "<button onclick='bralaRoService.reload()'>" + text("vsgm_tony_pnf_refresh_btn_text") + "</button>"
                + "<button onclick='bralaRoService.close()'>" + text("vsgm_tony_pnf_close_btn_text") + "</button>"
                + "<p><textarea id='msg'></textarea><button onclick=\"bralaRoService.sendMessage(document.getElementById('msg').value)\">"
                + text("vsgm_tony_pnf_msg_btn_text") + "</button></p></body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private String text(String name) {
        return TextUtils.htmlEncode(getResources().getString(ResUtil.getStringId(name)));
    }

    public void setServicesViewListener(ServicesViewListener listener) {
        servicesViewListener = listener;
    }

    public void setImagePickerListener(ImagePickerListener listener) {
        imagePickerListener = listener;
    }

    public void setMaxImagePickCount(int count) {
        maxImagePickCount = count;
    }

    /** The largest file, in bytes, that is uploaded as it is; larger images are scaled down. */
    public int getMaxUploadSize() {
        return maxUploadSize;
    }

    public void showUploadProgress() {
        callPage("showUploadProgress()");
    }

    public void setUploadProgress(int percent) {
        callPage("setUploadProgress(" + percent + ")");
    }

    public void onUploadResult(int status, String data) {
        // JSONObject.quote makes data a quoted, escaped string literal, so quotes or newlines
        // cannot break the script; a"b becomes "a\"b".
        callPage("onUploadResult(" + status + "," + JSONObject.quote(data) + ")");
    }

    public void showProcessing() {
        callPage("showProcessing()");
    }

    public void hideProcessing() {
        callPage("hideProcessing()");
    }

    /** Runs a function of the page on the main thread; callers may be on any thread. */
    private void callPage(final String script) {
        // Posting moves the loadUrl call onto the main thread, since callers may be on other
        // threads.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:" + script);
            }
        });
    }

    /** The page's side of the view ("bralaRoService"); its calls come on a JavaScript thread. */
    class SendMessageInterface implements WebInterface {
        final ServicesWebView outer = ServicesWebView.this;

        @JavascriptInterface
        public void sendMessage(String text) {
            // runOnUiThread hands the typed message to ErrorDialogTask on the UI thread.
            outer.context.runOnUiThread(new ErrorDialogTask(this, text));
        }

        @JavascriptInterface
        public void pickImage() {
            // The listener and the count are read here on the JavaScript thread, which is why
            // maxImagePickCount is volatile.
            DialogManager.getInstance().showOnUiThreadWithValue(outer.context, imagePickerListener, maxImagePickCount);
        }

        @JavascriptInterface
        public void reload() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reloadPage();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            outer.context.finish();
        }

        @JavascriptInterface
        public void onNetworkExpire() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (servicesViewListener != null)
                        servicesViewListener.onNetworkExpire();
                }
            });
        }

        @JavascriptInterface
        public void onSuccess(final String json) {
            // The JSON text is passed on unparsed.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (servicesViewListener != null)
                        servicesViewListener.onSuccess(json);
                }
            });
        }

        @JavascriptInterface
        public void onNodata() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (servicesViewListener != null)
                        servicesViewListener.onNodata();
                }
            });
        }
    }
}

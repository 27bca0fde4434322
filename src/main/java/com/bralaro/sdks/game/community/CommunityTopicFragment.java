/*
 * Hosts a community web page inside a swipe-to-refresh layout, loading either a URL passed in the
 * arguments or a signed URL built from the current user, and uploads images picked in the page one
 * at a time. Picked paths enter uploadQueue, and startNextUpload starts an ImageCompressThread,
 * which may shrink the file and then calls uploadImage. The FileUploadTask started there reports
 * back through the UploadCallback methods, and each outcome clears uploading and calls
 * startNextUpload again until the queue is empty. maxImageCount counts the remaining pick slots;
 * the listener, thread and JavaScript interface classes all change it and push it to the web view.
 */
package com.bralaro.sdks.game.community;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norretro.view.LoadingListener;
import com.norretro.view.ServicesWebView;
import com.vsgm.sdk.VsgmEncrypt;
import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.DeviceInfo;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.ParamComparator;
import com.bralaro.sdks.upload.FileUploadTask;
import com.bralaro.sdks.upload.UploadCallback;
import com.bralaro.sdks.game.manager.ContentStateHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONObject;

public class CommunityTopicFragment extends CommunityBaseFragment implements UploadCallback {

	ServicesWebView webView;
	LoadingListener stateHelper;
	private View rootView;
	SwipeRefreshLayout swipeRefresh;

	boolean pageFinished = false;

	String currentUrl;

	/**
	 * Starts with 4 free slots, the same as the capacity of uploadQueue.
	 */
	int maxImageCount = 4;
	Queue uploadQueue = new ArrayBlockingQueue(4);

	/**
	 * True from the moment a compress thread starts until its upload succeeds, fails or is
	 * skipped, so at most one image is in flight.
	 */
	boolean uploading = false;

	/**
	 * Maps each file's total byte size to the bytes sent so far for it, so progress can be
	 * combined across files.
	 */
	private Map progressMap = new HashMap();

	private long totalSize = 0;

	private long lastProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation: on reuse it is only detached from its old
		// parent, and setup plus the first load run only when it is created.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(getLayoutId("vsgm_tony_community_topic"), container, false);

			webView = (ServicesWebView) rootView.findViewById(getViewId("web_view"));

			webView.init();
			webView.setMaxImagePickCount(maxImageCount);
			webView.setActivity(getActivity());

			// These four objects let the page's JavaScript report its image count, trigger a
			// refresh, go back and go home, each under the given name.
			webView.addJavascriptInterface(new ImageUploadInterface(this), "bralaRoImage");
			webView.addJavascriptInterface(new HomePageRefreshInterface(this), "bralaRoForum");
			webView.addJavascriptInterface(new WebBackInterface(this), "bralaRoBack");
			webView.addJavascriptInterface(new WebHomeInterface(this), "bralaRoGo");

			stateHelper = ContentStateHelper.attach(rootView.findViewById(getViewId("content_layout")));
			stateHelper.setOnRefreshButtonClickListener(new RefreshButtonClickListener(this));
			stateHelper.showLoading();

			webView.setServicesViewListener(new TopicServicesViewListener(this));

			webView.setImagePickerListener(new ImagePickedListener(this));
			webView.setWebViewClient(new TopicWebViewClient(this));

			swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(getViewId("refresh_view"));
			swipeRefresh.setColorSchemeColors(Color.GREEN);
			swipeRefresh.setOnRefreshListener(new TopicRefreshListener(this));

			webView.setOnTouchListener(new WebViewTouchListener(this));
			loadContent();
		}
		return rootView;
	}

	/**
	 * 只返回新对象
	 */
	public static CommunityTopicFragment newInstance(int postId) {
		CommunityTopicFragment fragment = new CommunityTopicFragment();
		Bundle args = new Bundle();
		args.putInt("post_id", postId);
		fragment.setArguments(args);
		return fragment;
	}

	public static CommunityTopicFragment newInstance(String url) {
		CommunityTopicFragment fragment = new CommunityTopicFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onReload() {
		refresh();
	}

	public void refresh() {
		pageFinished = false;
		loadContent();
	}

	public void loadContent() {
		int postId = 0;
		// A "url" argument wins. Otherwise post_id is read, and 0, which is also the value when
		// there are no arguments, opens the community home with no redirect.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("url")) {
				webView.loadUrl(bundle.getString("url"));
				return;
			}
			postId = bundle.getInt("post_id");
		}

		loadTopic(postId);
	}

	private void loadTopic(int postId) {
		MobUser user = AccountManager.getInstance().getCurrentUser();
		// Nothing loads while no user is logged in.
		if (user != null) {
			Map paramMap = new TreeMap(new ParamComparator(this));
			try {
				String redirect = "";
				// Role and server names are URL-encoded in the page URL but stored raw in
				// paramMap, so the signature covers the unencoded values.
				String pageUrl = ApiConfig.getCommunityUrl() + "?user_id=" + user.getUserid() + "&role_id=" + user.getRoleId() + "&role_name=" + URLEncoder.encode(user.getRoleName(), "UTF-8") + "&server_id=" + user.getServerId() + "&server_name=" + URLEncoder.encode(user.getServerName(), "UTF-8") + "&package=" + getActivity().getPackageName() + "&os=android&token=" + user.getToken();
				if (postId > 0) {
					// For example, postId 42 appends "&redirect=view/?id=42" to the URL and puts
					// the same value into paramMap.
					redirect = "&redirect=view/?id=" + postId;
					pageUrl += redirect;
				}
				paramMap.put("user_id", user.getUserid());
				paramMap.put("role_id", user.getRoleId());
				paramMap.put("role_name", user.getRoleName());
				paramMap.put("server_id", user.getServerId());
				paramMap.put("server_name", user.getServerName());
				paramMap.put("package", getActivity().getPackageName());
				paramMap.put("os", "android");
				paramMap.put("token", user.getToken());
				if (postId > 0) {
					paramMap.put("redirect", "view/?id=" + postId);
				}

				paramMap.put("platform", "android");
				paramMap.put("client_id", ApiConfig.clientId);

				// values in key order, signed into the "flag" parameter
				Iterator iter = paramMap.keySet().iterator();
				int index = 0;
				// The array is sized to the whole map, so every entry, including platform and
				// client_id, goes into the signature.
				String[] params = new String[paramMap.size()];
				while (iter.hasNext()) {
					params[index++] = ((String) paramMap.get(iter.next().toString())).trim();
				}

				String flag = VsgmEncrypt.encrypt(getActivity(), params);
				// client_id and platform are appended to the URL after signing, but they were
				// already in paramMap, so the flag covers them.
				pageUrl += "&client_id=" + ApiConfig.clientId + "&platform=android";
				pageUrl += "&flag=" + flag;
				webView.loadUrl(pageUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so the check and set of uploading happen together; the method does nothing
	 * while an upload is active or when the queue is empty.
	 */
	synchronized void startNextUpload(int maxSize) {
		if (uploading) {
			return;
		}
		if (uploadQueue.size() == 0) {
			return;
		}
		uploading = true;
		new ImageCompressThread(this, maxSize).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	void uploadImage(File file, int maxUploadSize) {
		if (file == null || !file.exists()) {
			// A missing file gives its pick slot back and moves on to the next queued path.
			maxImageCount = maxImageCount + 1;
			webView.setMaxImagePickCount(maxImageCount);
			uploading = false;
			startNextUpload(maxUploadSize);
			return;
		}
		// Posts the file as form field "file" to /user/upload, with this fragment receiving
		// progress and result callbacks.
		FileUploadTask request = new FileUploadTask(ApiConfig.getUploadUrl(), "/user/upload", "file", file, this);
		request.setDeviceInfo(DeviceInfo.getInstance(getActivity()));
		request.setFilePath(file.getPath());
		request.startAsync();
		webView.showUploadProgress();
	}

	@Override
	public void onUploadProgress(NetworkRequest request, long totalSize, long uploadedSize) {
		// A total size not seen before counts as a new file and is added to the running sum.
		if (!progressMap.containsKey(totalSize)) {
			this.totalSize += totalSize;
		}
		progressMap.put(totalSize, uploadedSize);
		// estimate the overall size from the average of the files seen so far
		long total = uploadQueue.size() + progressMap.size();
		// For example, a first file of 1000 bytes with 500 sent and one path still queued gives
		// total 2, an estimate of 1000/1*2 = 2000, and progress 100*500/2000 = 25.
		long estimatedTotal = this.totalSize / progressMap.size() * total;
		long uploaded = 0;
		Iterator iter = progressMap.keySet().iterator();
		while (iter.hasNext()) {
			Long key = (Long) iter.next();
			Long val = (Long) progressMap.get(key);
			uploaded += val;
		}
		final int progress = (int) (100 * uploaded / estimatedTotal);
		// The web view is told only when the integer percentage changes.
		if (lastProgress != progress) {
			if (webView != null) {
				webView.setUploadProgress(progress);
			}
		}
		lastProgress = progress;
	}

	@Override
	public void onUploadSuccess(NetworkRequest request, String response) {
		try {
			JSONObject json = new JSONObject(response);
			// The reply's "status" and "data" are passed to the page; a reply that cannot be
			// parsed is reported as status 0 with empty data.
			int status = json.optInt("status");
			String data = json.optString("data", "");
			if (null != webView) {
				webView.onUploadResult(status, data);
			}
		} catch (Exception e) {
			if (webView != null) {
				webView.onUploadResult(0, "");
			}
		}
		// Clearing the flag before calling startNextUpload lets the next queued image begin.
		uploading = false;
		startNextUpload(webView.getMaxUploadSize());
	}

	@Override
	public void onUploadFailed(NetworkRequest request) {
		if (webView != null) {
			webView.onUploadResult(0, "");
		}
		// A failed upload frees its pick slot, just as a missing file does.
		maxImageCount = maxImageCount + 1;
		webView.setMaxImagePickCount(maxImageCount);

		uploading = false;
		startNextUpload(webView.getMaxUploadSize());
	}

	@Override
	public boolean onBackPressed() {
		// Back first steps through the web history, and the fragment's own back handling runs only
		// when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onBackPressed();
	}
}

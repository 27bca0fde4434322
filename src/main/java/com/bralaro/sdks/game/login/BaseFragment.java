package com.bralaro.sdks.game.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;
import com.bralaro.sdks.game.manager.GameConfigStore;
import com.bralaro.util.ResUtil;
import com.bralaro.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * Base of the SDK's pages: a frame with a title bar (back, logo, close) whose content area takes the
 * page's own layout, the resource lookups by name, the user messages, and the account manager's
 * request callback with a progress dialog while a request runs.
 */
public class BaseFragment extends Fragment implements RequestCallback {
	private View rootView;
	private LoadingDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here; the fragment manager adds the returned view to the container.
		rootView = inflater.inflate(getLayoutId("vsgm_tony_fragment_base"), container, false);
		// rootView is set just above, so setContentLayout works only after this method ran.
		initBaseViews();
		return rootView;
	}

	/** Puts the page's layout into the frame's content area. */
	public void setContentLayout(int layoutId) {
		ViewGroup main = (ViewGroup) rootView.findViewById(getViewId("main_view"));
		// Cleared first, so a second call replaces the page's layout instead of stacking it.
		main.removeAllViews();
		LayoutInflater.from(getActivity()).inflate(layoutId, main, true);
	}

	/** Back leaves the page as the back key does; close leaves the SDK's window. */
	public void initBaseViews() {
		rootView.findViewById(getViewId("btnBack")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		View close = rootView.findViewById(getViewId("btnClose"));
		// The config value is used directly as a View visibility constant.
		close.setVisibility(GameConfigStore.getConfigFlag("login_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/** Pages with a back stack of their own show or hide their back button. */
	public void showBackButton() {
	}

	public void hideBackButton() {
	}

	/** True when the page used the back press itself. */
	public boolean onBackPressed() {
		return false;
	}

	/** Id of the view that holds child pages; 0 when the page has none. */
	public int getContentLayoutId() {
		return 0;
	}

	/** Told when the page is shown inside another page; no page needs to know. */
	public void setAddedAsChild(boolean addedAsChild) {
	}

	public int getLayoutId(String name) {
		return ResUtil.getLayoutId(name);
	}

	public int getViewId(String name) {
		return ResUtil.getViewId(name);
	}

	public int getStringId(String name) {
		return ResUtil.getStringId(name);
	}

	public int getDrawableId(String name) {
		return ResUtil.getDrawableId(name);
	}

	public boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Tells the user that a field is empty; the field's hint names it. */
	public void showAlert(CharSequence hint) {
		showToast(String.valueOf(hint));
	}

	public void showToast(int resId) {
		// getString needs an attached fragment, so nothing is shown after detach.
		if (getActivity() != null)
			showToast(getString(resId));
	}

	public void showToast(String text) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	public void showError(int resId) {
		showToast(resId);
	}

	public void showError(String text) {
		showToast(text);
	}

	@Override
	public void onStart(NetworkRequest request) {
		if (getActivity() != null) {
			// Created once and reused. It is not cancelable, so the user cannot close it while a
			// request runs.
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(getActivity(), getLayoutId("vsgm_tony_process"));
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}
		// Runs even when detached and no dialog was shown.
		onRequestStart(request);
	}

	@Override
	public void onSuccess(NetworkRequest request, String response) {
		// The dialog goes first, then the page's hooks, and the server's error message comes last.
		hideProgress();
		onResponse(request, response);
		onRequestSuccess(request, response);
		onRequestEnd(request);
		// A refused request still reaches onResponse and onRequestSuccess, so pages must check
		// status themselves.
		showServerError(response);
	}

	@Override
	public void onFailure(NetworkRequest request) {
		hideProgress();
		onRequestEnd(request);
		// A failed request only ends; onResponse and onRequestSuccess are not called.
		showError(getStringId("vsgm_tony_err_unknown"));
	}

	public void onRequestStart(NetworkRequest request) {
	}

	public void onResponse(NetworkRequest request, String response) {
	}

	public void onRequestSuccess(NetworkRequest request, String response) {
	}

	public void onRequestEnd(NetworkRequest request) {
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/** A refused request shows the text for its error code, else the server's own message. */
	private void showServerError(String response) {
		// A response that is not JSON shows nothing.
		try {
			JSONObject json = new JSONObject(response);
			// A missing status counts as 1, so such a reply shows no error.
			if (json.optInt("status", 1) == 1)
				return;
			// Looked up by name: errorCode 12 gives vsgm_tony_err_12, and a missing code gives
			// vsgm_tony_err_0. Id 0 means no such text, so msg is used.
			int id = getStringId("vsgm_tony_err_" + json.optInt("errorCode"));
			if (id != 0)
				showError(id);
			else
				showError(json.optString("msg", getString(getStringId("vsgm_tony_err_unknown"))));
		} catch (Exception e) {
		}
	}
}

/*
 * attach wraps the content, or its SwipeRefreshLayout parent, in a new FrameLayout at the same
 * index and with the same layout params. The constructor then stacks a loading view and a failed
 * view above the content, both hidden at first. The state methods only toggle those two views and
 * the failed view's text; the content stays underneath. The refresh button forwards to the last
 * listener that was set.
 */
package com.bralaro.sdks.game.manager;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norretro.view.LoadingListener;
import com.bralaro.util.ResUtil;

/**
 * Lays a loading view and a failed/empty view (with a refresh button) over a page's content. A
 * list inside a SwipeRefreshLayout is covered together with its refresh layout.
 */
public class ContentStateHelper implements LoadingListener, View.OnClickListener {
	private final View loadingView;
	private final View failedView;
	private final TextView failedText;
	private OnRefreshButtonClickListener refreshListener;

	private ContentStateHelper(FrameLayout frame) {
		LayoutInflater inflater = LayoutInflater.from(frame.getContext());
		loadingView = inflater.inflate(ResUtil.getLayoutId("vsgm_tony_fragment_loading"), frame, false);
		failedView = inflater.inflate(ResUtil.getLayoutId("vsgm_tony_load_failed"), frame, false);
		failedText = (TextView) failedView.findViewById(ResUtil.getViewId("tv_loading_wrong"));
		failedView.findViewById(ResUtil.getViewId("btn_refresh")).setOnClickListener(this);
		// Added after the content, so both views draw above it.
		frame.addView(loadingView);
		frame.addView(failedView);
		showContent();
	}

	/** Puts the state views over the content and returns their control. */
	public static LoadingListener attach(View content) {
		// A SwipeRefreshLayout parent is wrapped in place of the list, so the overlay covers the
		// whole refresh layout.
		View target = content.getParent() instanceof SwipeRefreshLayout ? (View) content.getParent() : content;
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout frame = new FrameLayout(content.getContext());
		// When the target has no parent, nothing is moved, and the helper works on a frame that
		// sits in no layout.
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			// Removing the target before adding the frame gives the frame the target's old index
			// and params; the target then fills the frame.
			parent.removeViewAt(index);
			parent.addView(frame, index, params);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return new ContentStateHelper(frame);
	}

	@Override
	public void setOnRefreshButtonClickListener(OnRefreshButtonClickListener listener) {
		refreshListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (refreshListener != null)
			refreshListener.onRefreshButtonClick();
	}

	@Override
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		failedView.setVisibility(View.GONE);
	}

	/**
	 * The state value is ignored.
	 */
	@Override
	public void showLoading(int state) {
		showLoading();
	}

	@Override
	public void hideLoading() {
		// Hides only the loading view; the failed view keeps its visibility.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void showContent() {
		loadingView.setVisibility(View.GONE);
		failedView.setVisibility(View.GONE);
	}

	/**
	 * 0 shows loading, 4 the no-data text, and any other value the load-wrong text through
	 * showError.
	 */
	@Override
	public void showState(int state) {
		if (state == 0)
			showLoading();
		else if (state == 4)
			showFailed("vsgm_tony_load_no_data");
		else
			showError(state);
	}

	@Override
	public void showError(int state) {
		showFailed("vsgm_tony_load_wrong");
	}

	/**
	 * Uses its own numbering: 0 shows the content, 1 the no-data text and any other value the
	 * load-wrong text. So showState(1) shows an error, while setLoadState(1) shows no data.
	 */
	@Override
	public void setLoadState(int state) {
		if (state == 0)
			showContent();
		else if (state == 1)
			showFailed("vsgm_tony_load_no_data");
		else
			showError(state);
	}

	/**
	 * The text is looked up by resource name; then the loading view is hidden and the failed view
	 * shown.
	 */
	private void showFailed(String text) {
		failedText.setText(ResUtil.getStringId(text));
		loadingView.setVisibility(View.GONE);
		failedView.setVisibility(View.VISIBLE);
	}
}

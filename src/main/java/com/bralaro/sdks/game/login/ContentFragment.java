package com.bralaro.sdks.game.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** An empty page: put into a content area, it clears what was shown there. */
public class ContentFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new empty FrameLayout on each creation; there is no state to keep.
		return new FrameLayout(getActivity());
	}
}

/*
 * with wraps Glide.with for the given context and makes a new wrapper on each call; newRequest
 * starts a request whose result is decoded as a Drawable, for the caller to complete.
 */
package com.bralaro.sdks.dialog.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The image loader (Glide) for one context.
 */
public class ViewHelper {
	private final RequestManager manager;

	private ViewHelper(RequestManager manager) {
		this.manager = manager;
	}

	public static ViewHelper with(Context context) {
		return new ViewHelper(Glide.with(context));
	}

	public RequestBuilder<Drawable> newRequest() {
		return manager.asDrawable();
	}
}

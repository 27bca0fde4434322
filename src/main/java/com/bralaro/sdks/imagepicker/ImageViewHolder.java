/*
 * Holds a picker cell's photo and tick views and the index of its image; ItemClickListener takes
 * it from the clicked view's tag to find that image.
 */
package com.bralaro.sdks.imagepicker;

import android.view.View;
import android.widget.ImageView;

import com.bralaro.util.ResUtil;

class ImageViewHolder {
	final ImagePickerAdapter adapter;
	ImageView photoView;
	View tickView;
	int position;

	ImageViewHolder(ImagePickerAdapter adapter, View convertView, int position) {
		this.adapter = adapter;
		this.photoView = (ImageView) convertView.findViewById(ResUtil.getViewId("imageView"));
		this.tickView = convertView.findViewById(ResUtil.getViewId("selectCheckBox"));
		this.position = position;
	}
}

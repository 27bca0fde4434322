/*
 * Adapter that shows image files from a list of ImageItem and tracks which are picked. getView
 * loads each file into a recycled row through ViewHelper and, in multi-select mode, mirrors the
 * item's selected flag and attaches an ItemClickListener. The selected map, kept in insertion
 * order, feeds the count, id and path getters.
 */
package com.bralaro.sdks.imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bralaro.sdks.dialog.loader.ViewHelper;
import com.bralaro.util.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImagePickerAdapter extends BaseAdapter{
	Context context;
	private LayoutInflater inflater;
	
	/**
	 * Untyped list; each element must be an ImageItem or getImageAt and getView throw
	 * ClassCastException.
	 */
	private ArrayList items;
	private boolean multiSelect;
	/**
	 * Long keys to String path values; LinkedHashMap keeps insertion order, so getSelectedIds and
	 * getSelectedPaths line up index by index.
	 */
	LinkedHashMap selected;
	int limit;
	SelectionListener listener;
	@Override
	public Object getItem(int position) {
		return getImageAt(position);
	}
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	public ImagePickerAdapter(Context context , ArrayList items){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
		selected = new LinkedHashMap();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	public ImageItem getImageAt(int position){
		return (ImageItem) items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}
	
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public int getSelectedCount() {
		return selected.size();
	}
	
	public long[] getSelectedIds() {
		long[] values = new long[this.selected.size()];
		Iterator it = this.selected.entrySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// Keys must be Long; any other key type throws ClassCastException here.
			values[i++] = (Long) entry.getKey();
		}
		return values;
	}
	
	public String[] getSelectedPaths() {
		String[] values = new String[this.selected.size()];
		Iterator it = this.selected.entrySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			values[i++] = (String) entry.getValue();
		}
		return values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(ResUtil
					.getLayoutId("vsgm_tony_item_image_picker"), null);
		}
		ImageItem item = (ImageItem) items.get(position);
		final ImageViewHolder holder = getViewHolder(convertView, position);
		ViewHelper.with(context)
				.newRequest()
				.transition(DrawableTransitionOptions.withCrossFade())
				.apply(RequestOptions
						.placeholderOf(ResUtil
								.getDrawableId("vsgm_tony_imagepicker_default_bg")).centerCrop())
				.load(new File(item.getPath())).into(holder.photoView);
		
		// The tick mirrors the item's own selected flag, and a new click listener is attached on
		// every bind of the row.
		if (multiSelect) {
			holder.tickView.setSelected(item.isSelected());
			convertView.setOnClickListener(new ItemClickListener(this));
		}
		else {
			holder.tickView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Reuses the holder stored in the view's tag, creating it once per inflated view, and always
	 * updates its position because a recycled view may now show a different row.
	 */
	private ImageViewHolder getViewHolder(View convertView, int position) {
		ImageViewHolder holder = (ImageViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ImageViewHolder(this, convertView, position);
			convertView.setTag(holder);
		}
		holder.position = position;
		return holder;
	}
}

/*
 * Toggles the tapped image in the adapter's selected map, keyed by media id, mirrors the new state
 * on the cell's tick view, then reports the ticked count to the adapter's listener.
 */
package com.bralaro.sdks.imagepicker;

import android.view.View;
import android.widget.Toast;

import com.bralaro.util.ResUtil;

/**
 * Ticks or unticks the tapped image; no more than the adapter's limit can be ticked.
 */
class ItemClickListener implements View.OnClickListener {
	final ImagePickerAdapter adapter;

	ItemClickListener(ImagePickerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		ImageViewHolder holder = (ImageViewHolder) v.getTag();
		ImageItem item = adapter.getImageAt(holder.position);
		// Unticking is always allowed, because the cap is checked only for a new tick.
		if (item.isSelected()) {
			adapter.selected.remove(item.getId());
			item.setSelected(false);
		} else if (adapter.limit > 0 && adapter.selected.size() >= adapter.limit) {
			// A limit of zero or less means no cap. With limit 9 and 9 ticked, a tenth tap only
			// shows this toast; the map, tick view and listener stay untouched.
			Toast.makeText(adapter.context, adapter.context.getString(ResUtil.getStringId("vsgm_tony_max_pick_count"),
					adapter.limit), Toast.LENGTH_SHORT).show();
			return;
		} else {
			adapter.selected.put(item.getId(), item.getPath());
			item.setSelected(true);
		}
		holder.tickView.setSelected(item.isSelected());
		if (adapter.listener != null) {
			adapter.listener.onSelectionChanged(adapter.getSelectedCount());
		}
	}
}

package com.bralaro.sdks.imagepicker;

/**
 * One image of the device: its media id, file path and whether it is ticked in the picker.
 */
public class ImageItem {
	/**
	 * Key of the adapter's selection, so items sharing an id share one entry.
	 */
	private final long id;
	private final String path;
	/**
	 * The only mutable part; id and path never change.
	 */
	private boolean selected;

	public ImageItem(long id, String path) {
		this.id = id;
		this.path = path;
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

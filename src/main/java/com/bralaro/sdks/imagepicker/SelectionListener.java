package com.bralaro.sdks.imagepicker;

/**
 * Told how many images are ticked after each tick or untick.
 */
public interface SelectionListener {
	/**
	 * Not called when a tick is refused at the limit.
	 */
	void onSelectionChanged(int count);
}

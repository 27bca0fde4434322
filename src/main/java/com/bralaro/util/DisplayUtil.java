package com.bralaro.util;

import android.content.Context;

/** dp to pixel conversion for the screen of the given context. */
public class DisplayUtil {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

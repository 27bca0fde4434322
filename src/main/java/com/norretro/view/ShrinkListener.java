package com.norretro.view;

import android.view.ViewGroup;

/** Sizes the clean result strip from startOffset to targetWidth as the animation runs. */
class ShrinkListener {
    final CleanFloatView cleanView;

    ShrinkListener(CleanFloatView view) {
        this.cleanView = view;
    }

    void onShrink(float t) {
        ViewGroup.LayoutParams lp = cleanView.cleanIconBg.getLayoutParams();
        // For example, startOffset 40, targetWidth 240 and t 0.5 give 40 + 200 * 0.5 = 140.
        lp.width = cleanView.startOffset + (int) ((cleanView.targetWidth - cleanView.startOffset) * t);
        cleanView.cleanIconBg.setLayoutParams(lp);
    }
}

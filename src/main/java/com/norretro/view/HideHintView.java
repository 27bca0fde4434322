package com.norretro.view;

import android.app.Activity;
import android.widget.ImageView;

import com.bralaro.util.ResUtil;

/** The "drop here to hide" target on the bottom edge; highlighted while the button is over it. */
class HideHintView extends ImageView {
    private boolean highlighted;

    HideHintView(Activity activity) {
        super(activity);
        // Starts in the normal state, so a background is set before the first drag.
        setHighlight(false);
    }

    void setHighlight(boolean highlight) {
        highlighted = highlight;
        setBackgroundResource(ResUtil.getDrawableId(highlight ? "vsgm_tony_menu_delete_ready_bg" : "vsgm_tony_menu_delete_normal_bg"));
    }

    boolean isHighlighted() {
        return highlighted;
    }
}

/*
 * Drives a width change without transforming the view: each frame, applyTransformation passes the
 * interpolated time to the listener and leaves the Transformation untouched. With no listener set,
 * the animation runs without effect.
 */
package com.norretro.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** An animation that only reports its progress (0..1) to its ShrinkListener. */
class ShrinkAnimation extends Animation {
    private ShrinkListener shrinkListener;

    void setShrinkListener(ShrinkListener listener) {
        this.shrinkListener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (shrinkListener != null)
            shrinkListener.onShrink(interpolatedTime);
    }
}

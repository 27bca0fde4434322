package com.norretro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that reports each touch that starts inside it and still hands the touch on to its
 * children.
 */
public class TouchCallbackView extends FrameLayout {

    public interface TouchCallback {
        void onTouched();
    }

    private TouchCallback touchCallback;

    public TouchCallbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Fires once per gesture, on the first finger down, before any child sees the event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchCallback != null) {
            touchCallback.onTouched();
        }
        // Never intercepts, so the children still receive the down and every later event of the
        // gesture.
        return false;
    }
}

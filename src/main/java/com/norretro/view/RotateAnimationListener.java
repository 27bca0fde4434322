package com.norretro.view;

import android.view.animation.Animation;

/** When the clean icon stops spinning, the result strip grows out. */
class RotateAnimationListener implements Animation.AnimationListener {
    final CleanFloatView cleanView;

    RotateAnimationListener(CleanFloatView view) {
        this.cleanView = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The strip grows only once the spin has fully ended, never while the icon still turns.
        cleanView.startShrinkAnim();
    }
}

package com.norretro.view;

import android.view.View;
import android.view.animation.Animation;

/** When the result has faded out, the clean panel hides, so the next clean shows it anew. */
class CompleteAnimationListener implements Animation.AnimationListener {
    final CleanFloatView cleanView;

    CompleteAnimationListener(CleanFloatView view) {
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
        // INVISIBLE, not GONE: the panel keeps its space, so showing it again does not shift the
        // layout.
        cleanView.setVisibility(View.INVISIBLE);
    }
}

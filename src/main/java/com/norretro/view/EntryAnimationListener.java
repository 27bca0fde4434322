package com.norretro.view;

import android.view.View;
import android.view.animation.Animation;

/** Entry of the clean panel: clears the last result when it starts, spins the icon when it ends. */
class EntryAnimationListener implements Animation.AnimationListener {
    final CleanFloatView cleanView;

    EntryAnimationListener(CleanFloatView view) {
        this.cleanView = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        cleanView.accelerateText.setVisibility(View.INVISIBLE);
        cleanView.accelerateTextSecond.setVisibility(View.INVISIBLE);
        cleanView.extensionIcon.setVisibility(View.INVISIBLE);
        // Width 0 collapses the background before the entry. requestLayout applies the changed
        // params.
        cleanView.cleanIconBg.getLayoutParams().width = 0;
        cleanView.cleanIconBg.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The spin starts only once the entry animation has finished.
        cleanView.startRotateAnim();
    }
}

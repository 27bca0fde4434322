/*
 * Runs when the clean view's shrink animation ends. It reveals the result text and picks a
 * best-status message or a percent result from the latest clean status. It then queues the delayed
 * reset again and opens the view to one tap.
 */
package com.norretro.view;

import android.view.View;
import android.view.animation.Animation;

import com.bralaro.sdks.clean.CleanStatus;
import com.bralaro.util.ResUtil;

class CleanAnimationListener implements Animation.AnimationListener {
    final CleanFloatView cleanView;

    CleanAnimationListener(CleanFloatView view) {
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
        cleanView.accelerateText.setVisibility(View.VISIBLE);
        String first = cleanView.getContext().getString(ResUtil.getStringId("okgame_clean_speed_up_text"));
        String second = "<font color=\"#0abcd7\"><u>" + cleanView.getContext().getString(ResUtil.getStringId("okgame_clean_red_deep_acc")) + "</u></font>";
        // cleanStatus stays null until onStatusChanged delivers a result, because startEntryAnim
        // clears it. With no status yet, the result falls back to a fixed 20 percent.
        if (cleanView.cleanStatus != null) {

            // These three statuses show no percent; only the second line changes, through
            // updateStatusText.
            if (cleanView.cleanStatus.getStatus() == CleanStatus.STATUS_OPTIMAL || cleanView.cleanStatus.getStatus() == CleanStatus.STATUS_NO_JUNK
                    || cleanView.cleanStatus.getStatus() == CleanStatus.STATUS_RECENTLY_CLEANED) {
                cleanView.accelerateText.setText(cleanView.getContext().getString(ResUtil.getStringId("okgame_clean_best_status_text")));
                cleanView.updateStatusText(second);
            } else {
                // The int percent becomes text, e.g. 35 gives "35", which showResult places into
                // first.
                String per = cleanView.cleanStatus.getPercent() + "";
                cleanView.showResult(first, second, per);
            }
        } else {
            cleanView.showResult(first, second, "20");
        }
        // clicked is cleared and ready set only after the text is shown, so onClick accepts a tap
        // only once the result is visible. Any pending reset is removed first so just one stays
        // queued, delayed by resetDelay (1000 or 5000 ms).
        cleanView.clicked = false;
        cleanView.removeCallbacks(cleanView.resetRunnable);
        cleanView.postDelayed(cleanView.resetRunnable, cleanView.resetDelay);
        cleanView.ready = true;
    }
}

package com.norretro.view;

/** Posted when a clean result shows: fades the result out again. */
class ResetRunnable implements Runnable {
    final CleanFloatView cleanView;

    ResetRunnable(CleanFloatView view) {
        this.cleanView = view;
    }

    @Override
    public void run() {
        // Runs on whatever thread the post targets and only fades the result; posting it again
        // just hides an already hidden view.
        cleanView.hideCompleteView();
    }
}

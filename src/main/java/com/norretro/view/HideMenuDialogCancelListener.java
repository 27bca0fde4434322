/*
 * Runs when the hide-menu dialog is cancelled without a choice. It does what the cancel button
 * does: the controller's menu view becomes visible again and its idle timer restarts.
 */
package com.norretro.view;

import android.content.DialogInterface;
import android.view.View;

/** The hide-menu dialog cancelled with back: the button comes back. */
class HideMenuDialogCancelListener implements DialogInterface.OnCancelListener {
    final GameMenuController controller;

    HideMenuDialogCancelListener(GameMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        controller.mainMenuView.setVisibility(View.VISIBLE);
        controller.mainMenuView.startIdleTimer();
    }
}

/*
 * Handles the cancel button of the hide-menu dialog: the controller's menu view becomes visible
 * again and its idle timer restarts.
 */
package com.norretro.view;

import android.content.DialogInterface;
import android.view.View;

/** "Cancel" in the hide-menu dialog: the button comes back. */
class HideMenuCancelClickListener implements DialogInterface.OnClickListener {
    final GameMenuController controller;

    HideMenuCancelClickListener(GameMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.mainMenuView.setVisibility(View.VISIBLE);
        controller.mainMenuView.startIdleTimer();
    }
}

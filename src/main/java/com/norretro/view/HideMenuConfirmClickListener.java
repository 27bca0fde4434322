package com.norretro.view;

import android.content.DialogInterface;

import com.bralaro.sdks.game.BralaRoSDK;

/** "Done" in the hide-menu dialog: the menu is taken off the screen until the game restarts. */
class HideMenuConfirmClickListener implements DialogInterface.OnClickListener {
    final GameMenuController controller;

    HideMenuConfirmClickListener(GameMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The SDK flag records the choice, and removing the views takes the menu off the screen
        // now.
        BralaRoSDK.getInstance().setShowMenu(false);
        controller.removeAllViews();
    }
}

/*
 * Runnable that saves the given text through AvatarStore.save, asks UploadManager to upload cached
 * images, then shows a BralaRo alert whose done button is handled by an ErrorDialogDoneListener
 * holding this task. Every call uses the context reached through the message interface's outer
 * object.
 */
package com.norretro.view;

import android.app.AlertDialog;

class ErrorDialogTask implements Runnable
{
    final ServicesWebView.SendMessageInterface messageInterface;
    private final String text;

    ErrorDialogTask(ServicesWebView.SendMessageInterface messageInterface, String text)
    {
        this.messageInterface = messageInterface;
        this.text = text;
    }

    @Override
    public void run()
    {
        com.bralaro.define.AvatarStore.save(this.messageInterface.outer.context, this.text);
        com.bralaro.sdks.game.manager.UploadManager.getInstance().uploadCachedImages(this.messageInterface.outer.context);
        AlertDialog.Builder builder = com.bralaro.widget.dialog.DialogUtil.createAlertBuilderWithRes(this.messageInterface.outer.context, "BralaRo", com.bralaro.util.ResUtil.getStringId("vsgm_tony_pnf_dialog_msg"));
        // With cancelling turned off, the back button does not close the dialog, so the done
        // button is the way out.
        builder.setCancelable(false).setPositiveButton(com.bralaro.util.ResUtil.getStringId("vsgm_tony_btn_done"), new ErrorDialogDoneListener(this));
        builder.show();
    }
}

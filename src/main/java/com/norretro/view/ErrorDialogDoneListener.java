package com.norretro.view;

import android.content.DialogInterface;

/** "Done" after a message was left on the error page: the page closes. */
class ErrorDialogDoneListener implements DialogInterface.OnClickListener {
    final ErrorDialogTask task;

    ErrorDialogDoneListener(ErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finishing the activity that owns the error page closes the page.
        task.messageInterface.outer.context.finish();
    }
}

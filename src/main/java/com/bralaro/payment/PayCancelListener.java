package com.bralaro.payment;

import android.content.DialogInterface;

class PayCancelListener implements DialogInterface.OnCancelListener {

    final PaymentTask task;

    PayCancelListener(PaymentTask paymentTask) {
        task = paymentTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Leaving the channel chooser ends the payment as a user cancel (billing response 1).
        if (task.owner.getCallback() != null) {
            // With no listener set, the cancel is dropped without any report.
            task.owner.getCallback().paymentFailed(1);
        }
    }
}

/*
 * Dialog click handler for the extra channel: any click opens a WebPayDialog on the holder's
 * current activity, with the config's extra url and this payment's fields.
 */
package com.bralaro.payment;

import android.content.DialogInterface;

import com.bralaro.define.PaymentParam;

class ExtraPayClickListener implements DialogInterface.OnClickListener {

    final PaymentTask task;
    private final PaymentParam param;

    ExtraPayClickListener(PaymentTask paymentTask, PaymentParam paymentParam) {
        task = paymentTask;
        param = paymentParam;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new WebPayDialog(task.owner.activity, task.owner.extraPayment.getUrl(), param).show();
    }
}

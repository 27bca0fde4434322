/*
 * Dialog click handler for the web channel: any click hands this payment to the holder's
 * startOtherPayment, which opens the pay host's /order/webPay page in a dialog.
 */
package com.bralaro.payment;

import android.content.DialogInterface;

import com.bralaro.define.PaymentParam;

class OtherPayClickListener implements DialogInterface.OnClickListener {

    final PaymentTask task;
    private final PaymentParam param;

    OtherPayClickListener(PaymentTask paymentTask, PaymentParam paymentParam) {
        task = paymentTask;
        param = paymentParam;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.owner.startOtherPayment(param);
    }
}

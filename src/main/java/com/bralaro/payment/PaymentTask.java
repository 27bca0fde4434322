/*
 * Runnable that starts a payment according to the holder's payMode. Mode 1 goes straight to Google
 * Play, mode 2 asks the user through a dialog, and any other value goes to the other payment
 * channel.
 */
package com.bralaro.payment;

import android.app.AlertDialog;

import com.bralaro.define.PaymentParam;
import com.bralaro.util.ResUtil;
import com.bralaro.widget.dialog.DialogUtil;

class PaymentTask implements Runnable {

    final PaymentCallbackHolder owner;
    private final PaymentParam param;

    PaymentTask(PaymentCallbackHolder holder, PaymentParam paymentParam) {
        owner = holder;
        param = paymentParam;
    }

    @Override
    public void run() {
        if (owner.payMode == 1) {
            owner.startGooglePlayPayment(param);
        } else if (owner.payMode == 2) {
            // Let the user choose the payment channel.
            AlertDialog.Builder builder = DialogUtil.createBuilder(owner.activity, "PlayHub", owner.activity.getString(ResUtil.getStringId("paytype_select_msg")));
            // Each listener receives this task and the same payment parameters, so whichever
            // button is pressed can continue the same payment.
            builder.setNegativeButton(owner.activity.getString(ResUtil.getStringId("paytype_gp")), new GpPayClickListener(this, param));
            builder.setPositiveButton(owner.activity.getString(ResUtil.getStringId("paytype_other")), new OtherPayClickListener(this, param));
            // The third button appears only when an extra payment option is set, and its title
            // comes from that option.
            if (owner.extraPayment != null) {
                builder.setNeutralButton(owner.extraPayment.getTitle(), new ExtraPayClickListener(this, param));
            }

            // Cancelling the dialog, for example with the back button, goes to PayCancelListener,
            // which receives this task.
            builder.setOnCancelListener(new PayCancelListener(this));
            builder.show();
        } else {
            owner.startOtherPayment(param);
        }

    }
}

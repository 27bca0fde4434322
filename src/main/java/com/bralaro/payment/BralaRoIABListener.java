package com.bralaro.payment;

import com.bralaro.define.GPOrder;

/**
 * The game's payment callbacks, handed in through BralaRoSDK.initPayment.
 */
public interface BralaRoIABListener {

    /**
     * The game also gets paymentFailed(1) when the user closes the channel chooser.
     */
    public void setupHelperFailed();

    public void paymentStart(String sku);

    public void paymentSuccess(GPOrder order);

    /** code is the billing response code (1: the user cancelled). */
    public void paymentFailed(int code);
}

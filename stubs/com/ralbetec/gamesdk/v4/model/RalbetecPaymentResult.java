/* Stand-in for the publisher SDK's payment result (see RalbetecGameSDK). */
package com.ralbetec.gamesdk.v4.model;

public class RalbetecPaymentResult {
    public double amount;
    public String currency;
    public int errorCode;
    public String errorMessage;
    public String state;
    public String target;
    public String time;
    public String transactionId;
    public String type;
}

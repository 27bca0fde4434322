/*
 * Stand-in for the Facebook SDK's AppEventsLogger (see com.facebook.FacebookSdk): the analytics
 * service is not here, so each event is kept in events (and nothing is sent).
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** Each event received, oldest first, as "kind app-id name value params". */
    public static final List<String> events = new ArrayList<>();

    public static void activateApp(Context context, String applicationId) {
        events.add("activateApp " + applicationId);
    }

    public static void activateApp(Context context) {
        activateApp(context, FacebookSdk.getApplicationId());
    }

    public static void deactivateApp(Context context, String applicationId) {
        events.add("deactivateApp " + applicationId);
    }

    public static void deactivateApp(Context context) {
        deactivateApp(context, FacebookSdk.getApplicationId());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        events.add("event " + FacebookSdk.getApplicationId() + " " + eventName);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add("event " + FacebookSdk.getApplicationId() + " " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        events.add("purchase " + FacebookSdk.getApplicationId() + " " + amount + " " + currency + " " + parameters);
    }
}

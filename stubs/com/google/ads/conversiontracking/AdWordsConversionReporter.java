/*
 * Stand-in for Google's AdWords conversion tracking SDK, an ads service that cannot be had here.
 * It keeps each conversion it is handed, as "conversionId label value repeatable".
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
    public static final List<String> reports = new ArrayList<String>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        // Only records it; nothing is sent.
        reports.add(conversionId + " " + label + " " + value + " " + isRepeatable);
    }
}

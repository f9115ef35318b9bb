/*
 * Builds one event line from a millisecond timestamp and the given pairs in argument order, then
 * hands the line to XMLog.record.
 */
package com.cynotro.tools.client.newlog;

import android.content.Context;

import com.cynotro.tools.client.utils.XMLog;

/**
 * The app's own event log: each call writes one line of its pairs, with the time, through XMLog.
 */
public class Logger {

    public static void log(Context context, NameValuePair... pairs) {
        StringBuilder line = new StringBuilder("time=" + System.currentTimeMillis());
        // Each pair adds "&" and its text, so pairs a=1 and b=2 give time=<millis>&a=1&b=2; with
        // no pairs only the time is recorded.
        for (NameValuePair pair : pairs) {
            line.append('&').append(pair);
        }
        XMLog.record(line.toString());
    }
}

// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** Events are written to the log under the tag "HiAnalytics", where a run can read them. */
public final class HiAnalyticsInstance {
    public static final String TAG = "HiAnalytics";

    HiAnalyticsInstance() {
    }

    public void setAutoCollectionEnabled(boolean enabled) {
    }

    public void setCurrentActivity(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "screen " + screenName);
    }

    public void onEvent(String eventId, Bundle params) {
        StringBuilder text = new StringBuilder("event ").append(eventId);
        for (String key : params.keySet()) {
            text.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, text.toString());
    }
}

// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.ads;

import android.content.Context;

public final class HwAds {
    private HwAds() {
    }

    public static void init(Context context) {
    }
}

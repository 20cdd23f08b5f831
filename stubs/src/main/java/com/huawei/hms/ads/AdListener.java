// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdClosed() {
    }
}

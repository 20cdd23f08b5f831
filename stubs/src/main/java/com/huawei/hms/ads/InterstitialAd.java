// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.ads;

import android.content.Context;
import android.util.Log;

/** show() logs "interstitial shown" under the tag HwAds and closes the ad at once. */
public final class InterstitialAd implements AdParam.AdListenerHolder {
    private String adId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public AdListener getAdListener() {
        return listener;
    }

    @Override
    public void onLoaded() {
        loaded = true;
    }

    public void loadAd(AdParam param) {
        loaded = false;
        AdParam.answer(adId, this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("HwAds", "interstitial shown " + adId);
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}

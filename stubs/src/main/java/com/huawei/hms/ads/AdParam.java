// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * An ad request. The stand-in serves no ads: a request is answered later on the main thread,
 * loaded, or failed with {@link #failWithErrorCode} when that is not 0.
 */
public final class AdParam {
    public static volatile int failWithErrorCode = 0;

    private AdParam() {
    }

    /** Answers the request on the main thread, after the caller has had time to set its listener. */
    public static void answer(final String adId, final AdListenerHolder holder) {
        final int error = failWithErrorCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("HwAds", "ad " + adId + (error == 0 ? " loaded" : " failed " + error));
                AdListener listener = holder.getAdListener();
                if (listener == null) {
                    return;
                }
                if (error == 0) {
                    holder.onLoaded();
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailed(error);
                }
            }
        });
    }

    public interface AdListenerHolder {
        AdListener getAdListener();

        void onLoaded();
    }

    public static final class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}

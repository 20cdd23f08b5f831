// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

/** A plain grey box of the banner's size in place of the ad. */
public class BannerView extends View {
    private String adId;
    private AdListener listener;
    private BannerAdSize size = BannerAdSize.BANNER_SIZE_360_57;

    public BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize size) {
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        AdParam.answer(adId, new AdParam.AdListenerHolder() {
            @Override
            public AdListener getAdListener() {
                return listener;
            }

            @Override
            public void onLoaded() {
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size.getWidthPx(getContext()), size.getHeightPx(getContext()));
    }
}

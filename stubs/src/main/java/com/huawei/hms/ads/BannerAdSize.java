// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.ads;

import android.content.Context;

public final class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_360_57 = new BannerAdSize(360, 57);
    public static final BannerAdSize BANNER_SIZE_300_250 = new BannerAdSize(300, 250);

    private final int widthDp;
    private final int heightDp;

    private BannerAdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthPx(Context context) {
        return (int) (widthDp * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightPx(Context context) {
        return (int) (heightDp * context.getResources().getDisplayMetrics().density);
    }
}

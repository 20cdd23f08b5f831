package com.syreno.EnglishFastDict;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiMobileServicesUtil;

/**
 * Tells which service stacks the device offers. The two checks are independent, so a device may
 * have both.
 */
public class HmsGmsUtil {

    public static boolean isHmsAvailable(Context context) {
        return context != null
                && HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context) == HuaweiMobileServicesUtil.SUCCESS;
    }

    public static boolean isGmsAvailable(Context context) {
        return context != null
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}

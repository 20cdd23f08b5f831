// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.api;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/** HMS Core counts as available when its package (com.huawei.hwid) is installed on the device. */
public final class HuaweiMobileServicesUtil {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    private HuaweiMobileServicesUtil() {
    }

    public static void setApplication(Application application) {
    }

    public static int isHuaweiMobileServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}

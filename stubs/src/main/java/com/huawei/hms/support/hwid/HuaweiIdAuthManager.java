// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public final class HuaweiIdAuthManager {
    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }

    /** The sign-in screen's result carries the account as the extras "displayName" and "idToken". */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("displayName") == null) {
            return Task.forException(new Exception("Sign in was cancelled"));
        }
        return Task.forResult(new AuthHuaweiId(data.getStringExtra("displayName"), data.getStringExtra("idToken")));
    }
}

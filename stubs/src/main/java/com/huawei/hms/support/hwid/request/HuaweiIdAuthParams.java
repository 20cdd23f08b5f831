// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(false, false);

    final boolean idToken;
    final boolean email;

    HuaweiIdAuthParams(boolean idToken, boolean email) {
        this.idToken = idToken;
        this.email = email;
    }
}

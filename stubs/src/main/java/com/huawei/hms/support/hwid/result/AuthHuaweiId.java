// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private final String displayName;
    private final String idToken;

    public AuthHuaweiId(String displayName, String idToken) {
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}

// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}

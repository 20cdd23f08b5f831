/*
 * Sets up the vendor services found on the device when the process starts. If HMS is present, it
 * initializes Huawei ads and HMS. If Google services are present, it initializes Firebase. The two
 * checks are independent, so both can run.
 */
package com.syreno.EnglishFastDict;

import android.app.Application;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.api.HuaweiMobileServicesUtil;

public class EFDApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("EFD", "Application onCreate()");

        //Huawei AD
        if (HmsGmsUtil.isHmsAvailable(getApplicationContext())){
            HwAds.init(this);
            HuaweiMobileServicesUtil.setApplication(this);
        }

        //GMS
        if (HmsGmsUtil.isGmsAvailable(getApplicationContext())){
            FirebaseApp.initializeApp(getApplicationContext());
        }
    }
}

package com.syreno.EnglishFastDict;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;

public class EFDPushService extends HmsMessageService
{
    // When a new token is generated, this method can be called.
// You can send the token to your application server so that the server can use the token
// to send messages to devices.
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        Log.d("EFD", "Receive push token via HmsMessageService");

        // The token is stored even when no MainActivity instance exists, so the static field
        // always holds the latest one.
        MainActivity.hmsPushToken = token;

        if (MainActivity.instance != null) {
            //Update token to server
            MainActivity.instance.updatePushTokenToServer();
        }
    }
}

/*
 * Stores each refreshed Firebase messaging token in MainActivity.gmsPushToken and, when a
 * MainActivity instance exists, has it send the token to the server at once.
 */
package com.syreno.EnglishFastDict;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class EFDPushServiceFirebase extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("EFD", "Refreshed token");

        MainActivity.gmsPushToken = token;

        if (MainActivity.instance != null) {
            //Update token to server
            MainActivity.instance.updatePushTokenToServer();
        }
    }
}

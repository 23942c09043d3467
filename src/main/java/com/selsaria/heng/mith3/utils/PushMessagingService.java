/*
 * Runs when the messaging library issues a new token and passes it to AppUtils, which keeps it and
 * tries to upload it.
 */
package com.selsaria.heng.mith3.utils;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives the push registration token: keeps it as reg_id and uploads it (Push_Token) once a
 * volunteer id exists.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Saved before the upload is attempted, so the token is kept even when no upload happens.
        AppUtils.setPreferenceValue(AppUtils.REG_ID, token, this);
        AppUtils.sendTokenToServer(getApplicationContext());
    }
}

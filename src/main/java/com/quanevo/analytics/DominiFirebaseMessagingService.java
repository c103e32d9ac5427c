/*
 * Firebase messaging service that only hands each new token to the superclass.
 */
package com.quanevo.analytics;

import com.google.firebase.messaging.FirebaseMessagingService;

public class DominiFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}

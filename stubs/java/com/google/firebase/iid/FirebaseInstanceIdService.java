// Stand-in for Firebase's FirebaseInstanceIdService (not on the registries here): a plain Service whose onTokenRefresh a test calls; see README.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token from FirebaseInstanceId.getInstance().getToken() has changed. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

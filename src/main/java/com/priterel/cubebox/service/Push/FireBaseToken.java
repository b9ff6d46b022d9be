/*
 * Receives Firebase token refreshes, stores the new token through DataManager.setResid, then
 * notifies the single listener registered via setListener, if any.
 */
package com.priterel.cubebox.service.Push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.priterel.cubebox.service.DataManager;

public class FireBaseToken extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Static, so one listener is shared by every instance; registering again replaces the earlier
     * one.
     */
    public static FCMListener fcmListener;

    @Override
    public void onTokenRefresh() {
        //디바이스토큰을 가져옴
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        DataManager.setResid(this, refreshedToken);

        if (fcmListener != null) {
            fcmListener.getFCMData();
        }
    }


    public static void setListener(FCMListener _fcmListener){
        fcmListener = _fcmListener;
    }
}

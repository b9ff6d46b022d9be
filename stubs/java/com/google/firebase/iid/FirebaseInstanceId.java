// Stand-in for Firebase's FirebaseInstanceId (not on the registries here): hands out a push token made once per process; see README.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current push token; null only after a test has set it to null. */
    public String getToken() {
        return token;
    }

    /**
     * Lets a test replace the token (null means none yet). It does not call onTokenRefresh: the
     * test calls that on its FirebaseInstanceIdService afterwards.
     */
    public static void setToken(String newToken) {
        token = newToken;
    }
}

// Stand-in for Firebase IID (not served by any registry; a push service is not rebuilt): the token is
// whatever was set through setToken (tests play the push service), null by default.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static volatile String sToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: sets the token that getToken returns. */
    public static void setToken(String token) {
        sToken = token;
    }

    public String getToken() {
        return sToken;
    }
}

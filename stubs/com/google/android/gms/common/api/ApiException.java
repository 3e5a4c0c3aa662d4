// Stand-in for Google Sign-In (play-services-auth, not served): only the members the app calls. It
// signs nobody in by itself: the sign-in intent has no handler of its own, and a result intent
// gives an account only when it carries one (a test builds it with GoogleSignIn.resultIntent).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

// Stand-in for Google Sign-In (play-services-auth, not served): only the members the app calls. It
// signs nobody in by itself: the sign-in intent has no handler of its own, and a result intent
// gives an account only when it carries one (a test builds it with GoogleSignIn.resultIntent).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    /** The sign-in request; nothing on the device answers it but Google Play services. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("server_client_id", options.getServerClientId());
        return intent;
    }
}

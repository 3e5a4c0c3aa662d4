// Stand-in for Google Sign-In (play-services-auth, not served): only the members the app calls. It
// signs nobody in by itself: the sign-in intent has no handler of its own, and a result intent
// gives an account only when it carries one (a test builds it with GoogleSignIn.resultIntent).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** Status of a sign-in that ended without an account (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account carried by a sign-in result; a result without one fails as cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("account_id")) {
            return Task.forResult(new GoogleSignInAccount(data.getStringExtra("account_id"),
                    data.getStringExtra("account_email"), data.getStringExtra("account_name"),
                    data.getStringExtra("account_id_token")));
        }
        return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
    }

    /** For tests: a sign-in result intent carrying an account. */
    public static Intent resultIntent(String id, String email, String displayName, String idToken) {
        return new Intent().putExtra("account_id", id).putExtra("account_email", email)
                .putExtra("account_name", displayName).putExtra("account_id_token", idToken);
    }
}

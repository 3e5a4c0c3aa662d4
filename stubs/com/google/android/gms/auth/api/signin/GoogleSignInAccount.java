// Stand-in for Google Sign-In (play-services-auth, not served): only the members the app calls. It
// signs nobody in by itself: the sign-in intent has no handler of its own, and a result intent
// gives an account only when it carries one (a test builds it with GoogleSignIn.resultIntent).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}

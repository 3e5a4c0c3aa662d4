// Stand-in for Firebase Auth (not served): only getInstance(), which the login screen keeps and never
// uses; nobody is signed in through it.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}

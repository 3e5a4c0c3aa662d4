// Stand-in for Facebook Login 4.x (not served): only the members the app calls. It signs nobody in:
// a login request ends at once as cancelled.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}

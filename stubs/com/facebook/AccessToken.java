// Stand-in for Facebook Login 4.x (not served): only the members the app calls. It signs nobody in:
// a login request ends at once as cancelled.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String applicationId, String userId, Date expires) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    /** Nobody is signed in with Facebook here. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expires == null || new Date().after(expires);
    }
}

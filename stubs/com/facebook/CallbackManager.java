// Stand-in for Facebook Login 4.x (not served): only the members the app calls. It signs nobody in:
// a login request ends at once as cancelled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This always returns false and passes no result on. The SDK's manager hands
                    // login results to the callbacks registered with it.
                    return false;
                }
            };
        }
    }
}

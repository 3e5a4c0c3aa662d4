// Stand-in for Facebook Login 4.x (not served): only the members the app calls. It signs nobody in:
// a login request ends at once as cancelled.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

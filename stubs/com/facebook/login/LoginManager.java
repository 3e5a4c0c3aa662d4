// Stand-in for Facebook Login 4.x (not served): only the members the app calls. It signs nobody in:
// a login request ends at once as cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback manager is ignored; the callback is kept on this singleton instead.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Ends at once as cancelled: the stand-in signs nobody in. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    target.onCancel();
                }
            });
        }
    }
}

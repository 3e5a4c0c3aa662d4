/*
 * Fragment-scoped module holding the hosting Activity, returned both as an Activity and as a
 * Context.
 */
package app.module;

import android.app.Activity;
import android.content.Context;

/** Module of one screen: provides its Activity and Context. */
public class FragmentModule {
    private final Activity activity;

    public FragmentModule(Activity activity) {
        this.activity = activity;
    }

    public Activity provideActivity() {
        return activity;
    }

    public Context provideContext() {
        // This is the same object as provideActivity, typed as a Context.
        return activity;
    }
}

/*
 * Application-wide module holding a single Context that it returns unchanged on every call.
 */
package app.module;

import android.content.Context;

/** Application-level module: provides the application Context. */
public class ApplicationModule {
    private final Context context;

    public ApplicationModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }
}

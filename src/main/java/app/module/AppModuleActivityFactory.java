/*
 * Factory that hands out the Activity of an AppModule. It checks on every get() that the module
 * does not return null.
 */
package app.module;

import android.app.Activity;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModuleActivityFactory implements Factory<Activity> {
    private final AppModule module;

    public AppModuleActivityFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Activity get() {
        // A null activity throws a NullPointerException with this message, rather than being
        // injected.
        return Preconditions.checkNotNull(module.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Activity> create(AppModule module) {
        return new AppModuleActivityFactory(module);
    }
}

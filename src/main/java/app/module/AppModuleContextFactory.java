/*
 * Factory that hands out an AppModule's Context, which is its activity. Each get() asks the module
 * again and rejects null.
 */
package app.module;

import android.app.Activity;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModuleContextFactory implements Factory<Context> {
    private final AppModule module;

    public AppModuleContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        // A null context fails here with a NullPointerException.
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppModule module) {
        return new AppModuleContextFactory(module);
    }
}

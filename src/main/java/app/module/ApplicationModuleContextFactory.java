/*
 * Factory that hands out the ApplicationModule's Context. It calls the module on each get() and
 * throws when that context is null.
 */
package app.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModuleContextFactory implements Factory<Context> {
    private final ApplicationModule module;

    public ApplicationModuleContextFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        // checkNotNull throws a NullPointerException with this message when the stored context is
        // null.
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(ApplicationModule module) {
        return new ApplicationModuleContextFactory(module);
    }
}

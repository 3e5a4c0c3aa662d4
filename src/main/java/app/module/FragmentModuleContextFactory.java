/*
 * Factory that hands out a FragmentModule's Context, which is its activity. The module is queried
 * on each get() and null is rejected.
 */
package app.module;

import android.app.Activity;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentModuleContextFactory implements Factory<Context> {
    private final FragmentModule module;

    public FragmentModuleContextFactory(FragmentModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        // checkNotNull throws a NullPointerException with this message if the module's context is
        // null.
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(FragmentModule module) {
        return new FragmentModuleContextFactory(module);
    }
}

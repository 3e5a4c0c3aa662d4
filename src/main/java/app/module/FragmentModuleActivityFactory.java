/*
 * Factory that hands out a FragmentModule's Activity. It queries the module on every get() and
 * refuses a null result.
 */
package app.module;

import android.app.Activity;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentModuleActivityFactory implements Factory<Activity> {
    private final FragmentModule module;

    public FragmentModuleActivityFactory(FragmentModule module) {
        this.module = module;
    }

    @Override
    public Activity get() {
        // A null activity from the module throws a NullPointerException here instead of reaching
        // the fragment.
        return Preconditions.checkNotNull(module.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Activity> create(FragmentModule module) {
        return new FragmentModuleActivityFactory(module);
    }
}

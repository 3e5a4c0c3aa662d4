/*
 * Sets the activity field of a base fragment from a provider, which every fragment's members
 * injector can share.
 */
package app.base;

import android.app.Activity;

import javax.inject.Provider;

import fragment.BaseFragment;

/** The injection every fragment's members injector runs first: the base fragment's activity. */
public final class InjectionHelper {
    private InjectionHelper() {
    }

    public static void injectActivity(BaseFragment instance, Provider<Activity> activityProvider) {
        // The provider is queried on each call, so each injected fragment receives whatever
        // activity the provider currently returns.
        instance.activity = activityProvider.get();
    }
}

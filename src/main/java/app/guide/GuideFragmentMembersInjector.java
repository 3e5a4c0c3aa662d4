/*
 * Dagger-style members injector for GuideFragment. A component builds it with create(), holding
 * one activity provider. Each injectMembers call routes through InjectionHelper, so GuideFragment
 * gets only the shared base-fragment injection.
 */
package app.guide;

import android.app.Activity;

import com.cydalin.transmore.ui.guide.GuideFragment;

import java.util.Objects;

import app.base.InjectionHelper;
import dagger.MembersInjector;
import javax.inject.Provider;

/** Fills the activity of a GuideFragment (the base fragment's field). */
public final class GuideFragmentMembersInjector implements MembersInjector<GuideFragment> {
    private final Provider<Activity> activityProvider;

    public GuideFragmentMembersInjector(Provider<Activity> activityProvider) {
        this.activityProvider = activityProvider;
    }

    @Override
    public void injectMembers(GuideFragment instance) {
        // A null fragment fails here with a NullPointerException, before the provider is queried.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        InjectionHelper.injectActivity(instance, activityProvider);
    }

    /**
     * Static factory for the component; it returns a new injector around the given provider.
     */
    public static MembersInjector<GuideFragment> create(Provider<Activity> activityProvider) {
        return new GuideFragmentMembersInjector(activityProvider);
    }
}

/*
 * Injects a SettingsFragment from an Activity provider. create wraps the provider, and
 * injectMembers rejects a null fragment. It then hands the fragment and provider to
 * InjectionHelper.injectActivity and finally writes provider.get() into the fragment's activity
 * field.
 */
package app.ui.settings;

import android.app.Activity;

import dagger.MembersInjector;
import javax.inject.Provider;

import app.base.InjectionHelper;

import java.util.Objects;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<Activity> activityProvider;

  public SettingsFragment_MembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<Activity> activityProvider) {
    return new SettingsFragment_MembersInjector(activityProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    InjectionHelper.injectActivity(instance, activityProvider);
    // Assigned after InjectionHelper.injectActivity returns, so the field ends up holding this
    // get() result.
    instance.activity = activityProvider.get();
  }
}

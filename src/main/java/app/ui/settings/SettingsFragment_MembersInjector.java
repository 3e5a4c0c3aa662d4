package app.ui.settings;

import android.app.Activity;

import app.ui.base.InjectionHelper;

import java.util.Objects;

public final class SettingsFragment_MembersInjector implements a3.a_2<SettingsFragment> {
  private final x3.a_2<Activity> activityProvider;

  public SettingsFragment_MembersInjector(x3.a_2<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  public static a3.a_2<SettingsFragment> create(x3.a_2<Activity> activityProvider) {
    return new SettingsFragment_MembersInjector(activityProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    InjectionHelper.injectActivity(instance, activityProvider);
    instance.activity = activityProvider.get();
  }
}

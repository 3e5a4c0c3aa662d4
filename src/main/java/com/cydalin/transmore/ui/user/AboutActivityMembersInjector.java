/*
 * Dagger members injector that fills AboutActivity's activity field from a Provider<Activity>. The
 * constructor and create only store the provider. injectMembers throws NullPointerException for a
 * null instance, then calls get() once per injection, so the provider decides which Activity each
 * call receives.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link AboutActivity}.
 */
public final class AboutActivityMembersInjector implements MembersInjector<AboutActivity> {
  private final Provider<Activity> activityProvider;

  public AboutActivityMembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(AboutActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.activity = activityProvider.get();
  }

  public static MembersInjector<AboutActivity> create(Provider<Activity> activityProvider) {
    return new AboutActivityMembersInjector(activityProvider);
  }
}

/*
 * Dagger members injector that assigns DrFoneLoginActivity's activity field from a
 * Provider<Activity>. The constructor and create only keep the provider. injectMembers rejects a
 * null instance with NullPointerException, then calls get() once per injection, so whether
 * instances share one Activity is up to the provider.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link DrFoneLoginActivity}.
 */
public final class DrFoneLoginActivityMembersInjector implements MembersInjector<DrFoneLoginActivity> {
  private final Provider<Activity> activityProvider;

  public DrFoneLoginActivityMembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(DrFoneLoginActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.activity = activityProvider.get();
  }

  public static MembersInjector<DrFoneLoginActivity> create(Provider<Activity> activityProvider) {
    return new DrFoneLoginActivityMembersInjector(activityProvider);
  }
}

/*
 * Dagger members injector that assigns PersonalActivity's mActivity field from a
 * Provider<Activity>. The constructor and create only keep the provider. injectMembers throws
 * NullPointerException for a null instance, then calls get() once per injection, so the provider
 * decides which Activity each call receives.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link PersonalActivity}.
 */
public final class PersonalActivityMembersInjector implements MembersInjector<PersonalActivity> {
  private final Provider<Activity> activityProvider;

  public PersonalActivityMembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(PersonalActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.mActivity = activityProvider.get();
  }

  public static MembersInjector<PersonalActivity> create(Provider<Activity> activityProvider) {
    return new PersonalActivityMembersInjector(activityProvider);
  }
}

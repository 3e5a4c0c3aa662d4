/*
 * Dagger members injector that fills SignUpActivity's mActivity field from a Provider<Activity>.
 * The constructor and create only store the provider. injectMembers throws NullPointerException
 * for a null instance, then calls get() once per injection, so the provider decides which Activity
 * each call gets.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link SignUpActivity}.
 */
public final class SignUpActivityMembersInjector implements MembersInjector<SignUpActivity> {
  private final Provider<Activity> activityProvider;

  public SignUpActivityMembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(SignUpActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.mActivity = activityProvider.get();
  }

  public static MembersInjector<SignUpActivity> create(Provider<Activity> activityProvider) {
    return new SignUpActivityMembersInjector(activityProvider);
  }
}

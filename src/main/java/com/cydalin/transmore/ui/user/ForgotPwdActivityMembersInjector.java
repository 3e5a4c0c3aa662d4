/*
 * Dagger members injector that sets ForgotPwdActivity's mActivity field from a Provider<Activity>.
 * The constructor and create only store the provider. injectMembers throws NullPointerException
 * for a null instance before doing anything, then calls get() once per injection, so the provider
 * decides which Activity is handed out.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link ForgotPwdActivity}.
 */
public final class ForgotPwdActivityMembersInjector implements MembersInjector<ForgotPwdActivity> {
  private final Provider<Activity> activityProvider;

  public ForgotPwdActivityMembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(ForgotPwdActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.mActivity = activityProvider.get();
  }

  public static MembersInjector<ForgotPwdActivity> create(
      Provider<Activity> activityProvider) {
    return new ForgotPwdActivityMembersInjector(activityProvider);
  }
}

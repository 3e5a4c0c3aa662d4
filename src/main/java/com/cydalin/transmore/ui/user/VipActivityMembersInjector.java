/*
 * Dagger members injector that sets VipActivity's activity field from a Provider<Activity>. The
 * constructor and create only store the provider. injectMembers throws NullPointerException for a
 * null instance, then calls get() once per injection, so the provider decides which Activity is
 * handed out.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link VipActivity}.
 */
public final class VipActivityMembersInjector implements MembersInjector<VipActivity> {
  private final Provider<Activity> activityProvider;

  public VipActivityMembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(VipActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.activity = activityProvider.get();
  }

  public static MembersInjector<VipActivity> create(Provider<Activity> activityProvider) {
    return new VipActivityMembersInjector(activityProvider);
  }
}

/*
 * Dagger members injector that fills FeedBackActivity's activity field from a Provider<Activity>.
 * The constructor and create only store the provider. injectMembers throws NullPointerException
 * when given null, then calls get() once per injection, so the provider decides which Activity
 * each call gets.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link FeedBackActivity}.
 */
public final class FeedBackActivityMembersInjector implements MembersInjector<FeedBackActivity> {
  private final Provider<Activity> activityProvider;

  public FeedBackActivityMembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(FeedBackActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.activity = activityProvider.get();
  }

  public static MembersInjector<FeedBackActivity> create(Provider<Activity> activityProvider) {
    return new FeedBackActivityMembersInjector(activityProvider);
  }
}

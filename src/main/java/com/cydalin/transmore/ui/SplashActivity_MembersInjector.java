/*
 * Puts the Activity supplied by the provider into SplashActivity.activity. The static create wraps
 * a provider in a new injector. A null instance is rejected with a NullPointerException before the
 * provider is asked.
 */
package com.cydalin.transmore.ui;

import android.app.Activity;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<Activity> activityProvider;

  public SplashActivity_MembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.activity = activityProvider.get();
  }

  public static MembersInjector<SplashActivity> create(Provider<Activity> activityProvider) {
    return new SplashActivity_MembersInjector(activityProvider);
  }
}

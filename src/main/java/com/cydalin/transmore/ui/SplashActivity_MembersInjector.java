package com.cydalin.transmore.ui;

import android.app.Activity;

public final class SplashActivity_MembersInjector implements a3.a_2<SplashActivity> {
  private final x3.a_2<Activity> activityProvider;

  public SplashActivity_MembersInjector(x3.a_2<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.activity = activityProvider.get();
  }

  public static a3.a_2<SplashActivity> create(x3.a_2<Activity> activityProvider) {
    return new SplashActivity_MembersInjector(activityProvider);
  }
}

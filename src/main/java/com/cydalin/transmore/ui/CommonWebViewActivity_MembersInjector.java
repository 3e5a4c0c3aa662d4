package com.cydalin.transmore.ui;

import android.app.Activity;

public final class CommonWebViewActivity_MembersInjector implements a3.a_2<CommonWebViewActivity> {
  private final x3.a_2<Activity> activityProvider;

  public CommonWebViewActivity_MembersInjector(x3.a_2<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(CommonWebViewActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.activity = activityProvider.get();
  }

  public static a3.a_2<CommonWebViewActivity> create(
      x3.a_2<Activity> activityProvider) {
    return new CommonWebViewActivity_MembersInjector(activityProvider);
  }
}

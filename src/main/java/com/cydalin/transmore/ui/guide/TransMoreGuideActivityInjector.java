package com.cydalin.transmore.ui.guide;

import android.app.Activity;

/**
 * Sets hostActivity from the activity provider and rejects a null instance with
 * NullPointerException.
 */
public final class TransMoreGuideActivityInjector implements a3.a_2<TransMoreGuideActivity> {
  private final x3.a_2<Activity> activityProvider;

  public TransMoreGuideActivityInjector(x3.a_2<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(TransMoreGuideActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection.
    instance.hostActivity = activityProvider.get();
  }

  public static a3.a_2<TransMoreGuideActivity> create(x3.a_2<Activity> activityProvider) {
    return new TransMoreGuideActivityInjector(activityProvider);
  }
}

/*
 * Dagger members injector that fills TransMoreGuideActivity.hostActivity from an Activity
 * provider; create is the static factory for it.
 */
package com.cydalin.transmore.ui.guide;

import android.app.Activity;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TransMoreGuideActivityInjector implements MembersInjector<TransMoreGuideActivity> {
  private final Provider<Activity> activityProvider;

  public TransMoreGuideActivityInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(TransMoreGuideActivity instance) {
    // A null instance is refused with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider on every injection and assigns the package-private field directly.
    instance.hostActivity = activityProvider.get();
  }

  public static MembersInjector<TransMoreGuideActivity> create(Provider<Activity> activityProvider) {
    return new TransMoreGuideActivityInjector(activityProvider);
  }
}

/*
 * Sets the activity field of a DownLoadLinkActivity from an Activity provider when Dagger runs
 * members injection. create wraps the provider in a new injector.
 */
package com.cydalin.transmore.ui.mylink;

import android.app.Activity;

import java.util.Objects;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DownLoadLinkActivityMembersInjector implements MembersInjector<DownLoadLinkActivity> {
  private final Provider<Activity> activityProvider;

  public DownLoadLinkActivityMembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(DownLoadLinkActivity instance) {
    // A null instance throws NullPointerException here, before the provider is asked for anything.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.activity = activityProvider.get();
  }

  public static MembersInjector<DownLoadLinkActivity> create(
      Provider<Activity> activityProvider) {
    return new DownLoadLinkActivityMembersInjector(activityProvider);
  }

}

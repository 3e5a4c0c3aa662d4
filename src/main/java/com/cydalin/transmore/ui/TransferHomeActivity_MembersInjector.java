package com.cydalin.transmore.ui;

import android.app.Activity;

public final class TransferHomeActivity_MembersInjector implements a3.a_2<TransferHomeActivity> {
  private final x3.a_2<Activity> activityProvider;

  public TransferHomeActivity_MembersInjector(x3.a_2<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(TransferHomeActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.activity = activityProvider.get();
  }

  public static a3.a_2<TransferHomeActivity> create(
      x3.a_2<Activity> activityProvider) {
    return new TransferHomeActivity_MembersInjector(activityProvider);
  }
}

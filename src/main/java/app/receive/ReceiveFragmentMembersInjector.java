package app.receive;

import android.app.Activity;

import java.util.Objects;

import base.InjectionHelper;

/**
 * Supplies the activity provider to a ReceiveFragment through InjectionHelper.
 */
public final class ReceiveFragmentMembersInjector implements a3.a_2<ReceiveFragment> {
  private final x3.a_2<Activity> activityProvider;

  public ReceiveFragmentMembersInjector(x3.a_2<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(ReceiveFragment instance) {
    // A null instance fails at once with this message.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    InjectionHelper.inject(instance, activityProvider);
  }

  public static a3.a_2<ReceiveFragment> create(x3.a_2<Activity> activityProvider) {
    return new ReceiveFragmentMembersInjector(activityProvider);
  }
}

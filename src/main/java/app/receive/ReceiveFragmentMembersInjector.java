/*
 * Injects the host Activity into a ReceiveFragment through a Dagger MembersInjector. create builds
 * one around an Activity provider, and injectMembers rejects a null fragment before passing the
 * fragment and provider to InjectionHelper.
 */
package app.receive;

import android.app.Activity;

import dagger.MembersInjector;
import javax.inject.Provider;

import java.util.Objects;

import app.base.InjectionHelper;

public final class ReceiveFragmentMembersInjector implements MembersInjector<ReceiveFragment> {
  private final Provider<Activity> activityProvider;

  public ReceiveFragmentMembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(ReceiveFragment instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    InjectionHelper.injectActivity(instance, activityProvider);
  }

  public static MembersInjector<ReceiveFragment> create(Provider<Activity> activityProvider) {
    return new ReceiveFragmentMembersInjector(activityProvider);
  }
}

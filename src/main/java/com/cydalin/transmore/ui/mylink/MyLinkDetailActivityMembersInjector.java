/*
 * Injects the adapter and activity fields of a MyLinkDetailActivity from their Dagger providers.
 * create builds the injector from the two providers.
 */
package com.cydalin.transmore.ui.mylink;

import android.app.Activity;

import com.cydalin.transmore.ui.adapter.LinkDetailListAdapter;

import java.util.Objects;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MyLinkDetailActivityMembersInjector implements MembersInjector<MyLinkDetailActivity> {
  private final Provider<LinkDetailListAdapter> adapterProvider;

  private final Provider<Activity> activityProvider;

  public MyLinkDetailActivityMembersInjector(Provider<LinkDetailListAdapter> adapterProvider,
      Provider<Activity> activityProvider) {
    this.adapterProvider = adapterProvider;
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(MyLinkDetailActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // The adapter must be in place before the activity sets up its list, where setSearchKey and
    // setAdapter use it. The activity field serves as the screen's context.
    instance.adapter = adapterProvider.get();
    instance.activity = activityProvider.get();
  }

  public static MembersInjector<MyLinkDetailActivity> create(
      Provider<LinkDetailListAdapter> adapterProvider, Provider<Activity> activityProvider) {
    return new MyLinkDetailActivityMembersInjector(adapterProvider, activityProvider);
  }
}

/*
 * Injects a MyLinkFragment from two Dagger providers. InjectionHelper.injectActivity is given the
 * activity provider first, and then the presenter and activity fields are set.
 */
package com.cydalin.transmore.ui.mylink;

import android.app.Activity;

import java.util.Objects;

import app.base.InjectionHelper;
import dagger.MembersInjector;
import javax.inject.Provider;
import presenter.TransferPresenter;

public final class MyLinkFragmentMembersInjector implements MembersInjector<MyLinkFragment> {
  private final Provider<Activity> activityProvider;

  private final Provider<TransferPresenter> presenterProvider;

  public MyLinkFragmentMembersInjector(Provider<Activity> activityProvider,
      Provider<TransferPresenter> presenterProvider) {
    this.activityProvider = activityProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(MyLinkFragment instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    InjectionHelper.injectActivity(instance, activityProvider);
    // initViews and lazyLoad call the presenter, so it must be set before they run. The adapter is
    // not set here, since the fragment builds its own.
    instance.presenter = presenterProvider.get();
    instance.activity = activityProvider.get();
  }

  public static MembersInjector<MyLinkFragment> create(Provider<Activity> activityProvider,
      Provider<TransferPresenter> presenterProvider) {
    return new MyLinkFragmentMembersInjector(activityProvider, presenterProvider);
  }

}

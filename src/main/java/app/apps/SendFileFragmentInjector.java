/*
 * Dagger members injector for SendFileFragment. injectMembers rejects a null fragment, lets
 * InjectionHelper inject from the activity provider, and then sets the fragment's package-private
 * activity field from the same provider; create builds one for a given provider.
 */
package app.apps;

import android.app.Activity;

import java.util.Objects;

import app.base.InjectionHelper;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SendFileFragmentInjector implements MembersInjector<SendFileFragment>{
  private final Provider<Activity> activityProvider;

  public SendFileFragmentInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(SendFileFragment instance) {
      Objects.requireNonNull(instance, "Cannot inject members into a null reference");
      InjectionHelper.injectActivity(instance, activityProvider);
      // This is a second get() on the provider; whether it returns the same Activity as the call
      // inside InjectionHelper depends on the provider.
      instance.activity = activityProvider.get();
  }

  public static MembersInjector<SendFileFragment> create(Provider<Activity> activityProvider) {
    return new SendFileFragmentInjector(activityProvider);
  }
}

/*
 * Injects TaskListFragment's dependencies for Dagger. It rejects a null fragment with a
 * NullPointerException, then hands the fragment and the Activity provider to
 * InjectionHelper.injectActivity. create is a static factory that gives the same result as the
 * constructor.
 */
package app.tasks;

import android.app.Activity;

import java.util.Objects;

import javax.inject.Provider;

import app.base.InjectionHelper;
import dagger.MembersInjector;

public final class TaskListFragmentMembersInjector implements MembersInjector<TaskListFragment> {
  private final Provider<Activity> activityProvider;

  public TaskListFragmentMembersInjector (Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(TaskListFragment instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    InjectionHelper.injectActivity(instance, activityProvider);
  }

  public static MembersInjector<TaskListFragment> create(Provider<Activity> activityProvider) {
    return new TaskListFragmentMembersInjector(activityProvider);
  }
}

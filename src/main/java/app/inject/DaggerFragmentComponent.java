/*
 * Implements FragmentInjector the same way the activity component serves activities. The Builder
 * needs a FragmentModule and a ContextProvider, build() throws IllegalStateException if either is
 * missing, and initialize creates one MembersInjector per fragment type. The module's Context and
 * Activity are wrapped in DoubleCheck, so each is one instance per component. The Activity goes to
 * all six injectors, and the module Context feeds the TransferPresenter factory used for
 * MyLinkFragment. The inject overloads forward to the named methods.
 */
package app.inject;

import android.app.Activity;
import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import com.cydalin.transmore.ui.guide.GuideFragment;
import com.cydalin.transmore.ui.mylink.MyLinkFragment;
import com.cydalin.transmore.ui.mylink.MyLinkFragmentMembersInjector;

import app.apps.SendFileFragment;
import app.apps.SendFileFragmentInjector;
import app.guide.GuideFragmentMembersInjector;
import app.module.FragmentModule;
import app.module.FragmentModuleActivityFactory;
import app.module.FragmentModuleContextFactory;
import presenter.TransferPresenter;
import presenter.TransferPresenter_Factory;
import app.receive.ReceiveFragment;
import app.receive.ReceiveFragmentMembersInjector;
import app.tasks.TaskListFragment;
import app.tasks.TaskListFragmentMembersInjector;
import app.ui.settings.SettingsFragment;
import app.ui.settings.SettingsFragment_MembersInjector;

public final class DaggerFragmentComponent implements FragmentInjector {
  /**
   * Module Context, resolved once per component; TransferPresenter_Factory is built from this
   * provider, not from contextFromComponent.
   */
  private Provider<Context> contextProvider;

  /**
   * The parent ContextProvider's Context, fetched anew on every get() and checked for null.
   */
  private Provider<Context> contextFromComponent;

  /**
   * One Activity per component, shared by every fragment injector created in initialize.
   */
  private Provider<Activity> activityProvider;

  private MembersInjector<TaskListFragment> taskListFragmentMembersInjector;

  /**
   * A plain Factory without DoubleCheck, so this component caches no TransferPresenter between
   * get() calls.
   */
  private Provider<TransferPresenter> transferPresenterProvider;

  private MembersInjector<MyLinkFragment> myLinkFragmentMembersInjector;

  private MembersInjector<SendFileFragment> sendFileFragmentMembersInjector;

  private MembersInjector<ReceiveFragment> receiveFragmentMembersInjector;

  private MembersInjector<GuideFragment> guideFragmentMembersInjector;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  private DaggerFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * activityProvider must be assigned before the six injector create calls, since each receives
   * the field's value at that moment.
   */
  private void initialize(final Builder builder) {
    this.contextProvider = DoubleCheck.provider(FragmentModuleContextFactory.create(builder.module));
    this.contextFromComponent =
        new Factory<Context>() {
          // Captured at initialize time; a later setContextComponent on the Builder does not
          // change it.
          private final ContextProvider contextComponent = builder.contextComponent;

          @Override
          public Context get() {
            return Preconditions.checkNotNull(
                contextComponent.getContext(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.activityProvider = DoubleCheck.provider(FragmentModuleActivityFactory.create(builder.module));
    this.taskListFragmentMembersInjector =
        TaskListFragmentMembersInjector.create(this.activityProvider);
    // This field supplies MyLinkFragment's TransferPresenter (the fragment makes its own list
    // adapter). It must be set before
    // myLinkFragmentMembersInjector, which takes it.
    this.transferPresenterProvider =
        TransferPresenter_Factory.create(this.contextProvider);
    // Arguments follow the create signature: activity provider, then presenter provider.
    this.myLinkFragmentMembersInjector =
        MyLinkFragmentMembersInjector.create(this.activityProvider, this.transferPresenterProvider);
    this.sendFileFragmentMembersInjector =
        SendFileFragmentInjector.create(this.activityProvider);
    this.receiveFragmentMembersInjector =
        ReceiveFragmentMembersInjector.create(this.activityProvider);
    this.guideFragmentMembersInjector = GuideFragmentMembersInjector.create(activityProvider);
    this.settingsFragmentMembersInjector = SettingsFragment_MembersInjector.create(activityProvider);
  }

  /**
   * Each named method hands the fragment to the injector stored for its type; all six were set in
   * the constructor.
   */
  @Override
  public void injectGuideFragment(GuideFragment fragment) {
    guideFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMyLinkFragment(MyLinkFragment fragment) {
    myLinkFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectSendFileFragment(SendFileFragment fragment) {
    sendFileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectReceiveFragment(ReceiveFragment fragment) {
    receiveFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectSettingsFragment(SettingsFragment fragment) {
    settingsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectTaskListFragment(TaskListFragment fragment) {
    taskListFragmentMembersInjector.injectMembers(fragment);
  }

  /**
   * Overloads only forward to the named methods, so changes to a fragment's injection belong
   * there.
   */
  @Override
  public void inject(TaskListFragment fragment) {
    injectTaskListFragment(fragment);
  }

  @Override
  public void inject(SendFileFragment fragment) {
    injectSendFileFragment(fragment);
  }

  @Override
  public void inject(ReceiveFragment fragment) {
    injectReceiveFragment(fragment);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }

  @Override
  public void inject(MyLinkFragment fragment) {
    injectMyLinkFragment(fragment);
  }

  @Override
  public void inject(GuideFragment fragment) {
    injectGuideFragment(fragment);
  }

  public static final class Builder {
    private FragmentModule module;

    private ContextProvider contextComponent;

    private Builder() {}

    /**
     * Each build creates a separate component with its own cached Context and Activity; the module
     * check runs before the ContextProvider check.
     */
    public FragmentInjector build() {
      if (module == null) {
        throw new IllegalStateException(
            FragmentModule.class.getCanonicalName() + " must be set");
      }
      if (contextComponent == null) {
        throw new IllegalStateException(
            ContextProvider.class.getCanonicalName() + " must be set");
      }
      return new DaggerFragmentComponent(this);
    }

    public Builder setModule(FragmentModule module) {
      // Null is rejected here, at set time, rather than in build().
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setContextComponent(ContextProvider contextComponent) {
      this.contextComponent = Preconditions.checkNotNull(contextComponent);
      return this;
    }
  }
}

package app.inject;

import android.app.Activity;
import android.content.Context;

import com.cydalin.transmore.ui.guide.GuideFragment;
import com.cydalin.transmore.ui.mylink.MyLinkFragment;
import com.cydalin.transmore.ui.mylink.MyLinkFragmentMembersInjector;

import app.apps.SendFileFragment;
import app.apps.SendFileFragmentInjector;
import app.common.AdapterMembersInjector;
import app.guide.GuideFragmentMembersInjector;
import app.module.FragmentModule;
import app.module.FragmentModuleActivityFactory;
import app.module.FragmentModuleContextFactory;
import app.mylink.MyLinkListAdapter;
import app.mylink.MyLinkListAdapter_Factory;
import app.receive.ReceiveFragment;
import app.receive.ReceiveFragmentMembersInjector;
import app.tasks.TaskListFragment;
import app.tasks.TaskListFragmentMembersInjector;
import app.ui.settings.SettingsFragment;
import app.ui.settings.SettingsFragment_MembersInjector;

/**
 * Fragment counterpart of the activity component. Per-fragment injectors are built once at
 * construction from a FragmentModule and a ContextProvider, then reused for every inject call.
 */
public final class DaggerFragmentComponent implements FragmentInjector {
  private x3.a_2<Context> contextProvider;

  private x3.a_2<Context> contextFromComponent;

  private x3.a_2<Activity> activityProvider;

  private a3.a_2<TaskListFragment> taskListFragmentMembersInjector;

  private x3.a_2<MyLinkListAdapter> contextProvider2;

  private a3.a_2<MyLinkFragment> myLinkFragmentMembersInjector;

  private a3.a_2<SendFileFragment> sendFileFragmentMembersInjector;

  private a3.a_2<ReceiveFragment> receiveFragmentMembersInjector;

  private a3.a_2<GuideFragment> guideFragmentMembersInjector;

  private a3.a_2<SettingsFragment> settingsFragmentMembersInjector;

  private DaggerFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.contextProvider = b3.a_2.a(FragmentModuleContextFactory.create(builder.module));
    // Captures builder.contextComponent at construction and asks it for a context on each get(). A
    // null context is rejected with the message below.
    this.contextFromComponent =
        new b3.b_2<Context>() {
          private final ContextProvider contextComponent = builder.contextComponent;

          @Override
          public Context get() {
            return b3.d_2.b(
                contextComponent.getContext(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Assigned before every fragment injector below, since each create call receives the field's
    // current value.
    this.activityProvider = b3.a_2.a(FragmentModuleActivityFactory.create(builder.module));
    this.taskListFragmentMembersInjector =
        TaskListFragmentMembersInjector.create(this.activityProvider);
    // This field supplies MyLinkListAdapter instances despite its name. It must be set before
    // myLinkFragmentMembersInjector, which takes it.
    this.contextProvider2 =
        MyLinkListAdapter_Factory.create(
            AdapterMembersInjector.create());
    this.myLinkFragmentMembersInjector =
        MyLinkFragmentMembersInjector.create(this.activityProvider, this.contextProvider2);
    this.sendFileFragmentMembersInjector =
        SendFileFragmentInjector.create(this.activityProvider);
    this.receiveFragmentMembersInjector =
        ReceiveFragmentMembersInjector.create(this.activityProvider);
    this.guideFragmentMembersInjector = GuideFragmentMembersInjector.create(activityProvider);
    this.settingsFragmentMembersInjector = SettingsFragment_MembersInjector.create(activityProvider);
  }

  @Override
  public void injectGuideFragment(GuideFragment fragment) {
    guideFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMyLinkFragment(MyLinkFragment fragment) {
    myLinkFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectInfoFragment(SendFileFragment fragment) {
    sendFileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectDetailFragment(ReceiveFragment fragment) {
    receiveFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectDataFragment(SettingsFragment fragment) {
    settingsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectItem(TaskListFragment fragment) {
    taskListFragmentMembersInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private FragmentModule module;

    private ContextProvider contextComponent;

    private Builder() {}

    /**
     * Both the module and the context provider are required. Each missing one raises
     * IllegalStateException naming its type.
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
      this.module = b3.d_2.a(module);
      return this;
    }

    public Builder setContextComponent(ContextProvider contextComponent) {
      this.contextComponent = b3.d_2.a(contextComponent);
      return this;
    }
  }
}

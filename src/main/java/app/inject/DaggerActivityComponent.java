/*
 * Implements ActivityInjector by building one MembersInjector per activity type up front and
 * routing each activity to its injector. The Builder must receive an AppModule and a
 * ContextProvider, and build() throws IllegalStateException if either is missing. The constructor
 * runs initialize once, wrapping the module's Context and Activity factories in DoubleCheck so
 * that each resolves to a single instance for the life of this component. The Activity provider is
 * passed to every stored injector. Each inject overload forwards to its named injectX method,
 * which uses the stored injector or, for six types, MembersInjectors.noOp().
 */
package app.inject;

import android.app.Activity;
import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import com.cydalin.transmore.ui.CommonWebViewActivity;
import com.cydalin.transmore.ui.CommonWebViewActivity_MembersInjector;
import com.cydalin.transmore.ui.SplashActivity;
import com.cydalin.transmore.ui.SplashActivity_MembersInjector;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.TransferHomeActivity_MembersInjector;
import com.cydalin.transmore.ui.adapter.LinkDetailListAdapter;
import com.cydalin.transmore.ui.guide.TransMoreGuideActivity;
import com.cydalin.transmore.ui.guide.TransMoreGuideActivityInjector;
import com.cydalin.transmore.ui.history.TransferDetailActivity;
import com.cydalin.transmore.ui.history.TransferHistoryActivity;
import com.cydalin.transmore.ui.mylink.DownLoadLinkActivity;
import com.cydalin.transmore.ui.mylink.DownLoadLinkActivityMembersInjector;
import com.cydalin.transmore.ui.mylink.MyLinkDetailActivity;
import com.cydalin.transmore.ui.mylink.MyLinkDetailActivityMembersInjector;
import com.cydalin.transmore.ui.receive.DownloadFileActivity;
import com.cydalin.transmore.ui.record.TaskDetailActivity;
import com.cydalin.transmore.ui.send.FileUploadActivity;
import com.cydalin.transmore.ui.send.TransferSendFileActivity;
import com.cydalin.transmore.ui.user.AboutActivity;
import com.cydalin.transmore.ui.user.AboutActivityMembersInjector;
import com.cydalin.transmore.ui.user.DrFoneLoginActivity;
import com.cydalin.transmore.ui.user.DrFoneLoginActivityMembersInjector;
import com.cydalin.transmore.ui.user.FeedBackActivity;
import com.cydalin.transmore.ui.user.FeedBackActivityMembersInjector;
import com.cydalin.transmore.ui.user.ForgotPwdActivity;
import com.cydalin.transmore.ui.user.ForgotPwdActivityMembersInjector;
import com.cydalin.transmore.ui.user.PersonalActivity;
import com.cydalin.transmore.ui.user.PersonalActivityMembersInjector;
import com.cydalin.transmore.ui.user.SignUpActivity;
import com.cydalin.transmore.ui.user.SignUpActivityMembersInjector;
import com.cydalin.transmore.ui.user.UserAvatarActivity;
import com.cydalin.transmore.ui.user.UserAvatarActivityMembersInjector;
import com.cydalin.transmore.ui.user.VipActivity;
import com.cydalin.transmore.ui.user.VipActivityMembersInjector;

import app.adapter.LinkDetailListAdapter_Factory;
import app.module.AppModule;
import app.module.AppModuleActivityFactory;
import app.module.AppModuleContextFactory;

public final class DaggerActivityComponent implements ActivityInjector {
  /**
   * Module-supplied Context, produced by AppModuleContextFactory on the first get() and then
   * reused for this component.
   */
  private Provider<Context> contextProvider;

  /**
   * Context read from the parent ContextProvider on every get(). Unlike contextProvider it is
   * never cached here, so it reflects whatever that provider returns at call time.
   */
  private Provider<Context> contextFromComponent;

  /**
   * Single Activity for this component; all fourteen stored injectors are created with this same
   * provider, so each sees the instance the module's factory returned first.
   */
  private Provider<Activity> activityProvider;

  private MembersInjector<TransferHomeActivity> transferHomeActivityMembersInjector;

  /**
   * Adapter source for MyLinkDetailActivity's injector; it is a plain Factory, not wrapped in
   * DoubleCheck, so nothing in this class caches the adapter between get() calls.
   */
  private Provider<LinkDetailListAdapter> linkDetailListAdapterProvider;

  private MembersInjector<MyLinkDetailActivity> myLinkDetailActivityMembersInjector;

  private MembersInjector<DrFoneLoginActivity> drFoneLoginActivityMembersInjector;

  private MembersInjector<SignUpActivity> signUpActivityMembersInjector;

  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  private MembersInjector<ForgotPwdActivity> forgotPwdActivityMembersInjector;

  private MembersInjector<PersonalActivity> personalActivityMembersInjector;

  private MembersInjector<VipActivity> vipActivityMembersInjector;

  private MembersInjector<FeedBackActivity> feedBackActivityMembersInjector;

  private MembersInjector<AboutActivity> aboutActivityMembersInjector;

  private MembersInjector<DownLoadLinkActivity> downLoadLinkActivityMembersInjector;

  private MembersInjector<UserAvatarActivity> userAvatarActivityMembersInjector;

  private MembersInjector<CommonWebViewActivity> commonWebViewActivityMembersInjector;

  private MembersInjector<TransMoreGuideActivity>
      transMoreGuideActivityMembersInjector;

  /**
   * Private so that only Builder.build(), after its null checks, can create a component; every
   * field is assigned here through initialize and never reassigned afterwards.
   */
  private DaggerActivityComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Each call returns a fresh Builder with no module or ContextProvider set.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. activityProvider and linkDetailListAdapterProvider are assigned before the
   * create calls that take them, because those calls receive the field's current value, which
   * would still be null if the lines were swapped.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck defers the module call to the first get() and returns that same Context
    // afterwards.
    this.contextProvider = DoubleCheck.provider(AppModuleContextFactory.create(builder.module));
    this.contextFromComponent =
        new Factory<Context>() {
          // The builder's ContextProvider is copied when initialize runs, so calling
          // setContextComponent on the same Builder after build() does not affect this component.
          private final ContextProvider contextComponent = builder.contextComponent;

          @Override
          public Context get() {
            // A null Context from the parent fails here with this message instead of being handed
            // on.
            return Preconditions.checkNotNull(
                contextComponent.getContext(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.activityProvider = DoubleCheck.provider(AppModuleActivityFactory.create(builder.module));
    this.transferHomeActivityMembersInjector =
        TransferHomeActivity_MembersInjector.create(this.activityProvider);
    // The adapter factory is given MembersInjectors.noOp() as its members injector, so this
    // component fills no fields of a built adapter.
    this.linkDetailListAdapterProvider =
        LinkDetailListAdapter_Factory.create(
            MembersInjectors.noOp());
    // Arguments follow the create signature: adapter provider first, activity provider second.
    this.myLinkDetailActivityMembersInjector =
        MyLinkDetailActivityMembersInjector.create(
            this.linkDetailListAdapterProvider, this.activityProvider);
    this.drFoneLoginActivityMembersInjector =
        DrFoneLoginActivityMembersInjector.create(this.activityProvider);
    this.signUpActivityMembersInjector =
        SignUpActivityMembersInjector.create(this.activityProvider);
    this.splashActivityMembersInjector =
        SplashActivity_MembersInjector.create(this.activityProvider);
    this.forgotPwdActivityMembersInjector =
        ForgotPwdActivityMembersInjector.create(this.activityProvider);
    this.personalActivityMembersInjector =
        PersonalActivityMembersInjector.create(this.activityProvider);
    this.vipActivityMembersInjector = VipActivityMembersInjector.create(this.activityProvider);
    this.feedBackActivityMembersInjector =
        FeedBackActivityMembersInjector.create(this.activityProvider);
    this.aboutActivityMembersInjector = AboutActivityMembersInjector.create(this.activityProvider);
    this.downLoadLinkActivityMembersInjector =
        DownLoadLinkActivityMembersInjector.create(this.activityProvider);
    this.userAvatarActivityMembersInjector =
        UserAvatarActivityMembersInjector.create(this.activityProvider);
    this.commonWebViewActivityMembersInjector =
        CommonWebViewActivity_MembersInjector.create(this.activityProvider);
    this.transMoreGuideActivityMembersInjector =
        TransMoreGuideActivityInjector.create(activityProvider);
  }

  /**
   * Each injectX below with a stored injector delegates to it; since the constructor set every
   * field, none of these calls meets a null injector.
   */
  @Override
  public void injectDrFoneLogin(DrFoneLoginActivity activity) {
    drFoneLoginActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectTransMoreGuide(TransMoreGuideActivity activity) {
    transMoreGuideActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectSignUp(SignUpActivity activity) {
    signUpActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectDownLoadLink(DownLoadLinkActivity activity) {
    downLoadLinkActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectSplash(SplashActivity activity) {
    splashActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectTransferHistory(TransferHistoryActivity activity) {
    // TransferHistory, TransferDetail, TransferSendFile, FileUpload, DownloadFile and TaskDetail
    // keep no injector field. Each call goes through MembersInjectors.noOp() afresh.
    MembersInjectors.noOp().injectMembers(activity);
  }

  @Override
  public void injectCommonWebView(CommonWebViewActivity activity) {
    commonWebViewActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectVip(VipActivity activity) {
    vipActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMyLinkDetail(MyLinkDetailActivity activity) {
    myLinkDetailActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectPersonal(PersonalActivity activity) {
    personalActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectTransferDetail(TransferDetailActivity activity) {
    MembersInjectors.noOp().injectMembers(activity);
  }

  @Override
  public void injectTransferSendFile(TransferSendFileActivity activity) {
    MembersInjectors.noOp().injectMembers(activity);
  }

  @Override
  public void injectUserAvatar(UserAvatarActivity activity) {
    userAvatarActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectFileUpload(FileUploadActivity activity) {
    MembersInjectors.noOp().injectMembers(activity);
  }

  @Override
  public void injectFeedBack(FeedBackActivity activity) {
    feedBackActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectTransferHome(TransferHomeActivity activity) {
    transferHomeActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectAbout(AboutActivity activity) {
    aboutActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectForgotPwd(ForgotPwdActivity activity) {
    forgotPwdActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectDownloadFile(DownloadFileActivity activity) {
    MembersInjectors.noOp().injectMembers(activity);
  }

  @Override
  public void injectTaskDetail(TaskDetailActivity activity) {
    MembersInjectors.noOp().injectMembers(activity);
  }

  /**
   * Each inject overload only forwards to the matching injectX, so both entry points give the same
   * result and changing a type's injection means editing just its injectX.
   */
  @Override
  public void inject(SplashActivity activity) {
    injectSplash(activity);
  }

  @Override
  public void inject(TransMoreGuideActivity activity) {
    injectTransMoreGuide(activity);
  }

  @Override
  public void inject(TransferHomeActivity activity) {
    injectTransferHome(activity);
  }

  @Override
  public void inject(TransferSendFileActivity activity) {
    injectTransferSendFile(activity);
  }

  @Override
  public void inject(TransferDetailActivity activity) {
    injectTransferDetail(activity);
  }

  @Override
  public void inject(TransferHistoryActivity activity) {
    injectTransferHistory(activity);
  }

  @Override
  public void inject(FileUploadActivity activity) {
    injectFileUpload(activity);
  }

  @Override
  public void inject(DownLoadLinkActivity activity) {
    injectDownLoadLink(activity);
  }

  @Override
  public void inject(MyLinkDetailActivity activity) {
    injectMyLinkDetail(activity);
  }

  @Override
  public void inject(DrFoneLoginActivity activity) {
    injectDrFoneLogin(activity);
  }

  @Override
  public void inject(SignUpActivity activity) {
    injectSignUp(activity);
  }

  @Override
  public void inject(ForgotPwdActivity activity) {
    injectForgotPwd(activity);
  }

  @Override
  public void inject(FeedBackActivity activity) {
    injectFeedBack(activity);
  }

  @Override
  public void inject(VipActivity activity) {
    injectVip(activity);
  }

  @Override
  public void inject(PersonalActivity activity) {
    injectPersonal(activity);
  }

  @Override
  public void inject(UserAvatarActivity activity) {
    injectUserAvatar(activity);
  }

  @Override
  public void inject(AboutActivity activity) {
    injectAbout(activity);
  }

  @Override
  public void inject(CommonWebViewActivity activity) {
    injectCommonWebView(activity);
  }

  @Override
  public void inject(DownloadFileActivity activity) {
    injectDownloadFile(activity);
  }

  @Override
  public void inject(TaskDetailActivity activity) {
    injectTaskDetail(activity);
  }

  /**
   * Setters may be called in any order and more than once; the last value passed to each wins.
   */
  public static final class Builder {
    private AppModule module;

    private ContextProvider contextComponent;

    private Builder() {}

    /**
     * Every call makes a new component with new DoubleCheck providers, so two components built
     * from one Builder share no cached Context or Activity.
     */
    public ActivityInjector build() {
      // The module is checked first, so when neither value is set the message names AppModule.
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (contextComponent == null) {
        throw new IllegalStateException(
            ContextProvider.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    public Builder setModule(AppModule module) {
      // checkNotNull makes a null module fail here, at set time, rather than later in build().
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setContextComponent(ContextProvider contextComponent) {
      // Same null check as setModule; a null ContextProvider never reaches build().
      this.contextComponent = Preconditions.checkNotNull(contextComponent);
      return this;
    }
  }
}

/*
 * Declares how activities receive their injected members: twenty activity types, each with a named
 * injectX method and a matching inject overload. DaggerActivityComponent implements it. It sends
 * each overload to its named method, and each named method to a MembersInjector built for that
 * type, or to a no-op injector for six types. Both forms take the activity itself and return
 * nothing, so any effect lands on the activity's own fields.
 */
package app.inject;

import com.cydalin.transmore.ui.CommonWebViewActivity;
import com.cydalin.transmore.ui.SplashActivity;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.guide.TransMoreGuideActivity;
import com.cydalin.transmore.ui.history.TransferDetailActivity;
import com.cydalin.transmore.ui.history.TransferHistoryActivity;
import com.cydalin.transmore.ui.mylink.DownLoadLinkActivity;
import com.cydalin.transmore.ui.mylink.MyLinkDetailActivity;
import com.cydalin.transmore.ui.receive.DownloadFileActivity;
import com.cydalin.transmore.ui.record.TaskDetailActivity;
import com.cydalin.transmore.ui.send.FileUploadActivity;
import com.cydalin.transmore.ui.send.TransferSendFileActivity;
import com.cydalin.transmore.ui.user.AboutActivity;
import com.cydalin.transmore.ui.user.DrFoneLoginActivity;
import com.cydalin.transmore.ui.user.FeedBackActivity;
import com.cydalin.transmore.ui.user.ForgotPwdActivity;
import com.cydalin.transmore.ui.user.PersonalActivity;
import com.cydalin.transmore.ui.user.SignUpActivity;
import com.cydalin.transmore.ui.user.UserAvatarActivity;
import com.cydalin.transmore.ui.user.VipActivity;

public interface ActivityInjector {
    /**
     * Callers get this interface from DaggerActivityComponent.Builder.build(), which throws unless
     * both an AppModule and a ContextProvider were set.
     */
    void injectSplash(SplashActivity activity);
    void injectTransMoreGuide(TransMoreGuideActivity activity);
    void injectTransferHome(TransferHomeActivity activity);
    /**
     * In DaggerActivityComponent this type, TransferDetail, TransferHistory, FileUpload,
     * DownloadFile and TaskDetail go to MembersInjectors.noOp() rather than to a stored injector.
     */
    void injectTransferSendFile(TransferSendFileActivity activity);
    void injectTransferDetail(TransferDetailActivity activity);
    void injectTransferHistory(TransferHistoryActivity activity);
    void injectFileUpload(FileUploadActivity activity);
    void injectDownLoadLink(DownLoadLinkActivity activity);
    /**
     * Of all these types, only MyLinkDetail's injector is given a LinkDetailListAdapter provider
     * in addition to the Activity provider.
     */
    void injectMyLinkDetail(MyLinkDetailActivity activity);
    // 登录
    void injectDrFoneLogin(DrFoneLoginActivity activity);
    // 注册
    void injectSignUp(SignUpActivity activity);
    // 忘记密码
    void injectForgotPwd(ForgotPwdActivity activity);
    // 反馈
    void injectFeedBack(FeedBackActivity activity);
    // VIP
    void injectVip(VipActivity activity);
    // 个人信息
    void injectPersonal(PersonalActivity activity);
    // 设置头像
    void injectUserAvatar(UserAvatarActivity activity);
    //关于
    void injectAbout(AboutActivity activity);
    // WebView
    void injectCommonWebView(CommonWebViewActivity activity);
    // 下载文件
    void injectDownloadFile(DownloadFileActivity activity);
    // 任务详情页面
    void injectTaskDetail(TaskDetailActivity activity);

    // inject(this) from each activity's initInjector() reaches the method above for its type.
    void inject(SplashActivity activity);
    /**
     * The overload is chosen at compile time from the argument's declared type, so an activity
     * held as one of the listed types is injected as that type.
     */
    void inject(TransMoreGuideActivity activity);
    void inject(TransferHomeActivity activity);
    void inject(TransferSendFileActivity activity);
    void inject(TransferDetailActivity activity);
    void inject(TransferHistoryActivity activity);
    void inject(FileUploadActivity activity);
    void inject(DownLoadLinkActivity activity);
    void inject(MyLinkDetailActivity activity);
    void inject(DrFoneLoginActivity activity);
    void inject(SignUpActivity activity);
    void inject(ForgotPwdActivity activity);
    void inject(FeedBackActivity activity);
    void inject(VipActivity activity);
    void inject(PersonalActivity activity);
    void inject(UserAvatarActivity activity);
    void inject(AboutActivity activity);
    void inject(CommonWebViewActivity activity);
    void inject(DownloadFileActivity activity);
    void inject(TaskDetailActivity activity);
}

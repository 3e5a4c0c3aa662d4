/*
 * Shows the user's transfer links as rows and handles the actions on each row. onBindViewHolder
 * fills the texts from a MyLinkInfo and starts a background download of the row's thumbnail when
 * it is not yet on disk. It also attaches listeners for the more menu (share, delete, rename), for
 * copying the link and for opening the detail screen. The activity field is shared by the
 * cached-user lookup and the more menu, so setActivity has to run before rows are bound.
 */
package com.cydalin.transmore.ui.adapter;

import app.format.OssHelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.MyLinkInfo;
import com.cydalin.transmore.logic.bean.UserInfoBean;
import com.cydalin.transmore.ui.mylink.MyLinkDetailActivity;
import com.cydalin.transmore.ui.user.VipActivity;

import app.account.AccountManager;

import io.reactivex.disposables.Disposable;

import recycler.BaseRecyclerAdapter;

import app.format.FileUtils;

import app.format.PathUtils;
import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.SchedulerUtils;
import app.util.AppHelper;
import app.util.DialogManager;

import callback.ResultCallback;

import org.greenrobot.eventbus.EventBus;

import app.format.Logger;

public class MyLinkListAdapter extends BaseRecyclerAdapter<MyLinkInfo> {
    /**
     * Host for the more-menu dialog and context for AccountManager; while isActivityRunning
     * rejects it, the more button does nothing.
     */
    private Activity activity;

    @Override
    public int getItemViewType(int position) {
        // There is only one row type, so each holder built by onCreateViewHolder is an
        // ItemViewHolder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.item_my_link);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        bindItemClick(viewHolder);
        return viewHolder;
    }

    private void bindItemClick(final RecyclerView.ViewHolder holder) {

        // Only holders created after an item click listener is set get the whole-row click;
        // getLayoutPosition is read when the row is tapped, so it matches the holder's current
        // position.
        if (itemClickListener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    itemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            // info is captured by every listener below; each bind replaces those listeners, so a
            // recycled row acts on the item it now shows.
            MyLinkInfo info = items.get(position);
            ((ItemViewHolder) holder).mTvLinkTitle.setText(TextUtils.isEmpty(info.getUpload_client_name()) ? "" : info.getUpload_client_name());
            ((ItemViewHolder) holder).mTvLinkContent.setText(TextUtils.isEmpty(info.getLink_name()) ? "my link" : info.getLink_name());
            // A count of "3" gives "(3 files)"; an empty or null count gives an empty suffix,
            // which leaves a trailing space after the size.
            String files_count = TextUtils.isEmpty(info.getFiles_count()) ? "" : "(" + info.getFiles_count() + " files)";
            // getFiles_size must hold a decimal long; a null or non-numeric string makes
            // Long.parseLong throw out of onBindViewHolder.
            String allSize = FileUtils.formatFileSize(Long.parseLong(info.getFiles_size())) + " " + files_count;
            SpannableString ss = new SpannableString(allSize);
            // The size is formatted again so that its length marks where the colored span ends. If
            // formatFileSize returned "1.2 MB" and the count were 3, the text would be "1.2 MB (3
            // files)" and only its first six characters would take cl_link_size.
            String tableSize = FileUtils.formatFileSize(Long.parseLong(info.getFiles_size()));
            ForegroundColorSpan numSpan = new ForegroundColorSpan(ContextCompat.getColor(MyApplication.context, R.color.cl_link_size));
            ss.setSpan(numSpan, 0, tableSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((ItemViewHolder) holder).mTvLinkSize.setText(ss);

            // The thumbnail is stored under the thumb directory path with the link id appended, so
            // each link maps to one local file name.
            String filePath = PathUtils.getThumbPath(0L) + info.getId();
            // When the file is already there, only a log line is written and no download starts.
            if (FileUtils.fileExists(filePath)) {
                Logger.e("picTest", "FileExist:filePath-- " + filePath + "--linkId--" + info.getId() + "--linkName--" + (TextUtils.isEmpty(info.getLink_name()) ? "my link" : info.getLink_name()));
            } else {
                // The download runs inside subscribe, with threads chosen by
                // SchedulerUtils.ioToMainTransformer. The object key is the prefix, a slash, the
                // id and "_thumb", so prefix "p" and id 42 give "p/42_thumb", which is written to
                // filePath. One value is emitted: filePath on success or an empty string on
                // failure. Each bind while the file is missing starts a new request.
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // 下载视频缩略图到本地
                        boolean isSuccess = OssHelper.downloadObject(MyApplication.getInstance(), info.getObject_prefix() + "/" + info.getId() + "_thumb", filePath, null);
                        if (isSuccess) {
                            emitter.onNext(filePath);
                        } else {
                            emitter.onNext("");
                        }
                    }
                }).compose(SchedulerUtils.ioToMainTransformer()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String path) {
                        // An empty path is the failure signal from subscribe; both outcomes are
                        // only logged.
                        if (!TextUtils.isEmpty(path)) {
                            Logger.e("picTest", "subscribe: hasDownload path--" + path + "--linkId--" + info.getId() + "--linkName--" + (TextUtils.isEmpty(info.getLink_name()) ? "my link" : info.getLink_name()));
                        } else {
                            Logger.e("picTest", "subscribe: File Download Err----linkId--" + info.getId() + "--linkName--" + (TextUtils.isEmpty(info.getLink_name()) ? "my link" : info.getLink_name()) + "--fileType--" + info.getFiles_mark());
                        }

                    }

                    // An exception thrown by downloadObject arrives here and is ignored.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            UserInfoBean infoBean = AccountManager.getInstance(activity).getCachedUserInfo();//判断用户是否是会员
            if (infoBean == null) {
                // With no cached user the row shows as for a free user.
                infoBean = new UserInfoBean();
            }
            int vipStatus;
            if (infoBean.getSubscriber() == 0) {
                vipStatus = 0;
            } else {
                vipStatus = infoBean.getSubscriber();
            }

            String date = AppUtils.formatTimestamp(info.getUploaded_time(), "yyyy/MM/dd");
            ((ItemViewHolder) holder).mTvLinkDate.setText(date);
            ((ItemViewHolder) holder).mTvBuyVip.setVisibility(View.GONE);
            if (info.getExpire_sec() != 0) {
                int exp_sec = info.getExpire_sec();
                // The time is split into whole hours and leftover minutes, and seconds are
                // dropped. For example, 90061 gives 25H 1M in tip_gray, and 7530 gives 2H 5M in
                // cl_exp_red. A negative value such as -100 truncates toward zero to 0H -1M and
                // takes the red branch.
                int expHour = exp_sec / 3600;
                int expMin = (exp_sec - expHour * 3600) / 60;
                // Under 24 hours the text turns red, and the buy button gets a listener that
                // records a BuyModule event and opens VipActivity.
                if (expHour < 24) {
                    ((ItemViewHolder) holder).mTvLinkForm.setTextColor(AppHelper.getContext().getResources().getColor(R.color.cl_exp_red));
                    ((ItemViewHolder) holder).mTvBuyVip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.trackEvent("BuyModule", "Buy_Entrance", "MyLink");
                            Intent intent = new Intent();
                            intent.setClass(v.getContext(), VipActivity.class);
                            v.getContext().startActivity(intent);
                        }
                    });
                } else if (expHour >= 24) {
                    ((ItemViewHolder) holder).mTvLinkForm.setTextColor(AppHelper.getContext().getResources().getColor(R.color.tip_gray));
                }
                ((ItemViewHolder) holder).mTvLinkForm.setText("Valid in " + expHour + "H " + expMin + "M");
            } else {
                ((ItemViewHolder) holder).mTvLinkForm.setText("");
            }

            ((ItemViewHolder) holder).mLlMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The menu is built only while the activity passes isActivityRunning; any
                    // exception while building it is logged and dropped.
                    if (AppUtils.isActivityRunning(activity)) {
                        try {
                            Logger.e("clickMore", "onClick: ");
                            // showCenteredDialog returns the inflated dialog_link_more view, from
                            // which the share, delete and rename options are looked up.
                            View view = DialogManager.getInstance().showCenteredDialog(activity, R.layout.dialog_link_more);
                            TextView mTvShare = view.findViewById(R.id.tv_share);
                            TextView mTvDeleteLink = view.findViewById(R.id.tv_delete_link);
                            TextView mTvRenameLink = view.findViewById(R.id.tv_rename_link);
                            mTvShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Shares the transfer link text, then closes the menu and
                                    // records a ShareLink event.
                                    AppHelper.getInstance().shareText(v.getContext(), info.getTransfer_link(), v.getContext().getResources().getString(R.string.tab_send));
                                    DialogManager.getInstance().cancelDialog();
                                    AppUtils.trackEventProperties("ShareLink", null);
                                }
                            });
                            mTvDeleteLink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This runs on a later click, outside the try above, so a
                                    // context that is not an Activity throws ClassCastException
                                    // uncaught. The confirm dialog reports the choice through
                                    // ResultCallback.
                                    DialogManager.getInstance().showConfirmDialog((Activity) v.getContext(), AppHelper.getString(R.string.delete_link_title), AppHelper.getString(R.string.delete_link_message), AppHelper.getString(R.string.delete_link_cancel), AppHelper.getString(R.string.delete_link_confirm), new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean result) {
                                            // Only a true result deletes; a null Boolean would
                                            // throw on unboxing.
                                            if (result) {
                                                AccountManager.getInstance(v.getContext()).deleteLink(info.getId(), new AccountManager.ResponseCallback() {
                                                    @Override
                                                    public void onResponse(Object response, int type) {
                                                        Logger.e("POSTDEBUG", "mTvDeleteLink--onResponse: " + type + "--id:" + info.getId());
                                                        // A type of 200 counts as success and posts the
                                                        // refresh_link_list string so that listeners reload
                                                        // the list; any other type shows the network error
                                                        // toast.
                                                        if (type == 200) {
                                                            EventBus.getDefault().post("refresh_link_list");
                                                        } else {
                                                            AppHelper.toastOnMainThread(AppHelper.getString(R.string.internet_error));
                                                        }
                                                    }
                                                });
                                                // The menu closes right after deleteLink returns,
                                                // whether or not its callback has run yet.
                                                DialogManager.getInstance().cancelDialog();
                                            }
                                        }

                                        @Override
                                        public void onError(String msg) {

                                        }
                                    });
                                }
                            });
                            mTvRenameLink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogManager.getInstance().showRenameDialog(info.getId(), (Activity) v.getContext());
                                    DialogManager.getInstance().cancelDialog();
                                }
                            });
                        } catch (Exception e) {
                            Logger.e("clickMore", "onClick: Exception--" + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                }
            });

            //item复制链接
            ((ItemViewHolder) holder).mTvLinkContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the underlined link name and tapping the clipboard icon both copy
                    // the transfer link.
                    copyLink(v, info);
                }
            });
            ((ItemViewHolder) holder).mIvClipBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyLink(v, info);
                }
            });
            ((ItemViewHolder) holder).mRlLinkItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens MyLinkDetailActivity with the bound MyLinkInfo under the extra key
                        // link_detail_info; any failure is only printed.
                        DialogManager.getInstance().startActivityWithExtras(v.getContext(), MyLinkDetailActivity.class, "link_detail_info", info);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Puts the transfer link on the system clipboard as plain text labelled "text", then shows the
     * link_copied toast. Any exception, such as a null clipboard service, is printed and the toast
     * is skipped.
     */
    private void copyLink(View v, MyLinkInfo info) {
        try {
            ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("text", info.getTransfer_link());
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
            ToastUtils.showToast(v.getContext(), v.getContext().getResources().getString(R.string.link_copied));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rl_link_item)
        RelativeLayout mRlLinkItem;
        @BindView(R.id.iv_link_icon)
        ImageView mIvLinkIcon;
        @BindView(R.id.tv_link_title)
        TextView mTvLinkTitle;
        @BindView(R.id.tv_link_content)
        TextView mTvLinkContent;
        @BindView(R.id.tv_link_size)
        TextView mTvLinkSize;
        @BindView(R.id.tv_link_form)
        TextView mTvLinkForm;
        @BindView(R.id.ll_more)
        LinearLayout mLlMore;
        @BindView(R.id.iv_more)
        ImageView mIvMore;
        @BindView(R.id.iv_clipboard)
        ImageView mIvClipBoard;
        @BindView(R.id.tv_buyVip)
        TextView mTvBuyVip;
        @BindView(R.id.tv_link_date)
        TextView mTvLinkDate;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // setFlags replaces every paint flag with the underline flag, so anti-aliasing must be
            // switched back on after it; swapping these two lines would lose anti-aliasing.
            mTvLinkContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mTvLinkContent.getPaint().setAntiAlias(true);
        }
    }

    /**
     * Must be called before rows are bound, since binding reads the activity for the cached user
     * and the more menu uses it as the dialog host.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}

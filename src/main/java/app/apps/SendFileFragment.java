/*
 * Hosts the send page: a tab bar over a pager with one list per category, a floating bar that
 * shows what is selected, and a scan controller for receiving. Child lists add their picks to the
 * static taskInfo, and updateFloatView redraws the bar from it. The send buttons call startSend,
 * which checks the size limit, then the file count limit, then the network type, and then either
 * runs CreateLinkTask (type "2") or calls routeToTransfer. Child fragments are cached by pager
 * position in fragments, which the adapter fills; refreshPage, refreshFragments and
 * canChildScrollUp reach the live pages through that map. onCreateView must run before onResume,
 * because updateFloatView uses the views that initViews assigns.
 */
package app.apps;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.transmore.R;
import com.cydalin.transmore.data.SendFileTaskInfo;
import com.cydalin.transmore.logic.bean.ConfigBean;
import com.cydalin.transmore.ui.send.FileUploadActivity;
import com.cydalin.transmore.ui.send.TransferSendFileActivity;
import com.cydalin.transmore.ui.user.VipActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import fragment.BaseFragment;
import dialog.LoadingDialog;
import app.format.FileUtils;
import app.format.Logger;
import app.login.net.AccountApi;
import app.receive.ReceiveController;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.DialogManager;
import app.util.PreferenceHelper;
import app.util.Tracker;

public class SendFileFragment extends BaseFragment implements Refreshable, SelectionListener {
    /**
     * Set in initViews, so it points at the fragment whose view was inflated most recently; being
     * static, it lets other code reach this page.
     */
    public static SendFileFragment instance;
    private static final String tag = "SendFileFragment";
    Activity activity;
    ViewPager viewPager;
    TabLayout tabLayout;
    TabPagerAdapter pagerAdapter;
    /**
     * The one selection shared by the page and its tabs. The clear button replaces it with a new
     * empty object, so readers must fetch the field each time rather than keep an old reference.
     */
    public static SendFileTaskInfo taskInfo = new SendFileTaskInfo();
    private Button sendButton;
    private TextView countText;
    private TextView sizeText;
    private View floatView;
    private ReceiveController scanController;
    private LoadingDialog dialog;
    /**
     * Permission request code that onRequestPermissionsResult matches to send the result to
     * scanController instead of super.
     */
    final int requestCode = 102;
    /**
     * Live child fragments keyed by pager position (0 to 5, in SendCategory order). Both
     * instantiateItem and getItem fill it, so a page restored after recreation is found here too.
     */
    HashMap<Integer, Fragment> fragments = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_send_files;
    }

    @Override
    public void initInjector() {
        fragmentComponent.inject(this);
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onResume() {
        super.onResume();
        updateFloatView();
        refreshPage();
        Tracker.getInstance().trackEvent("TransPage");
    }

    /**
     * Lets the tab on screen catch up (first load, permission) when this page resumes or a tab is
     * picked. The pager has already moved to the picked tab when the tab listener runs.
     */
    public void refreshPage() {
        if (viewPager == null) {
            return;
        }
        // Null until the pager has created that page; instanceof is false for null, so nothing is
        // called in that case.
        Fragment current = fragments.get(viewPager.getCurrentItem());
        // The isResumed check keeps onPageShown from reaching a child whose view is not ready yet.
        if (current instanceof BaseListFragment && current.isResumed()) {
            ((BaseListFragment) current).onPageShown();
        }
    }

    @Override
    public void refreshFragments() {
        // Passes the refresh on to each cached child that is Refreshable. After the selection is
        // cleared, this is how the lists drop their checked state.
        for (Fragment fragment : fragments.values()) {
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).refreshFragments();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired before the dialog exists, but the click handlers only touch dialog when
        // clicked, by which time it has been created below.
        View view = inflater.inflate(getLayoutId(), container, false);

        initViews(view);

        dialog = new LoadingDialog(getContext());

        return view;
    }

    @Override
    public void initViews(View view) {
        instance = this;
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        floatView = view.findViewById(R.id.float_select);
        countText = (TextView) view.findViewById(R.id.tv_count);
        sizeText = (TextView) view.findViewById(R.id.tv_sizes);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        // Type "1" is the direct-transfer path in startSend; type "2", used by the share button in
        // the info dialog, creates a link instead.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().trackWithProperty("SendClick");
                startSend("1");
            }
        });

        view.findViewById(R.id.select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().trackWithProperty("FloatCancel", "source", "Cancel");

                startSend("1");
            }
        });

        // Opens a summary dialog showing the selected count and formatted size. Its buttons close
        // it, send as a link, or clear the selection. An exception while building the dialog is
        // swallowed, so the tap then does nothing.
        view.findViewById(R.id.despatch_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    View view = DialogManager.getInstance().showCenteredDialog(activity, R.layout.dialog_send_info);
                    ((TextView) view.findViewById(R.id.tv_file_count)).setText(String.format("%d ", taskInfo.getFileNumbers()) + getString(R.string.desc_file_tip));
                    ((TextView) view.findViewById(R.id.tv_file_size)).setText(FileUtils.formatFileSize(taskInfo.totalsize));
                    view.findViewById(R.id.cancel_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    });

                    view.findViewById(R.id.share_save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startSend("2");
                            DialogManager.getInstance().cancelDialog();
                        }
                    });

                    view.findViewById(R.id.clear_save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is replaced before the refresh calls, so updateFloatView
                            // sees a count of 0 and hides the bar, and the children refresh
                            // against the new empty selection.
                            taskInfo = new SendFileTaskInfo();
                            updateFloatView();
                            refreshFragments();
                            DialogManager.getInstance().cancelDialog();
                        }
                    });
                } catch (Exception ex) {
                }
            }
        });

        // The controller receives this fragment and the current activity reference, and takes over
        // the scan and receive views inside this layout.
        scanController = new ReceiveController(activity, this);
        scanController.bindViews(view);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // The limit equals the page count (6), so no page is destroyed on a tab switch; the cached
        // fragments stay alive and keep their selection marks.
        viewPager.setOffscreenPageLimit(SendCategory.values().length);
        Logger.debug(tag, "initViews: " + String.valueOf(SendCategory.values().length));
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page. It must run before addTabs, whose
        // getTabAt(ordinal) would otherwise return null.
        tabLayout.setupWithViewPager(viewPager);
        addTabs(getLayoutInflater());
        tabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    // The colours are read once, when the listener is created, and reused for
                    // every tab change.
                    int selectedColor = getContext().getResources().getColor(R.color.white);
                    int unselectedColor = getContext().getResources().getColor(R.color.transmore_colorPrimary);

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.title);
                        LinearLayout layout = (LinearLayout) tab.getCustomView().findViewById(R.id.tab_layout);
                        ImageView img = (ImageView) tab.getCustomView().findViewById(R.id.icon);
                        textView.setSelected(false);
                        layout.setBackgroundResource(R.drawable.ic_transfer_tab_normal);
                        textView.setTextColor(unselectedColor);

                        // The picture icon is the fallback for any position outside 0 to 5.
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_picture_unselect);
                        switch (tab.getPosition()) {
                            case 0:
                                // photo
                                drawable = getResources().getDrawable(R.drawable.ic_picture_unselect);
                                break;
                            case 1:
                                // video
                                drawable = getResources().getDrawable(R.drawable.ic_movie_unselect);
                                break;
                            case 2:
                                // app
                                drawable = getResources().getDrawable(R.drawable.ic_application_unselect);
                                break;
                            case 3:
                                // music
                                drawable = getResources().getDrawable(R.drawable.ic_music_unselect);
                                break;
                            case 4:
                                // Contact
                                drawable = getResources().getDrawable(R.drawable.ic_contact_unselect);
                                break;
                            case 5:
                                // file
                                drawable = getResources().getDrawable(R.drawable.ic_file_unselect);
                                break;
                        }
                        img.setImageDrawable(drawable);
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        refreshPage();

                        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.title);
                        LinearLayout layout = (LinearLayout) tab.getCustomView().findViewById(R.id.tab_layout);
                        ImageView img = (ImageView) tab.getCustomView().findViewById(R.id.icon);
                        textView.setSelected(true);
                        textView.setTextColor(selectedColor);
                        // Positions follow SendCategory order: the first and last tabs use the
                        // left and right edge backgrounds, and each middle tab has its own.
                        switch (tab.getPosition()) {
                            case 0:
                                layout.setBackgroundResource(R.drawable.ic_transfer_tab_left_select);
                                break;
                            case 1:
                                layout.setBackgroundResource(R.drawable.ic_transfer_tab_video_select);
                                break;
                            case 2:
                                layout.setBackgroundResource(R.drawable.ic_transfer_tab_app_select);
                                break;
                            case 3:
                                layout.setBackgroundResource(R.drawable.ic_transfer_tab_music_select);
                                break;
                            case 4:
                                layout.setBackgroundResource(R.drawable.ic_transfer_tab_contact_select);
                                break;
                            case 5:
                                layout.setBackgroundResource(R.drawable.ic_transfer_tab_right_select);
                                break;
                        }

                        Drawable drawable = null;
                        switch (tab.getPosition()) {
                            case 0:
                                // photo
                                drawable = getResources().getDrawable(R.drawable.ic_picture_select);
                                break;
                            case 1:
                                // video
                                drawable = getResources().getDrawable(R.drawable.ic_movie_select);
                                break;
                            case 2:
                                // app
                                drawable = getResources().getDrawable(R.drawable.ic_application_select);
                                break;
                            case 3:
                                // music
                                drawable = getResources().getDrawable(R.drawable.ic_music_select);
                                break;
                            case 4:
                                // Contact
                                drawable = getResources().getDrawable(R.drawable.ic_contact_select);
                                break;
                            case 5:
                                // file
                                drawable = getResources().getDrawable(R.drawable.ic_file_select);
                                break;
                        }
                        img.setImageDrawable(drawable);

                        // Keeps the pager in step when a tab is selected from code; it does
                        // nothing if the pager is already on that page.
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // The select() below re-selects tab 0, which the pager had already
                        // selected before this listener existed: it gets its selected look here.
                        onTabSelected(tab);
                    }
                }
        );
        // Together with createTabView, which gives the picture tab its selected background from
        // the start, this leaves tab 0 fully styled as selected at launch.
        tabLayout.getTabAt(0).select();

    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its dialog and stops. A
     * too-large total gives pro users a plain notice and everyone else a purchase offer. Example:
     * a free user with 150 MB selected and no config gets the offer, since 157286400 > 104857600.
     * Next comes the file count limit, then the network type: 0 shows an alert, 1 may ask for
     * confirmation first, and any other value proceeds straight away.
     */
    private void startSend(String transType) {
        long maxTransferSize = getMaxTransferSize();
        if (taskInfo.totalsize > maxTransferSize) {
            if (AppUtils.isProUser()) {
                dialog.showNotice(String.format(getString(R.string.send_more_pro_file), FileUtils.formatFileSize(maxTransferSize)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.showActionNotice(String.format(getString(R.string.send_more_file), FileUtils.formatFileSize(maxTransferSize)), R.string.desc_send_buy,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.trackEvent("BuyModule", "Buy_Entrance", "SendExceed100M");
                                Tracker.getInstance().trackWithProperty("PurchaseDisplay", "source", "FloatView");
                                openActivity(VipActivity.class, "purchase_source", "FloatView");
                                dialog.dismiss();
                            }
                        });
            }
        } else {
            int maxFileCount = getMaxFileCount();
            if (taskInfo.getFileNumbers() > maxFileCount) {
                dialog.showNotice(String.format(getString(R.string.file_max_count_tip), maxFileCount), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                int networkType = AppUtils.getNetworkType(getContext());
                if (networkType == 0) {
                    dialog.showAlert("", getString(R.string.send_no_network_tip), 0, getString(R.string.key_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else if (networkType == 1) {
                    // Get last network time
                    String nwTime = PreferenceHelper.getInstance(getContext()).getString("networktime", "");
                    // The prompt is shown unless a confirmation time younger than five minutes is
                    // stored; an empty or unparsable stored value leaves it shown.
                    boolean showDialog = true;
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar calendar = Calendar.getInstance();
                    // The cut-off is now minus five minutes. Example: if the stored time is
                    // 12:00:00, a send at 12:04 has cut-off 11:59 and skips the prompt, while one
                    // at 12:06 has cut-off 12:01 and prompts again.
                    calendar.add(Calendar.MINUTE, -5);
                    if (!TextUtils.isEmpty(nwTime)) {
                        try {
                            Date nwDate = dateFormat.parse(nwTime);
                            if (nwDate.getTime() > calendar.getTime().getTime()) {
                                showDialog = false;
                            }
                        } catch (Exception ex) {
                        }
                    }

                    if (showDialog) {
                        // The confirm button goes on as without the prompt: a link for "2",
                        // else routeToTransfer.
                        dialog.showMobileDataDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if ("2".equals(transType)) {
                                    new CreateLinkTask(taskInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    routeToTransfer();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, new CompoundButton.OnCheckedChangeListener() {
                            // Checking the box stores the current time in the same format the
                            // parse above uses, so the five-minute window starts at that moment.
                            // Unchecking stores "", which brings the prompt back.
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // Update last time
                                    PreferenceHelper.getInstance(getContext()).putString("networktime", dateFormat.format(new Date()));
                                } else {
                                    PreferenceHelper.getInstance(getContext()).putString("networktime", "");
                                }
                            }
                        });
                    } else {
                        if ("2".equals(transType)) {
                            new CreateLinkTask(taskInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            routeToTransfer();
                        }
                    }
                } else {
                    // Network types other than 0 and 1 skip both the alert and the prompt.
                    if ("2".equals(transType)) {
                        new CreateLinkTask(taskInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        routeToTransfer();
                    }
                }
            }
        }
    }

    private void routeToTransfer() {
        // A non-empty stored purchase_sub always goes to the transfer screen, whatever the size or
        // count.
        String paid_sub = PreferenceHelper.getInstance(activity).getString("purchase_sub", "");
        if (!TextUtils.isEmpty(paid_sub)) {
            openActivity(TransferSendFileActivity.class);
        } else if (taskInfo.totalsize > 10 * 1024 * 1024 || taskInfo.getFileNumbers() > 3) {
            // Without that value, over 10 MiB (10485760 bytes) or over 3 files leads to the
            // purchase screen instead. Example: 4 files of 1 KB each open VipActivity, while 3
            // files of 2 MB each open the transfer screen.
            openActivity(VipActivity.class);
        } else {
            openActivity(TransferSendFileActivity.class);
        }

    }

    private void addTabs(LayoutInflater layoutInflater) {
        // Each category name is turned into a localized title; a name with no match gets "". index
        // and ordinal stay equal because both follow values() order.
        SendCategory[] categories = SendCategory.values();
        int index = 0;
        for (SendCategory category : categories) {
            String title = "";
            title = category.name().equalsIgnoreCase(SendCategory.Photo.name()) ? getString(R.string.title_tab_picture) :
                    (category.name().equalsIgnoreCase(SendCategory.Video.name()) ? getString(R.string.title_tab_video) :
                            (category.name().equalsIgnoreCase(SendCategory.App.name()) ? getString(R.string.title_tab_app) :
                                    (category.name().equalsIgnoreCase(SendCategory.Music.name()) ? getString(R.string.title_tab_music) :
                                            (category.name().equalsIgnoreCase(SendCategory.Files.name()) ? getString(R.string.title_tab_file) : category.name().equalsIgnoreCase(SendCategory.Contacts.name()) ? getString(R.string.title_tab_contact) : ""))));
            View view = createTabView(layoutInflater, title, index);
            tabLayout.getTabAt(category.ordinal()).setCustomView(view);
            index++;
        }
    }

    /**
     * Only the files tab can act. It returns what FileBrowserFragment.navigateUp returns; every
     * other tab, a missing pager or an exception gives false. getItem hands back the cached live
     * fragment when one exists.
     */
    public boolean canChildScrollUp() {
        try {
            if (viewPager == null) return false;
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof FileBrowserFragment) {
                return ((FileBrowserFragment) fragment).navigateUp();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public View createTabView(LayoutInflater inflater, String str, int i) {
        // The tab is identified by comparing the title with each localized title, ignoring case.
        // Only the picture tab starts with a selected background, because tab 0 is selected first.
        View inflate = inflater.inflate(R.layout.tab_layout, tabLayout, false);
        LinearLayout layout = (LinearLayout) inflate.findViewById(R.id.tab_layout);
        TextView textView = (TextView) inflate.findViewById(R.id.title);
        ImageView img = (ImageView) inflate.findViewById(R.id.icon);
        textView.setText(str);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_picture_unselect);
        if (getString(R.string.title_tab_picture).equalsIgnoreCase(str)) {
            drawable = getResources().getDrawable(R.drawable.ic_picture_unselect);
            layout.setBackgroundResource(R.drawable.ic_transfer_tab_left_select);
        } else if (getString(R.string.title_tab_video).equalsIgnoreCase(str)) {
            drawable = getResources().getDrawable(R.drawable.ic_movie_unselect);
        } else if (getString(R.string.title_tab_app).equalsIgnoreCase(str)) {
            drawable = getResources().getDrawable(R.drawable.ic_application_unselect);
        } else if (getString(R.string.title_tab_music).equalsIgnoreCase(str)) {
            drawable = getResources().getDrawable(R.drawable.ic_music_unselect);
        } else if (getString(R.string.title_tab_contact).equalsIgnoreCase(str)) {
            drawable = getResources().getDrawable(R.drawable.ic_contact_unselect);
        } else if (getString(R.string.title_tab_file).equalsIgnoreCase(str)) {
            drawable = getResources().getDrawable(R.drawable.ic_file_unselect);
        }

        img.setImageDrawable(drawable);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the controller's status task so that it does not outlive the fragment.
        scanController.cancelStatusTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handled here, whatever its request code: the camera permission
        // state is logged each time, and on RESULT_OK the SCAN_RESULT extra is passed to the scan
        // controller.
        super.onActivityResult(requestCode, resultCode, data);
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permission == PackageManager.PERMISSION_DENIED) {
            Tracker.getInstance().trackWithProperty("CameraOpen", "is_accept", "False");
        } else {
            Tracker.getInstance().trackWithProperty("CameraOpen", "is_accept", "True");
        }

        if (resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("SCAN_RESULT");
            scanController.receiveFromScan(result);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 102 goes to the scan controller, which redraws its permission views; every
        // other code goes to super.
        if (requestCode == this.requestCode) {
            scanController.updatePermissionView();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    long getMaxTransferSize() {
        // The defaults are 100 MiB (104857600) for free users and 1 GiB (1073741824, which still
        // fits in int) for pro users. A stored ConfigBean replaces them with its own string value
        // for the user's tier. If parsing that value fails, the default already set for the tier
        // is kept.
        long maxFileSize = 100 * 1024 * 1024;
        try {
            boolean paid = AppUtils.isProUser();
            if (paid) {
                maxFileSize = 1 * 1024 * 1024 * 1024;
            }
            PreferenceHelper.getInstance(AppHelper.getContext());
            Object config = PreferenceHelper.getObject("trans_config");
            if (config != null && config instanceof ConfigBean) {
                ConfigBean configBean = (ConfigBean) config;
                if (paid) {
                    maxFileSize = Long.parseLong(configBean.get_$PBVIP_SINGLE_TRANSFER_SIZE173());
                } else {
                    maxFileSize = Long.parseLong(configBean.get_$PBSINGLE_TRANSFER_SIZE97());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return maxFileSize;
    }

    int getMaxFileCount() {
        // The default is 1000 files. A stored ConfigBean replaces it with its parsed value, and a
        // failed parse keeps 1000.
        int maxFileCount = 1000;
        try {
            PreferenceHelper.getInstance(AppHelper.getContext());
            Object config = PreferenceHelper.getObject("trans_config");
            if (config != null && config instanceof ConfigBean) {
                ConfigBean configBean = (ConfigBean) config;
                maxFileCount = Integer.parseInt(configBean.get_$PBSINGLE_TRANSFER_NUMBER128());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return maxFileCount;
    }

    /**
     * The declaration order fixes tab and page positions: Photo 0, Video 1, App 2, Music 3,
     * Contacts 4, Files 5. The tab listener's cases 0 to 5 rely on this order.
     */
    public enum SendCategory {
        Photo, Video, App, Music, Contacts, Files
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.debug(tag, "destroyItem: " + String.valueOf(position));
            super.destroyItem(container, position, object);
        }

        /** A page the pager restores (after the screen is recreated) is not made by getItem: keep it too. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages that FragmentManager re-attaches after recreation skip getItem, so they are
            // recorded in fragments here.
            Fragment fg = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fg);
            return fg;
        }

        @Override
        public Fragment getItem(int position) {

            Logger.debug(tag, "getItem: " + String.valueOf(position));
            // Returning the cached instance means the refresh and scroll code, and this adapter,
            // all work with the same fragment for each position.
            if (fragments.containsKey(position)) {
                return fragments.get(position);
            }
            Fragment fg;

            switch (SendCategory.values()[position]) {
                case App:
                    fg = new InstalledAppsFragment();
                    break;
                case Music:
                    fg = new SongListFragment();
                    break;
                case Video:
                    fg = new VideoListFragment();
                    break;
                case Files:
                    fg = new FileBrowserFragment();
                    break;
                case Photo:
                    fg = new PhotoListFragment();
                    break;
                case Contacts:
                    fg = new ContactsFragment();
                    break;
                default:
                    throw new IllegalArgumentException("No send tab at position " + position);
            }

            fragments.put(position, fg);
            return fg;
        }

        @Override
        public int getCount() {
            // One page per category, so 6.
            return SendCategory.values().length;
        }

    }

    @Override
    public void updateFloatView() {
        // taskInfo may have been replaced (cleared): the tabs' names for it follow.
        SelectionCache.use(taskInfo);
        // A count of 0 hides the bar. Otherwise the bar shows the count and size, and a toast
        // warns when the total already exceeds the tier's limit, before any send is attempted.
        if (taskInfo.getFileNumbers() == 0) {
            floatView.setVisibility(View.GONE);
            Tracker.getInstance().trackWithProperty("FloatCancel", "source", "Unselect");
        } else {
            Tracker.getInstance().trackEvent("FloatDisplay");
            floatView.setVisibility(View.VISIBLE);
            countText.setText(String.format("%d ", taskInfo.getFileNumbers()) + getString(R.string.desc_file_tip));
            sizeText.setText(" " + FileUtils.formatFileSize(taskInfo.totalsize));

            long maxFileSize = getMaxTransferSize();
            if (taskInfo.totalsize > maxFileSize) {
                if (AppUtils.isProUser()) {
                    Toast.makeText(getContext(), String.format(getString(R.string.send_more_pro_file), FileUtils.formatFileSize(maxFileSize)), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), String.format(getString(R.string.send_more_file), FileUtils.formatFileSize(maxFileSize)), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * This field shadows the static taskInfo: the task sends the selection it was built with, even
     * if the page's selection is replaced while the request runs.
     */
    public class CreateLinkTask extends AsyncTask<Void, Void, Boolean> {
        SendFileTaskInfo taskInfo;
        String responseBody;

        public CreateLinkTask(SendFileTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected Boolean doInBackground(Void... params) {
            // The body is stored for onPostExecute. The result is always true, so success is
            // judged only from responseBody.
            AppUtils.trackEvent("LinkProcess", "ShareLink", "1");
            final AccountApi api = new AccountApi();
            HashMap<String, String> params1 = new HashMap<String, String>() {
                {
                    // The file list JSON is hex-encoded by AppUtils.toHex. The request also sends
                    // transfer type "2", a client name made of brand and model, and the task type.
                    put("file_list", AppUtils.toHex(taskInfo.getFilesJson()));
                    put("transfer_type", "2");
                    put("upload_client_name", AppUtils.getBrand() + " " + AppUtils.getModel());
                    put("files_mark", taskInfo.getTaskType());
                }
            };
            responseBody = api.postWithWsidRetry(params1, "transfer/create", "https://transfer-api.example/v1/");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Code "200" opens the upload screen with the raw response attached, and "204012"
            // shows the storage limit dialog. Any other code that has a msg shows that message. An
            // empty body, invalid JSON, a missing code, or a code without msg all reach the
            // generic error toast below.
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (jsonObject.has("code")) {
                        String code = jsonObject.getString("code");
                        if (!TextUtils.isEmpty(code)) {
                            if ((code.equals("200"))) {
                                // Jump to Upload page
                                Intent intent = new Intent(getContext(), FileUploadActivity.class);
                                intent.putExtra("TRANSFER_TYPE", "2");
                                intent.putExtra("TRANSFER_LINK_INFO", responseBody);
                                startActivity(intent);
                                return;
                            } else if (code.equals("204012")) {
                                AppUtils.showStorageLimitDialog(getContext());
                                return;
                            } else {
                                if (jsonObject.has("msg")) {
                                    Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Toast.makeText(getContext(), R.string.share_link_create_error, Toast.LENGTH_SHORT).show();
        }
    }

    /** The receiver of codes and links of this page (TransferManager.getReceiver()). */
    public ReceiveController getReceiver() {
        // Null until initViews has created the controller.
        return scanController;
    }
}

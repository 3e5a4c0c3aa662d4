/*
 * Lists past transfers on two swipeable tabs and deletes the selected entries of the visible one.
 * initViews sets up the toolbar and a ViewPager with two TransferListFragment pages, 0 labelled
 * sender and 1 receive, and ties it to a TabLayout. initData then picks the starting page from the
 * "key_transfer_type" extra. A menu tap builds a LoadingDialog suited to the current page, and the
 * dialog's OK button calls deleteSelected on that page's fragment with the checkbox state. The two
 * fragment fields and the dialog field carry state between these steps.
 */
package com.cydalin.transmore.ui.history;

import app.format.Logger;
import app.receive.TransferListFragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;

import dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class TransferHistoryActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, TransferPresenter.TransferActionListener, View.OnClickListener {

    TabLayout tabLayout;

    private ViewPager viewPager;
    private TransferListFragment firstFragment, secondFragment;


    @Override
    public void initViews() {
        initToolbar(this, R.string.text_history_title);
        toolbar.setNavigationIcon(R.drawable.back_dark);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title));
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.icon_more));

        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page and takes each tab title from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(this);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Keeps the selected tab and its indicator in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }


    /**
     * The argument given to each TransferListFragment matches its page index. onClick relies on
     * this: page 0 maps to firstFragment and page 1 maps to secondFragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        firstFragment = new TransferListFragment(0);
        secondFragment = new TransferListFragment(1);
        adapter.addFragment(firstFragment, getString(R.string.text_sender));
        adapter.addFragment(secondFragment, getString(R.string.text_receive));
        // With only two pages, a limit of 1 keeps both fragments alive, so the page not shown
        // keeps its state while the other is visible.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int page) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


    }

    /**
     * Replaced on every menu tap. onClick reads whichever dialog is current and returns early
     * while it is still null.
     */
    LoadingDialog dialog;

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                if (dialog == null || dialog.dialog == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                boolean isDeleteLocalFile = ((CheckBox) dialog.dialog.findViewById(R.id.checkbox)).isChecked();

                Logger.debug("item: " + viewPager.getCurrentItem());
                // The visible page decides which fragment deletes. The adapter holds exactly two
                // pages, so 0 and 1 cover every index.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        firstFragment.deleteSelected(isDeleteLocalFile);
                        break;
                    case 1:
                        secondFragment.deleteSelected(isDeleteLocalFile);
                        break;
                }
                dialog.dialog.dismiss();
                break;
            case R.id.cancel:
                dialog.dialog.dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    protected void initData() {
        // Defaults to page 0, the sender list, when the extra is missing.
        int transType = getIntent().getIntExtra("key_transfer_type", 0);
        viewPager.setCurrentItem(transType);

    }


    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // A fresh dialog replaces the previous one on each tap.
        dialog = new LoadingDialog(context);
        dialog.show(this);
        int itemAt = viewPager.getCurrentItem();
        // On the sender page (0), the checkbox row is hidden and the import_tips2 text is shown.
        // On the receive page (1), the row is shown so the user can also choose to delete the
        // local files.
        if (itemAt == 0) {
            dialog.dialog.findViewById(R.id.ll_checkbox).setVisibility(View.GONE);
            ((TextView) dialog.dialog.findViewById(R.id.title)).setText(R.string.import_tips2);
        } else {
            dialog.dialog.findViewById(R.id.ll_checkbox).setVisibility(View.VISIBLE);
            ((TextView) dialog.dialog.findViewById(R.id.title)).setText(R.string.import_tips);
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history_delete, menu);
        return true;
    }

    /**
     * Pager adapter backed by two parallel lists. addFragment appends a fragment and its title
     * together, so index i in both lists describes the same page, and getCount follows the
     * fragment list.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment instance created in setupViewPager, which is why the activity's
            // fragment fields can be called directly.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer__history;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @SensorsDataInstrumented
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Only records the tab selection for analytics. Page switching is handled by the TabLayout
        // and ViewPager link.
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}

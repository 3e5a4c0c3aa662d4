/*
 * Hosts the guide in a ViewPager. initData builds three GuideFragments with channel_position 0 to
 * 2, wraps them in a GuidePagerAdapter and opens the page held in currentPosition. A page-change
 * listener keeps currentPosition in step with swipes. The offscreen limit keeps every page loaded,
 * and Dagger fills hostActivity through appComponent.
 */
package com.cydalin.transmore.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import fragment.BaseFragment;
import fragment.GuidePagerAdapter;

/**
 * 新手引导界面
 */

public class TransMoreGuideActivity extends BaseActivity {
    @BindView(R.id.guide_view_pager)
    ViewPager mViewPager;
    /**
     * Starts at 0 and changes only in onPageSelected.
     */
    private int currentPosition = 0;
    /**
     * Sets both the number of pages built and the ViewPager's offscreen page limit.
     */
    private static final int FRAGMENTS_SIZE = 3;
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Package-private so the Dagger injector in this package can assign it.
     */
    Activity hostActivity;

    @Override
    protected void initData() {
        // initData runs from the base onCreate after ButterKnife.bind, so mViewPager is already
        // set here.
        createFragments();
        setupViewPager();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initInjector() {
        appComponent.inject(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.trans_more_guide;
    }

    @Override
    public void initViews() {

    }

    private GuideFragment createFragment(int guide) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("channel_position", guide);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void createFragments() {
        // Clearing first keeps the list at exactly three pages if this runs again.
        fragments.clear();
        for (int i = 0; i < FRAGMENTS_SIZE; i++) {
            GuideFragment fragment = createFragment(i);
            fragments.add(fragment);
        }
    }

    private void setupViewPager() {
        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        addPageListener();
        int position = getCurrentPosition();
        // False selects the page without a scroll animation.
        mViewPager.setCurrentItem(position, false);
        // A limit of 3 with three pages keeps every page alive, so swiping never recreates a
        // page's views.
        mViewPager.setOffscreenPageLimit(FRAGMENTS_SIZE);
    }

    /**
     * Returns currentPosition when it is 0, 1 or 2, and 0 otherwise; for example 2 gives 2 and 5
     * gives 0.
     */
    private int getCurrentPosition() {
        int position = 0;
        for (int i = 0; i < FRAGMENTS_SIZE; i++) {
            if (currentPosition == i) {
                position = i;
            }
        }
        return position;
    }

    private void addPageListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}

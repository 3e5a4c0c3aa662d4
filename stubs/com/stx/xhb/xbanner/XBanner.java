// Stand-in for XBanner 1.7.x (com.stx.xhb.xbanner.XBanner, not served): a working banner pager with
// only the members the app calls. Pages are inflated from the layout given to setBannerData; the
// XBannerAdapter fills each page; with auto-play on, it turns the page every 3 seconds.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.stx.xhb.xbanner.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * No indicator dots or titles are drawn here, whereas XBanner shows page dots by default.
 */
public class XBanner extends RelativeLayout {
    /** Fills one banner page: model is the page's BaseBannerInfo, view the inflated page. */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private static final long AUTO_PLAY_INTERVAL_MS = 3000L;

    private final ViewPager pager;
    private final List<BaseBannerInfo> data = new ArrayList<>();
    private final SparseArray<View> pages = new SparseArray<>();
    private int layoutRes;
    private XBannerAdapter adapter;
    private boolean autoPlay = true;
    private boolean clipChildrenMode;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = data.size();
            if (autoPlay && count > 1) {
                // Auto-play wraps from the last page to the first by animating back across every
                // page, and paging by hand stops at both ends, whereas XBanner loops endlessly in
                // both cases.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                postDelayed(this, AUTO_PLAY_INTERVAL_MS);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new BannerPagerAdapter());
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlay = autoPlayAble;
        restartAutoPlay();
    }

    /** Shows one page per item, each inflated from layoutResId. */
    public void setBannerData(int layoutResId, List<? extends BaseBannerInfo> models) {
        this.layoutRes = layoutResId;
        data.clear();
        if (models != null) {
            data.addAll(models);
        }
        pages.clear();
        pager.getAdapter().notifyDataSetChanged();
        restartAutoPlay();
    }

    public void setmAdapter(XBannerAdapter mAdapter) {
        this.adapter = mAdapter;
        for (int i = 0; i < pages.size(); i++) {
            bindPage(pages.valueAt(i), pages.keyAt(i));
        }
    }

    /** Side pages peek in at the edges when on. */
    public void setIsClipChildrenMode(boolean mIsClipChildrenMode) {
        this.clipChildrenMode = mIsClipChildrenMode;
        int margin = mIsClipChildrenMode ? (int) (24 * getResources().getDisplayMetrics().density) : 0;
        setClipChildren(!mIsClipChildrenMode);
        pager.setClipChildren(!mIsClipChildrenMode);
        pager.setPageMargin(mIsClipChildrenMode ? margin / 3 : 0);
        LayoutParams lp = (LayoutParams) pager.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        pager.setLayoutParams(lp);
    }

    public int getRealCount() {
        return data.size();
    }

    private void bindPage(View page, int position) {
        if (adapter != null && position >= 0 && position < data.size()) {
            adapter.loadBanner(this, data.get(position), page, position);
        }
    }

    private void restartAutoPlay() {
        removeCallbacks(autoPlayTask);
        if (autoPlay && data.size() > 1 && isAttachedToWindow()) {
            postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return layoutRes == 0 ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(getContext()).inflate(layoutRes, container, false);
            container.addView(page);
            pages.put(position, page);
            bindPage(page, position);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (pages.get(position) == object) {
                pages.remove(position);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}

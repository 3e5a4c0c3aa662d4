/*
 * Serves the given BaseFragment list to a ViewPager by position; FragmentPagerAdapter keeps each
 * created fragment in the fragment manager, so getItem is called only for positions it does not
 * yet hold.
 */
package fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pager over a fixed list of fragments (guide pages, home tabs). */
public class GuidePagerAdapter extends FragmentPagerAdapter {
    private final List<? extends BaseFragment> fragments;

    public GuidePagerAdapter(FragmentManager fm, List<? extends BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}

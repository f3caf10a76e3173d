/*
 * Supplies the pager's three pages: the video list, the screenshot list and the settings
 * fragments, with matching tab titles. A new fragment instance is built whenever the pager asks
 * for a position.
 */
package com.brametra.videocpature;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 falls through to the settings fragment.
        return position == 0 ? new VideoListFragment()
                : position == 1 ? new ScreenshotListFragment() : new SettingsFragment();
    }

    @Override
    public int getCount() {
        // Three, matching the positions that getItem and getPageTitle distinguish.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles follow the same position order as getItem, so a page and its tab label stay
        // paired.
        return position == 0 ? "录屏视频"
                : position == 1 ? "截屏" : "设置";
    }
}

package com.brametra.videocpature.edit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brametra.videocpature.VideoListFragment;

/**
 * One page: the recordings.
 */
public class ChooserPagerAdapter extends FragmentPagerAdapter {

    public ChooserPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new VideoListFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "录屏视频";
    }
}

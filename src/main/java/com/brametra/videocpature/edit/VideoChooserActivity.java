/*
 * Fills the inherited tab screen by overriding three methods of BaseTabActivity: it sets a
 * ChooserPagerAdapter on the pager, binds the tab strip to that pager and sets the chooser title.
 */
package com.brametra.videocpature.edit;

import com.brametra.videocpature.R;
import com.brametra.videocpature.base.BaseTabActivity;

public class VideoChooserActivity extends BaseTabActivity
{


    @Override
    protected void loadAdapter()
    {
        ChooserPagerAdapter adapter = new ChooserPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void linkTabs()
    {
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initTitle()
    {
        setTitle(R.string.str_title_video_chooser);
    }

}

package com.brametra.videocpature.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.talmetro.screenrecord.R;

/**
 * Titled screen with tabs over a pager and a bottom bar below them; subclasses fill each part.
 */
public abstract class BaseTabActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public FrameLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tab);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        bottomLayout = (FrameLayout) findViewById(R.id.bottomLayout);
        initTitle();
        loadAdapter();
        linkTabs();
        initBottomBar();
    }

    protected abstract void initTitle();

    protected abstract void loadAdapter();

    protected abstract void linkTabs();

    /**
     * No bottom bar unless a subclass builds one.
     */
    protected void initBottomBar() {
    }
}

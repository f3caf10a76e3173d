/*
 * Shows a list of image paths as swipeable full pages in a focusable popup and keeps track of the
 * page on screen. The view, share and delete buttons report that page's index to an
 * OnImageActionListener. The index lives in currentPosition, which is set at construction, by
 * swipes and by moveTo. syncPosition hands that index to the adapter so it drops that path. A tap
 * on an image, delivered by the adapter through onImageClick, closes the popup.
 */
package com.brametra.videocpature;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talmetro.screenrecord.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ImagePopupWindow extends PopupWindow implements ImagePagerAdapter.OnImageClickListener {

    private ViewPager            pager;
    private ImagePagerAdapter    adapter;
    private OnImageActionListener listener;

    private int currentPosition;

    public ImagePopupWindow(Context context, List<String> pathList, int pos){
        // On a null context or a null or empty list the popup gets no content, and pager and
        // adapter stay null.
        if (context == null || pathList == null || pathList.size() <= 0){
            return;
        }

        setFocusable(true);

        final View view = LayoutInflater.from(context).inflate(R.layout.cn_popwindow_images, null);

        pager = (ViewPager) view.findViewById(R.id.image_pager);
        // ViewPager does not go below one offscreen page, so a limit of zero acts as one.
        pager.setOffscreenPageLimit(0);
        setContentView(view);
        adapter = new ImagePagerAdapter(context, pathList);
        pager.setAdapter(adapter);
        adapter.setListener(this);
        pager.setPageMargin(50);
        pager.setCurrentItem(pos);
        // Set by hand because the page listener is attached only after this first setCurrentItem,
        // so the initial selection never reaches onPageSelected.
        currentPosition = pos;

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });

        // The button with id view is the one that reports onEdit; the edit button below only shows
        // a toast and logs an analytics event.
        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onEdit(currentPosition);
                }
            }
        });

        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onShare(currentPosition);
                }
            }
        });

        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onDelete(currentPosition);
                }
            }
        });

        view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(view.getContext(), "编辑功能敬请期待", Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(view.getContext(), "event_0011");
            }
        });
    }

    @Override
    public void onImageClick() {
        dismiss();
    }

    public void moveTo(int pos){
        pager.setCurrentItem(pos);
        // Read back from the pager rather than taken from pos, because ViewPager clamps the item
        // into the range of its pages: a pos of 9 on five pages leaves index 4.
        currentPosition = pager.getCurrentItem();
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }



    public interface OnImageActionListener{

        void onShare(int position);

        void onDelete(int position);

        void onEdit(int position);

    }

    public void syncPosition() {
        adapter.removePath(currentPosition);
    }
}

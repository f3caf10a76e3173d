/*
 * Pages through a list of image files, building one full view per path loaded by file URI, and
 * reports taps on any page to a single listener. Pages are removed by index through removePath.
 * Because every page reports POSITION_NONE, the pager rebuilds all pages after each change.
 */
package com.brametra.videocpature;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetro.screenrecord.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> paths;
    private Context context;
    private OnImageClickListener listener;

    public ImagePagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getItemPosition(Object object) {
        // This makes the pager drop and re-create every page on notifyDataSetChanged, so after a
        // removal no page keeps showing a deleted image.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions past the end of the list go to the base class instead of creating a view.
        if (position < paths.size()) {
            View view = LayoutInflater.from(context).inflate(R.layout.cn_image_cell, null);
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
            image.setImageURI(Uri.fromFile(new File(paths.get(position))));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick();
                    }
                }
            });
            container.addView(view);
            // The page view itself serves as the key object, which isViewFromObject and
            // destroyItem rely on.
            return view;
        }

        return super.instantiateItem(container, position);
    }

    public void removePath(int position) {
        if (paths != null) {
            // The list is the caller's own reference, so removing from it changes the caller's
            // list too.
            paths.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    public static interface OnImageClickListener {
        public void onImageClick();
    }
}

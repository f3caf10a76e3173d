/*
 * Feeds a grid of image thumbnails from a list of file names inside one folder, joining folder and
 * name into a file URI when each cell is bound. The name list is the adapter's own copy:
 * setFileNames replaces it wholesale and removeItem shortens it, and both trigger a full refresh.
 * getFullPaths returns the same joined paths as a new list, for viewers that need whole paths.
 */
package com.brametra.videocpature;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetro.screenrecord.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ItemHolder> {

    /**
     * This is joined to names by plain concatenation, so it must end with a separator.
     */
    private String dirPath;

    private ArrayList<String> fileNames;

    private Context context;

    public ScreenshotAdapter(Context context, String dir) {
        this.dirPath = dir;
        this.context = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so layout params on the item root are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, null);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    public String getItem(int position) {
        // Out-of-range positions give null rather than throwing; callers test the result for
        // emptiness.
        if (fileNames != null && fileNames.size() > position) {
            return fileNames.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (holder != null) {
            holder.image.setImageURI(Uri.fromFile(new File(dirPath + fileNames.get(position))));
        }
    }

    @Override
    public int getItemCount() {
        return fileNames != null ? fileNames.size() : 0;
    }

    public void setFileNames(List<String> nameList) {
        if (fileNames == null) {
            fileNames = new ArrayList<>();
        }
        // The names are copied into the adapter's own list, so later changes to nameList do not
        // reach the grid.
        fileNames.clear();
        fileNames.addAll(nameList);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (fileNames != null) {
            fileNames.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<String> getFullPaths() {
        List<String> result = new ArrayList<>();
        if (fileNames != null) {
            for(int i = 0; i < fileNames.size(); i++) {
                result.add(dirPath + fileNames.get(i));
            }
        }
        return result;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;

        public ItemHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }
    }
}

/*
 * Binds video file names from one folder to list rows, each showing the file date, its size in
 * decimal megabytes, and a thumbnail with resolution read on a background pool. Tapping a row
 * plays the video in the in-app player or in an outside app, as AppSettings chooses, and the row
 * menu deletes, shares or shows info for it. Full paths are always dirPath plus a name. A separate
 * list of selected positions, kept by the selection methods, is mapped back to paths by
 * getSelectedPaths. Files the media reader cannot open are deleted and dropped from the list on
 * the UI thread.
 */
package com.brametra.videocpature;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.player.SRPlayActivity;
import com.talmetro.screenrecord.R;
import com.umeng.analytics.MobclickAgent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> fileNames;
    private String dirPath;

    /**
     * One Calendar reused by every getView call to turn lastModified into a date; only getView
     * touches it.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Row positions, not names; addSelection does not check for duplicates, and removeSelection
     * drops only the first match.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    public boolean multiSelect = false;

    /**
     * With an unbounded queue a ThreadPoolExecutor starts threads beyond the core size only when
     * the queue is full, so at most two thumbnail tasks run at once and the rest wait in order;
     * the 20 second keep-alive applies only to threads above the core.
     */
    ThreadPoolExecutor threadPool = new ThreadPoolExecutor(2, 4, 20, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

    public VideoListAdapter(Context context, ArrayList<String> fileNames, String dirPath) {
        this.context = context;
        this.dirPath = dirPath;
        setFileNames(fileNames);
    }

    public void clearSelection(){
        if (selectedPositions != null){
            selectedPositions.clear();
        }
    }

    public void addSelection(int position){
        if (selectedPositions != null){
            selectedPositions.add(position);
        }else{
            selectedPositions = new ArrayList<>();
            selectedPositions.add(position);
        }
    }

    /**
     * Copies the given names into a list the adapter owns, so later changes to the caller's list
     * do not reach the rows; a null argument throws at addAll.
     */
    public void setFileNames(ArrayList<String> fileNames) {
        if (this.fileNames == null){
            this.fileNames = new ArrayList<>();
        }
        this.fileNames.clear();
        this.fileNames.addAll(fileNames);
    }

    public ArrayList<String> getSelectedPaths(){
        ArrayList<String> result = new ArrayList<>();
        // Positions past the end of the current list are skipped: a selection of [1, 7] over five
        // names yields only the path for index 1. Null comes back only when one of the two lists
        // is null.
        if (fileNames != null && selectedPositions != null){
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (selectedPositions.get(i) < fileNames.size()){
                    // Plain concatenation, so dirPath has to end with a separator for the result
                    // to be a real path.
                    result.add(dirPath + fileNames.get(selectedPositions.get(i)));
                }
            }
        }else{
            result = null;
        }

        return result;
    }

    public void removeSelection(int position){
        if (selectedPositions != null){
            // The value is looked up first because remove(int) on a list of Integer removes by
            // index, not by value.
            int index = selectedPositions.indexOf(position);
            if (index != -1){
                selectedPositions.remove(index);
            }
        }
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        return fileNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.video_item, null, false);
            ViewHolder holder = new ViewHolder();
            holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.thumb);
            holder.resolution = (TextView) convertView.findViewById(R.id.resolution);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.thumbContainer = (RelativeLayout) convertView.findViewById(R.id.thumb_container);
            holder.menu = convertView.findViewById(R.id.menu);
            // Animates changes inside the thumbnail container; CHANGE_DISAPPEARING by default
            // starts after a delay, and zero lets the remaining children move at once.
            LayoutTransition transition = new LayoutTransition();
            transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            holder.thumbContainer.setLayoutTransition(transition);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        final File f = new File(dirPath + fileNames.get(position));
        // Records which file this possibly recycled row now shows, so the background task can
        // compare against it before writing its result.
        holder.file = f;

        // When the file is gone, no date, size or thumbnail is set and no task is queued.
        if (f.exists()){
            calendar.setTimeInMillis(f.lastModified());

            // Calendar.MONTH counts from zero, hence the + 1: a month field of 0 prints as 1, with
            // no zero padding on month or day.
            String dateString = String.format("%s-%d-%d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

            holder.time.setText(dateString);
            // Decimal megabytes to two places: 2,500,000 bytes shows as 2.50M.
            holder.size.setText(String.format("%.2f", f.length() / (1000000. )) + "M");

            // Cleared first so a recycled row does not keep the previous video's frame while the
            // new one loads.
            holder.thumb.setImageBitmap(null);

            // Thumbnail and resolution are read off the UI thread
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try{
                        mmr.setDataSource(f.getPath());
                    }catch (Throwable t){
                        // Unreadable video files are removed, from the folder and from the list
                        try {
                            mmr.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        f.delete();
                        // The list and notifyDataSetChanged are touched only on the UI thread, so
                        // the removal is posted through a view of the row. Removing by name does
                        // not depend on positions, which may have shifted before the post runs.
                        holder.thumbContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                fileNames.remove(f.getName());
                                notifyDataSetChanged();
                            }
                        });
                        return;
                    }
                    final Bitmap frameAtTime = mmr.getFrameAtTime();
                    final String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    final String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    try {
                        // Released before posting, since only the bitmap and the two strings are
                        // needed on the UI thread.
                        mmr.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    holder.thumbContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // A row bound to another file since then keeps what that file shows.
                            if (holder.file != f) {
                                return;
                            }
                            holder.thumb.setImageBitmap(frameAtTime);
                            holder.resolution.setText(width + " x " + height);
                        }
                    });
                }
            });

        }

        // A new listener is set on each bind and closes over this call's position, so the menu
        // acts on the position the row had at its last bind.
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, holder.menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.delete) {
                            MobclickAgent.onEvent(context, "event_0007");
                            new AlertDialog.Builder(context).setMessage("确认删除所选视频？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String path = dirPath + fileNames.get(position);
                                    if (!TextUtils.isEmpty(path)) {
                                        new File(path).delete();
                                        // After the file is deleted, the name at the bound
                                        // position is removed and the rows are redrawn.
                                        fileNames.remove(position);
                                        notifyDataSetChanged();
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
                        } else if (item.getItemId() == R.id.share) {
                            MobclickAgent.onEvent(context, "event_0008");
                            // ACTION_SEND carries the video as EXTRA_STREAM, and the chooser lets
                            // the user pick the target app.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            Uri uri = fileUri(dirPath + fileNames.get(position));
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            context.startActivity(Intent.createChooser(intent, "分享到："));
                        } else if (item.getItemId() == R.id.info) {
                            FileInfoDialog dialog = new FileInfoDialog(context, dirPath + fileNames.get(position));
                            dialog.show();
                        }
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.menu_context);

                popupMenu.show();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MobclickAgent.onEvent(context, "event_0006");

                // AppSettings decides between SRPlayActivity, which gets the full path in the
                // video_path extra, and any app that handles ACTION_VIEW for video.
                if (AppSettings.getInstance(context).isInnerPlayer()){
                    Intent intent = new Intent(context, SRPlayActivity.class);
                    intent.putExtra("video_path", dirPath + fileNames.get(position));
                    context.startActivity(intent);
                }else{
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = fileUri(dirPath + fileNames.get(position));
                        intent.setDataAndType(uri,
                                "video/*");
                        // The target app needs this grant to open the FileProvider content URI
                        // that fileUri returns from Android 7 on.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    }catch (Exception e){
                        // Without a matching app startActivity throws, and the user sees the
                        // no_player_hint text instead.
                        Toast.makeText(context, context.getResources().getString(R.string.no_player_hint), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        return convertView;
    }

    /**
     * The link that other apps get for a video: the app's FileProvider from Android 7 on.
     */
    private Uri fileUri(String path) {
        // From Android 7 on, a file URI handed to another app throws FileUriExposedException, so a
        // content URI is used instead. getUriForFile needs the authority of the app's declared
        // FileProvider and throws IllegalArgumentException for paths outside its configured roots.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.talmetro.screenrecord.fileprovider", new File(path));
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Views of one row, found once at inflation and kept as the row's tag; file is the file the
     * row was last bound to.
     */
    private static class ViewHolder {
        public SimpleDraweeView thumb;
        public TextView       time;
        public TextView       size;
        public View           menu;
        public TextView       resolution;
        public RelativeLayout thumbContainer;
        public File           file;
    }
}

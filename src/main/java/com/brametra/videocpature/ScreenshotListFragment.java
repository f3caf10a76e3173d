/*
 * Lists the PNG screenshots in a Screenshots subfolder of the app's folder on external storage as
 * a three-column grid. Tapping one opens it in a full-screen ImagePopupWindow. The fragment is
 * that popup's action listener, so share, open-with and delete from the popup come back here and
 * act on the file through the adapter's name list. The folder is rescanned whenever the view is
 * created and on each resume, so files changed elsewhere show up when the screen returns.
 */
package com.brametra.videocpature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.talmetro.screenrecord.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class ScreenshotListFragment extends Fragment implements ImagePopupWindow.OnImageActionListener {

    private ScreenshotAdapter adapter;

    private RecyclerView recyclerView;

    private View emptyView;

    private String saveDir;

    /**
     * Files are ordered before the PNG filter runs, so the grid follows this comparator's order.
     */
    Comparator<File> fileComparator = new FileTimeComparator();

    private View rootView;

    private ImagePopupWindow popup;

    /**
     * If the folder is missing or cannot be listed, the grid and the empty view are left as they
     * were.
     */
    private void loadScreenshots() {
        File dir = new File(saveDir);
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                ArrayList<File> fList = new ArrayList<>(Arrays.asList(fileList));
                Collections.sort(fList, fileComparator);
                ArrayList<String> fileNames = new ArrayList<>();
                for (File file : fList) {
                    if (file.getName().endsWith(".png")) {
                        fileNames.add(file.getName());
                    }
                }

                // The empty view is shown whenever no PNG is found, even if other files exist.
                if (fileNames.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The adapter is made once and reused, so later scans only swap its name list.
                if (adapter == null) {
                    adapter = new ScreenshotAdapter(getActivity(), saveDir);
                    recyclerView.setAdapter(adapter);
                    adapter.setFileNames(fileNames);
                } else {
                    adapter.setFileNames(fileNames);
                }
            }
        }
    }


    /**
     * The link that other apps get for a screenshot: the app's FileProvider from Android 7 on.
     */
    private Uri fileUri(String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(getActivity(), "com.talmetro.screenrecord.fileprovider", new File(saveDir + fileName));
        }
        return Uri.fromFile(new File(saveDir + fileName));
    }

    @Override
    public void onShare(int position) {
        // Records an analytics event before sharing.
        MobclickAgent.onEvent(getActivity(), "event_0012");
        String fileName = adapter.getItem(position);
        // getItem gives null past the end, so a stale position shares nothing.
        if (!TextUtils.isEmpty(fileName)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            Uri uri = fileUri(fileName);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            getActivity().startActivity(Intent.createChooser(share, "分享到："));
        }
    }

    @Override
    public void onDelete(final int position) {
        // Nothing is asked when the grid is empty.
        if (adapter != null && adapter.getItemCount() > 0) {
            MobclickAgent.onEvent(getActivity(), "event_0010");
            new AlertDialog.Builder(getActivity())
                    .setMessage("确认删除图片吗？")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The position is looked up again when the button is pressed, not when
                            // the dialog opened.
                            String fileName = adapter.getItem(position);
                            if (!TextUtils.isEmpty(fileName)) {
                                File file = new File(saveDir + fileName);
                                if (file.exists())
                                    file.delete();
                                // The name leaves the grid even if the file was already gone or
                                // could not be deleted.
                                adapter.removeItem(position);
                                // The popup is then told to catch up with the shortened list and
                                // stay at the same index, which now holds the next image. It
                                // closes once no image is left.
                                popup.syncPosition();
                                popup.moveTo(position);
                                if (adapter.getItemCount() == 0) {
                                    popup.dismiss();
                                }
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    public void onEdit(int position) {
        MobclickAgent.onEvent(getActivity(), "event_0009");
        String fileName = adapter.getItem(position);
        if (!TextUtils.isEmpty(fileName)) {
            Intent edit = new Intent(Intent.ACTION_VIEW);
            Uri uri = fileUri(fileName);
            edit.setDataAndType(uri, "image/*");
            // Lets the chosen app read the content URI.
            edit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(Intent.createChooser(edit, "打开方式："));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and kept across view re-creation, so the grid, decoration
        // and touch listener are not added twice; only the scan repeats.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.image_frag, null);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(manager);
            GridSpacingDecoration decoration = new GridSpacingDecoration(3, 0, false, getActivity());
            recyclerView.addItemDecoration(decoration);
            recyclerView.addOnItemTouchListener(touchListener);
            emptyView = rootView.findViewById(R.id.empty_view);
            // The path ends in '/', as the adapter's plain joining of folder and name needs.
            saveDir = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.save_dir) + "/Screenshots/";
        }
        loadScreenshots();
        return rootView;
    }

    RecyclerItemListener touchListener = new RecyclerItemListener(getActivity()) {
        @Override
        public void onItemClick(int position) {
            // Taps only count on existing items; the count checks also filter out positions past
            // the end.
            if (adapter != null && adapter.getItemCount() > 0 && adapter.getItemCount() > position) {
                // The popup is built with the current path list on each tap, so it shows what
                // the grid shows.
                popup = new ImagePopupWindow(getActivity(), adapter.getFullPaths(), position);
                popup.setListener(ScreenshotListFragment.this);
                popup.moveTo(position);
                // The activity is captured as final so the dismiss listener later restores the
                // same window.
                final Activity activity = getActivity();
                WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                int width = manager.getDefaultDisplay().getWidth();
                int height = manager.getDefaultDisplay().getHeight();
                // The popup covers the whole default display, sized from its width and height in
                // pixels.
                popup.setWidth(width);
                popup.setHeight(height);
                popup.setOutsideTouchable(true);
                popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                // Dim the activity while the preview popup is shown
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // The activity window is dimmed to 20% opacity behind the popup. It is restored to
                // full opacity when the popup closes, however it closes.
                lp.alpha = .2f;
                activity.getWindow().setAttributes(lp);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        lp.alpha = 1f;
                        activity.getWindow().setAttributes(lp);
                    }
                });
            }
        }

        @Override
        public void onItemLongClick(int position) {

        }
    };

    @Override
    public void onResume() {
        // The folder is rescanned before the base resume, so returning from another app shows that
        // app's changes.
        loadScreenshots();
        super.onResume();
    }
}

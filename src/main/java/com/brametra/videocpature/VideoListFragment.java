/*
 * Lists the MP4 files in the app's folder on external storage, with a header and footer view
 * around the list and an empty view when there are none. The folder is scanned when the view is
 * created. It is scanned again whenever a local broadcast with the action "refresh_video_list"
 * arrives. The receiver is registered in onCreateView and unregistered in onDestroyView, so it
 * only listens while the view exists.
 */
package com.brametra.videocpature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talmetro.screenrecord.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoListFragment extends Fragment {

    private VideoListAdapter adapter;

    private ListView listView;

    private View emptyView;

    private View rootView;

    boolean needsRefresh = false;

    Comparator<File> fileComparator = new FileTimeComparator();

    private void loadVideos() {
        needsRefresh = false;
        // The path has no trailing '/', so the adapter is given dirPath + "/" to join with file
        // names.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.save_dir);
        File dir = new File(dirPath);
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                List<File> fList = new ArrayList<>(Arrays.asList(fileList));
                // Files are sorted before the MP4 filter runs, so the list follows the
                // comparator's order.
                Collections.sort(fList, fileComparator);
                ArrayList<String> fileNames = new ArrayList<>();
                for (File file : fList) {
                    if (file.getName().endsWith(".mp4")) {
                        fileNames.add(file.getName());
                    }
                }

                if (fileNames.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The first scan creates the adapter and adds the header and footer, once; later
                // scans only replace the names and notify.
                if (adapter == null) {
                    adapter = new VideoListAdapter(getActivity(), fileNames, dirPath + "/");
                    listView.setAdapter(adapter);
                    View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_header, null);
                    View footer = LayoutInflater.from(getActivity()).inflate(R.layout.view_header, null);
                    listView.addHeaderView(header);
                    listView.addFooterView(footer);
                } else {
                    adapter.setFileNames(fileNames);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is kept across view re-creation, while the scan and the receiver
        // registration run on each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_main, null);
            listView = (ListView) rootView.findViewById(R.id.video_list);
            emptyView = rootView.findViewById(R.id.empty_view);
        }
        loadVideos();

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_video_list");
        // This pairs with the unregister in onDestroyView, so each view creation registers once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "refresh_video_list") {
                // The flag is set here, but loadVideos clears it again at its start.
                needsRefresh = true;
                loadVideos();
            }
        }
    };

}

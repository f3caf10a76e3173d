package com.brametra.videocpature.edit.audio;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the device's audio by title. A tap sends the local "com.brametra.audioselect" broadcast
 * with the audio's "audio_path" and "audio_name".
 */
public class AudioListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA}, null, null, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
            paths.add(cursor.getString(1));
        }
        cursor.close();

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("com.brametra.audioselect");
                intent.putExtra("audio_path", paths.get(position));
                intent.putExtra("audio_name", names.get(position));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        return listView;
    }
}

/*
 * Shows a dialog with the size, duration, frame size, file name and folder of one media file. The
 * constructor inflates the layout and fills every field at once through loadMetadata. Only then
 * does it build the AlertDialog, so the values are read once and not refreshed while the dialog is
 * open. The close button dismisses the dialog, and show displays it.
 */
package com.brametra.videocpature;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmetro.screenrecord.R;

import java.io.File;
import java.io.IOException;

public class FileInfoDialog {

    private TextView sizeText;
    private TextView lengthText;
    private TextView dimenText;
    private TextView nameText;
    private TextView locationText;
    private ImageButton closeButton;
    private Context context;
    private String filePath;
    /**
     * Divisor for megabytes; it is a double so that size/bytesPerMb keeps the fraction.
     */
    private double bytesPerMb = 1024 * 1024;
    private AlertDialog dialog;

    public FileInfoDialog(Context context, String filePath) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.file_info, null);
        closeButton = (ImageButton) view.findViewById(R.id.close_btn);
        sizeText = (TextView) view.findViewById(R.id.txt_size);
        lengthText = (TextView) view.findViewById(R.id.txt_length);
        dimenText = (TextView) view.findViewById(R.id.txt_dimen);
        nameText = (TextView) view.findViewById(R.id.txt_name);
        locationText = (TextView) view.findViewById(R.id.txt_loc);
        this.filePath = filePath;
        loadMetadata();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(view);
        this.dialog = builder.create();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    private String formatSize(long size) {
        // Below one megabyte the size is shown in whole kilobytes, truncated: 500000 bytes gives
        // 488K. Above that, 1536000 bytes is 1.4648 MB, shown as "1.46M".
        if (size < bytesPerMb) {
            return size/1024 + "K";
        }
        double sz = size/bytesPerMb;
        return String.format("%.2f", sz) + "M";
    }

    private String formatDuration(String duration) {
        String result = null;
        if (!TextUtils.isEmpty(duration)) {
            try {
                // The duration is in milliseconds. For example, 3725000 is 3725 s, giving sec 5,
                // min 2 and hour 1, shown as "01:02:05"; under an hour only minutes and seconds
                // appear, as "02:05". A missing or non-numeric value leaves the result null.
                long t = Long.parseLong(duration);
                long sec = t/1000%60;
                long min = t/1000/60%60;
                long hour = t/1000/60/60%24;
                if (hour != 0) {
                    result = String.format("%02d:%02d:%02d", hour, min ,sec);
                } else {
                    result = String.format("%02d:%02d", min ,sec);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void loadMetadata() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // A failure here is only logged; the three extracts below still run on the retriever.
            mmr.setDataSource(filePath);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            // The retriever is released right after the three reads, before any view is touched.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The name is what follows the last '/', and the folder is what precedes it:
        // "/sdcard/v/a.mp4" gives "a.mp4" and "/sdcard/v". The folder substring needs at least one
        // '/' in the path.
        int idx = filePath.lastIndexOf('/');
        String name = filePath.substring(idx+1);
        String loc = filePath.substring(0, idx);
        File file = new File(filePath);
        // File.length gives 0 when the file does not exist, which is shown as 0K.
        long size = file.length();

        sizeText.setText(formatSize(size));
        dimenText.setText(width + " x " + height);
        lengthText.setText(formatDuration(duration));
        nameText.setText(name);
        locationText.setText(loc);
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }
}

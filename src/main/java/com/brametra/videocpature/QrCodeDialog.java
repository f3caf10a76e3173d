/*
 * Shows a dialog holding one fixed image from the app's drawables, and tapping the image dismisses
 * it. The dialog is built once in the constructor; show only displays it.
 */
package com.brametra.videocpature;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.talmetro.screenrecord.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class QrCodeDialog {

    private AlertDialog dialog;

    public QrCodeDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_dialog, null);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.group_img);
        image.setImageResource(R.drawable.qrcode_1522987696554);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        this.dialog = builder.create();
        // Besides this tap, the AlertDialog keeps its default back-key and outside-touch handling.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public  void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}

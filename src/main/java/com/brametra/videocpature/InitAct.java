/*
 * Full-screen launch screen that checks the storage and audio-recording permissions before moving
 * to the home screen. onCreate calls checkPermissions. If any permission is missing, it asks the
 * system for those under request code 1001; otherwise it opens the home screen after one second.
 * The system replies through onRequestPermissionsResult, which opens the home screen only if every
 * result is granted. Otherwise it shows one dialog per denied permission, and each dialog's OK
 * button closes this activity, so the app goes no further without the permissions.
 */
package com.brametra.videocpature;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.talmetro.screenrecord.R;

import java.util.ArrayList;
import java.util.List;

public class InitAct extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private void checkPermissions() {
        String[] permissons = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        // Only permissions not yet granted are collected, so the request asks for just what is
        // missing.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < permissons.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissons[i]) != PackageManager.PERMISSION_GRANTED) {
                list.add(permissons[i]);// 添加还未授予的权限
            }
        }
        // The request code 1001 must match the value checked in onRequestPermissionsResult, or the
        // reply is ignored and the screen never moves on.
        if (list.size() > 0) {
            // 请求权限方法
            ActivityCompat.requestPermissions(this, list.toArray(new String[0]), 1001);
        } else {
            // When everything is already granted, the home screen opens after a 1000 ms delay,
            // posted on the handler of the thread that ran onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openHome();
                }
            }, 1000);
        }
    }

    /**
     * Maps the permission name to its explanation text, with both storage permissions sharing one
     * message. Pressing OK finishes this activity instead of continuing.
     */
    private void showPermissionDialog(String perssion) {
        String mess = "";
        if (perssion.equals(Manifest.permission.RECORD_AUDIO)) {
            mess = getString(R.string.audio_per);
        } else if (perssion.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                perssion.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mess = getString(R.string.disk_per);
        }
        new AlertDialog.Builder(this)
                .setMessage(mess)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Finishing after the start removes this launch screen from the back stack, so pressing back
     * from the home screen does not return here.
     */
    private void openHome() {
        Intent innt = new Intent(this, HomeActivity.class);
        startActivity(innt);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_init_ly);
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1001) {
            boolean premsOk = true;
            // Each denied entry shows its own dialog, so denying two permissions stacks two
            // dialogs. An empty grantResults array skips the loop and leaves premsOk true, which
            // opens the home screen.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog(permissions[i]);
                    premsOk = false;
                }
            }
            if (premsOk) {
                openHome();
            }
        }
    }
}

package com.brametra.videocpature;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;

import com.talmetro.screenrecord.R;

/**
 * Counts down in the service's toast, then starts its recorder and posts the foreground
 * notification whose tap sends STOP_ACTION back to the service.
 */
public class RecordCountdown extends CountDownTimer {

    private RecordService service;

    public RecordCountdown(RecordService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        service.toast.setText(service.getString(R.string.start_tips, millisUntilFinished / 1000));
        service.toast.show();
    }

    @Override
    public void onFinish() {
        service.recorder.start();
        Intent stop = new Intent(service, RecordService.class).setAction("STOP_ACTION");
        PendingIntent pi = PendingIntent.getService(service, 0, stop, 0);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(service, "record") : new Notification.Builder(service);
        builder.setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(service.getString(R.string.n_title))
                .setContentText(service.getString(R.string.n_btn));
        service.startForeground(10001, builder.build());
    }
}

/*
 * Takes screenshots on a shake while running as a foreground service. The start intent names a
 * save folder and a notification icon, and the projection comes from the consent Intent stored
 * beforehand through setProjectionData. A strong jolt posts to captureHandler, which pulls the
 * latest frame from an ImageReader. When no frame is ready, scheduleRetry mirrors the screen into
 * the reader through a virtual display and tries again, and a frame that arrives is saved as a PNG
 * by SaveImageTask on a background thread and then registered with the media store. shotPending,
 * set by the shake and cleared after a save or on retry, keeps shakes from stacking captures.
 */
package com.talmetro.recordlibrary.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.talmetro.recordlibrary.RecordResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 截图服务
 */
public class ScreenShotService extends Service {

    /**
     * It is static so the consent Intent can be handed over before the service exists;
     * acquireProjection reads it each time a projection is made.
     */
    private static Intent projectionIntent = null;

    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    /**
     * Width, height and density come from the default display in onCreate and size both the
     * ImageReader and the virtual display, so mirrored frames match the reader.
     */
    private int screenDensity;
    private int screenWidth;
    private int screenHeight;
    private ImageReader imageReader;
    private String saveDir;
    /**
     * 传感器
     */
    private SensorManager sensorManager;
    /**
     * 震动
     */
    private Vibrator vibrator;

    /**
     * Time of the last accepted shake in ms; further shakes within 100 ms of it are ignored.
     */
    private long lastShakeTime = 0;

    /**
     * shotPending is cleared in onPostExecute, whether the save succeeds or not, and in
     * scheduleRetry's first runnable.
     */
    private boolean shotPending = false;

    /**
     * 传感器是否启用
     */
    private boolean sensorRegistered = false;

    /**
     * 传感器事件处理
     */
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Acceleration per axis in m/s², gravity included. The limit of 19 is about twice
            // gravity, so only a firm shake triggers.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            Log.i("DJDJDJ", "vibrate : " + x + " " + y + " " + z);
            //如果有一个值大于19，触发截图
            if ((Math.abs(x) > 19 || Math.abs(y) > 19 || Math.abs(z) > 19)
                    && (System.currentTimeMillis() - lastShakeTime > 100)
                    && !shotPending) {
                // Marking the shot pending before the message is handled blocks further shakes
                // until onPostExecute or a retry clears the flag.
                lastShakeTime = System.currentTimeMillis();
                shotPending = true;
                vibrator.vibrate(200);
                Message msg = new Message();
                msg.what = 10;
                captureHandler.sendMessage(msg);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public static void setProjectionData(Intent projectionData) {
        // Stores the consent Intent for later projections. Being static, it also stays for any
        // later instance of this service.
        projectionIntent = projectionData;
    }

    String buildScreenshotPath(Context context) {
        // Names resolve to whole seconds, so two shots in the same second share a path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = dateFormat.format(new Date());
        // getSaveDirectory already ends with a separator. With a root R and saveDir
        // "screenrecorder", the result is R/screenrecorder/Screenshots/Screenshot_<time>.png.
        StringBuffer buffer = new StringBuffer(getSaveDirectory(context));
        buffer.append("Screenshot")
                .append("_")
                .append(time)
                .append(".png");
        return buffer.toString();
    }

    /**
     * Turns one RGBA Image into a Bitmap, writes it as a PNG to a new path and returns the bitmap,
     * or null when anything fails.
     */
    public class SaveImageTask extends AsyncTask<Image, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Image... images) {
            Image image;
            FileOutputStream fos;
            Bitmap bitmap = null;

            // With no image there is nothing to save. The null still reaches onPostExecute, which
            // clears shotPending.
            if (images == null || images.length < 1 || images[0] == null) {
                return bitmap;
            }

            image = images[0];
            File imagefile = null;

            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Buffer rows can be wider than the image. With width 1080, pixelStride 4 and
            // rowStride 4352, rowPadding is 32 bytes, so the bitmap below is 1080 + 32/4 = 1088
            // pixels wide to take the buffer row for row, then is cropped back to 1080.
            int rowPadding = rowStride - pixelStride * width;
            // create bitmap
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // The reader holds only one image, so it is closed right after copying to let
            // acquireLatestImage deliver the next frame.
            image.close();
            if (bitmap != null) {
                try {
                    imagefile = new File(buildScreenshotPath(getApplicationContext()));
                    if (!imagefile.exists()) {
                        imagefile.createNewFile();
                    }
                    fos = new FileOutputStream(imagefile);
                    if (fos != null) {
                        try {
                            // PNG is lossless, so the quality value 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG,
                                    100,
                                    fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        // The scan broadcasts and insertImage make the file visible to gallery
                        // apps; insertImage also adds a media store entry titled with the file
                        // name.
                        Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(imagefile);
                        media.setData(contentUri);
                        sendBroadcast(media);
                        String imageName = "";
                        // Takes the part after the last slash as the name, e.g.
                        // "Screenshot_<time>.png"; without a slash the name stays empty.
                        int position = contentUri.getPath().lastIndexOf("/");
                        if(position != -1){
                            imageName = contentUri.getPath().substring(position + 1);
                        }
                        MediaStore.Images.Media.insertImage(getContentResolver(), contentUri.getPath(), imageName, null);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imagefile = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    imagefile = null;
                }
            }

            // On any failure a null is returned, so onPostExecute shows no toast.
            if (imagefile == null) {
                bitmap = null;
            }
            return bitmap;
        }

        /**
         * This runs on the UI thread.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Cleared whatever the outcome, so the next shake can capture again.
            shotPending = false;
            if (bitmap != null) {
                Toast.makeText(ScreenShotService.this, getResources().getString(RecordResources.StringResources.save_screen_tip), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //重试操作
    private void scheduleRetry() {
        // The Handler binds to the calling thread's looper. captureImage runs from captureHandler
        // on the main thread, so both runnables run there too.
        Handler handler = new Handler();
        // At 5 ms the virtual display is rebuilt so frames flow into the reader, and shotPending
        // is cleared. At 30 ms capture is tried again, which comes back here if there is still no
        // frame.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMirroring();
                shotPending = false;
            }
        }, 5);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                captureImage();
            }
        }, 30);
    }

    private void createImageReader() {
        // RGBA_8888 at display size with room for one image matches the four bytes per pixel that
        // SaveImageTask copies into an ARGB_8888 bitmap.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight,
                PixelFormat.RGBA_8888, 1);
    }

    private MediaProjectionManager getProjectionManager() {
        return (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
    }

    public void acquireProjection() {
        // projectionIntent must have been set through setProjectionData beforehand.
        projection = getProjectionManager().getMediaProjection(Activity.RESULT_OK, projectionIntent);
    }

    private void createVirtualDisplay() {
        // A display made before is released first, so only one mirrors into the surface.
        releaseVirtualDisplay();
        // AUTO_MIRROR shows the default display's content on the reader's surface, so each frame
        // is a copy of the screen.
        virtualDisplay = projection.createVirtualDisplay("screen-mirror",
                screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    private void stopProjection() {
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    public void startMirroring() {
        // A projection is acquired again only when missing; either way the virtual display is
        // rebuilt.
        if (projection == null) {
            acquireProjection();
            createVirtualDisplay();
        } else {
            createVirtualDisplay();
        }
    }

    //启动图片保存操作
    private void captureImage() {
        // Until the first retry no virtual display feeds the reader. The first shake therefore
        // gets null here and goes through scheduleRetry, which starts mirroring.
        final Image image = imageReader.acquireLatestImage();
        if (image == null) {
            scheduleRetry();
        } else {
            // The save runs on the thread pool.
            new SaveImageTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    image);
        }
    }

    String getSaveDirectory(Context context) {
        String filePath = getStorageRoot(context);
        // saveDir is set in onStartCommand. mkdirs below creates the whole chain, e.g.
        // R/screenrecorder/Screenshots/.
        String path = saveDir + File.separator + "Screenshots" + File.separator;
        StringBuffer buffer = new StringBuffer(filePath);
        buffer.append(File.separator);
        buffer.append(path);
        File file = new File(buffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }

        return buffer.toString();
    }

    String getStorageRoot(Context context) {
        String filePath = null;
        // External storage is used when mounted, otherwise the app's private files folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filePath = Environment.getExternalStorageDirectory().toString();
        } else {
            filePath = context.getFilesDir().toString();
        }
        return filePath;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The reader is built once from this size in createImageReader below.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = displayMetrics.densityDpi;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        sensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        createImageReader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs opposite to setup: the display first, then the projection, then the reader
        // it drew into.
        releaseVirtualDisplay();
        stopProjection();
        imageReader.close();
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
            sensorRegistered = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Stop request from the notification tap. It does not return, so the block below is
            // reached, but the block is skipped while sensorRegistered is still set from the first
            // start.
            if ("com.record.stop.screenshot".equals(action)) {
                stopForeground(true);
                Intent stopIntent = new Intent();
                stopIntent.setAction("com.screen.complete");
                sendBroadcast(stopIntent);
                stopSelf();
            }
        }

        // Setup runs once per service lifetime, gated by sensorRegistered. The first start
        // registers the shake listener, reads the extras, acquires the projection and goes
        // foreground; later starts change nothing here.
        if (sensorManager != null && !sensorRegistered) {
            sensorRegistered = true;
            sensorManager.registerListener(shakeListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            saveDir = intent.getStringExtra("key_video_dir");
            if (TextUtils.isEmpty(saveDir)) {
                saveDir = "screenrecorder";
            }
            // Uses the Intent stored by setProjectionData; the virtual display is made later by
            // startMirroring.
            acquireProjection();
            Intent stopIntent = new Intent(getBaseContext(), ScreenShotService.class);
            stopIntent.setAction("com.record.stop.screenshot");
            // The notification tap sends "com.record.stop.screenshot" back to this service.
            PendingIntent pi = PendingIntent.getService(getBaseContext(), 0, stopIntent, 0);
            final int notifyIcon = intent.getIntExtra("key_notify_icon", RecordResources.DrawableResources.ic_launcher);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), notifyIcon);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, "record");
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setContentIntent(pi)
                    .setSmallIcon(notifyIcon)
                    .setLargeIcon(bitmap)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(getString(RecordResources.StringResources.ss_title))
                    .setContentText(getString(RecordResources.StringResources.ss_btn));
            Notification notification = builder.build();
            // stopForeground(true) in the stop action removes this notification.
            startForeground(10001, notification);
        }
        // The projection can't outlive the process, so the system does not recreate the service
        // after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * 触发截图
     */
    Handler captureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 10 comes from the shake listener; handling it here runs capture from
                // this Handler's looper instead of inside the sensor callback.
                case 10:
                    captureImage();
                    break;
            }
        }
    };
}

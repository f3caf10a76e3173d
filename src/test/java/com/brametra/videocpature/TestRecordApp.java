package com.brametra.videocpature;

import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.HashMap;

import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: Robolectric runs Test<AppClass> for each test as a new process; SoLoader (Fresco)
 * needs a native library folder, AppSettings and FileProvider must not keep an earlier test's
 * context and folders, and a device kills an app of target SDK 24 or more that hands out a
 * file:// link.
 */
public class TestRecordApp extends RecordApp {
    @Override
    public void onCreate() {
        File dir = new File(getCacheDir(), "native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        super.onCreate();
    }
}

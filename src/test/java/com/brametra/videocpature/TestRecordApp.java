package com.brametra.videocpature;

import java.io.File;

import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: Robolectric runs Test<AppClass> for each test as a new process; SoLoader (Fresco)
 * needs a native library folder, and AppSettings must not keep an earlier test's context.
 */
public class TestRecordApp extends RecordApp {
    @Override
    public void onCreate() {
        File dir = new File(getCacheDir(), "native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        super.onCreate();
    }
}

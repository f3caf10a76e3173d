package com.brametra.videocpature;

import java.io.File;

/** Host part: Robolectric runs Test<AppClass>; SoLoader (Fresco) needs a native library folder. */
public class TestRecordApp extends RecordApp {
    @Override
    public void onCreate() {
        File dir = new File(getCacheDir(), "native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}

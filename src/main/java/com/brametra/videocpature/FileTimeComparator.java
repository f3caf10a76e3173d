package com.brametra.videocpature;

import java.io.File;
import java.util.Comparator;

public class FileTimeComparator implements Comparator {
    // newest files first
    public int compareByModified(File o1, File o2) {
        // Arguments are reversed so the newest file sorts first.
        return Long.compare(o2.lastModified(), o1.lastModified());
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw type: passing anything but File throws ClassCastException.
        return compareByModified((File) o1, (File) o2);
    }
}

/*
 * Comparator that orders files by their last-modified timestamps.
 */
package com.brametra.videocpature;

import java.io.File;
import java.util.Comparator;

public class FileTimeComparator implements Comparator<File> {
    // newest files first
    @Override
    public int compare(File o1, File o2) {
        // The arguments are swapped so that a later timestamp sorts earlier, and Long.compare
        // avoids the overflow that subtracting the times could cause.
        return Long.compare(o2.lastModified(), o1.lastModified());
    }
}

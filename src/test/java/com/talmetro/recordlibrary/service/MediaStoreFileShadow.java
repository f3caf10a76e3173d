/*
 * Sends the file-path form of MediaStore.Images.Media.insertImage to its Bitmap form after
 * decoding the file with BitmapFactory, so a saved screenshot can be inserted on the host. A file
 * that fails to decode reaches the Bitmap form as null.
 */
package com.talmetro.recordlibrary.service;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/** Host part: Robolectric's ImageDecoder can't open a file; decode it as Android would. */
@Implements(MediaStore.Images.Media.class)
public class MediaStoreFileShadow extends ShadowMediaStore.ShadowImages.ShadowMedia {
    @Implementation
    protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
        return MediaStore.Images.Media.insertImage(resolver, BitmapFactory.decodeFile(imagePath), name, description);
    }
}

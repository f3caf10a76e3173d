/*
 * Gives Robolectric's surface image one zero-filled RGBA plane sized from the image, so code that
 * reads pixels from an ImageReader frame gets a buffer. Rows are packed with no padding: a 1080 by
 * 1920 image gives a row stride of 4320 and a buffer of 8,294,400 bytes. Each getPlanes call
 * allocates a new buffer.
 */
package com.talmetro.recordlibrary.service;

import android.media.Image;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

/** Host part: the display's frame as one RGBA plane (Robolectric's image has no planes). */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class DisplayImageShadow extends ShadowImageReader.ShadowSurfaceImage {
    @Implementation
    protected Image.Plane[] getPlanes() {
        ByteBuffer frame = ByteBuffer.allocate(getWidth() * getHeight() * 4);
        return new Image.Plane[] {new Image.Plane() {
            @Override
            public int getRowStride() {
                return getWidth() * 4;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                return frame;
            }
        }};
    }
}

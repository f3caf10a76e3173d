package com.brametra.videocpature;

import android.compat.Compatibility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * Host part: a device leaves change 269849258 (a projection needs a callback before its virtual
 * display) off for this app's target SDK; Robolectric counts it as on.
 */
@Implements(value = Compatibility.class, isInAndroidSdk = false)
public class DeviceCompatibilityShadow extends ShadowCompatibility {
    @Implementation
    protected static boolean isChangeEnabled(long changeId) {
        return changeId != 269849258L && ShadowCompatibility.isChangeEnabled(changeId);
    }
}

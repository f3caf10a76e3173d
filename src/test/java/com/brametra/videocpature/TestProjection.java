/*
 * Builds the result intent that the system's screen-capture consent screen returns. A dynamic
 * proxy implements IMediaProjection and reports itself valid and able to project. It is attached
 * to a local Binder, and that binder is stored under the media projection extra key.
 */
package com.brametra.videocpature;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IBinder;

import java.lang.reflect.Proxy;

/** Host part: the consent screen's result, carrying a projection the system would grant. */
public class TestProjection {

    public static Intent consent() {
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
                (p, m, a) -> switch (m.getName()) {
                    case "asBinder" -> binder;
                    case "canProjectAudio", "canProjectVideo", "canProjectSecureVideo", "isValid" -> true;
                    // hashCode and equals go by identity, so the proxy behaves as a plain object
                    // in maps and comparisons.
                    case "hashCode" -> System.identityHashCode(p);
                    case "equals" -> p == a[0];
                    default -> m.getReturnType() == boolean.class ? (Object) false
                            : m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == long.class ? (Object) 0L : null;
                });
        // attachInterface makes queryLocalInterface with this descriptor return the proxy
        // directly, without IPC.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        // The cast selects the putExtra overload that takes an IBinder.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", (IBinder) binder);
    }
}

/*
 * Stand-in for ExoPlayer 1.x's StreamingDrmSessionManager. There is no MediaDrm here: opening the
 * session sends one key request, with no data and an empty default URL so that the callback's own
 * licence URI is used, through the MediaDrmCallback. Its answer is not applied; a failure is
 * reported to the event listener and fails every renderer that opens the session.
 */
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlaybackException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.UUID;

public class StreamingDrmSessionManager {

    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    private final UUID uuid;
    private final MediaDrmCallback callback;
    private final Handler eventHandler;
    private final EventListener eventListener;

    private boolean opened;
    private Exception error;

    public StreamingDrmSessionManager(UUID uuid, Looper playbackLooper, MediaDrmCallback callback,
        HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
        EventListener eventListener) throws UnsupportedDrmException {
        if (uuid == null) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        this.uuid = uuid;
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * Called on the playback thread by each renderer that shares the session.
     */
    public synchronized void open() throws ExoPlaybackException {
        if (!opened) {
            opened = true;
            try {
                callback.executeKeyRequest(uuid, newKeyRequest());
                eventHandler.post(eventListener::onDrmKeysLoaded);
            } catch (Exception e) {
                error = e;
                eventHandler.post(() -> eventListener.onDrmSessionManagerError(e));
            }
        }
        if (error != null) {
            throw new ExoPlaybackException(error);
        }
    }

    private static MediaDrm.KeyRequest newKeyRequest() throws ReflectiveOperationException {
        Constructor<MediaDrm.KeyRequest> constructor = MediaDrm.KeyRequest.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        MediaDrm.KeyRequest request = constructor.newInstance();
        set(request, "mData", new byte[0]);
        set(request, "mDefaultUrl", "");
        return request;
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

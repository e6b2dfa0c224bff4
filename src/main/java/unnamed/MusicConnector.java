/*
 * connect first tears down any earlier connection, finds the player's MediaBrowserService and
 * starts an asynchronous MediaBrowserCompat connection. On connection, a MediaControllerCompat is
 * built from the session token, the callback is registered, and the current metadata and state are
 * pushed once so the listener starts in sync. dispatchMediaKey works only while that controller
 * exists. A suspended connection drops the controller; disconnect also drops the browser and
 * listener.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import java.util.List;

/**
 * Reaches the chosen player through its MediaBrowserService when no platform MediaController is
 * held: connects a MediaBrowserCompat, then follows the player's session with a
 * MediaControllerCompat and hands its events to the listener in MusicListener's form.
 */
public final class MusicConnector {
    private MediaBrowserCompat browser;
    private MediaControllerCompat controller;
    private MusicListener listener;

    /**
     * One callback instance is reused across connections, so unregisterCallback removes exactly
     * what was registered.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (listener == null) return;
            Bundle bundle = new Bundle();
            // Null metadata still produces a call, with an empty bundle, so the listener hears
            // that there is neither title nor art.
            if (metadata != null) {
                Bitmap bmp = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART);
                // ART is preferred over ALBUM_ART; if both are missing, key_bmp is left out.
                if (bmp == null) {
                    bmp = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
                }
                if (bmp != null) {
                    bundle.putParcelable("key_bmp", bmp);
                }
                String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                if (title != null) {
                    bundle.putString("key_title", title);
                }
            }
            listener.onMetadataChanged(bundle);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (listener != null && state != null) {
                listener.onPlaybackStateChanged(state.getState());
            }
        }

        @Override
        public void onSessionDestroyed() {
            if (listener != null) {
                listener.onSessionDestroyed();
            }
        }
    };

    /**
     * Returns false when the player has no MediaBrowserService; otherwise the connection is
     * started and the controller follows once it is made.
     */
    public boolean connect(final Context context, String packageName, MusicListener musicListener) {
        // Runs first so a repeated connect never leaves an old browser or callback attached.
        disconnect();
        List<ResolveInfo> services = WorkOutUtils.queryMediaBrowserServices(context.getPackageManager(), packageName, null);
        // Only the first matching service is used. When there is none, false is returned before
        // the new listener is stored.
        if (services.isEmpty() || services.get(0).serviceInfo == null) {
            return false;
        }
        listener = musicListener;
        ComponentName component = new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
        // The application context is used so the browser and controller do not hold the calling
        // activity.
        final Context appContext = context.getApplicationContext();
        browser = new MediaBrowserCompat(appContext, component, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                try {
                    // The session token is only available once connected, which is why the
                    // controller is built here. Any failure leaves controller null, so key presses
                    // report false.
                    controller = new MediaControllerCompat(appContext, browser.getSessionToken());
                    controller.registerCallback(controllerCallback);
                    // Pushing the current values now means the listener learns what is playing
                    // without waiting for the next change.
                    controllerCallback.onMetadataChanged(controller.getMetadata());
                    controllerCallback.onPlaybackStateChanged(controller.getPlaybackState());
                } catch (Exception e) {
                    controller = null;
                }
            }

            @Override
            public void onConnectionSuspended() {
                clearReferences();
            }
        }, null);
        browser.connect();
        return true;
    }

    /**
     * Sends one press (down and up) to the player's session; false while no session is held.
     */
    public boolean dispatchMediaKey(int keyCode) {
        if (controller == null) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and a repeat count of 0, making one press. The result is
        // true only if the session accepted both.
        boolean down = controller.dispatchMediaButtonEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        boolean up = controller.dispatchMediaButtonEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        return down && up;
    }

    /**
     * Drops the session controller, so key presses fall through to the other paths.
     */
    public void clearReferences() {
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }
    }

    /**
     * Also clears the listener, so a later connect must pass one in again.
     */
    public void disconnect() {
        clearReferences();
        if (browser != null) {
            browser.disconnect();
            browser = null;
        }
        listener = null;
    }
}

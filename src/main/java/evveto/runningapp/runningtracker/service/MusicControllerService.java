/*
 * Runs as a notification listener so it may read other apps' media sessions, and forwards the
 * chosen player's metadata and playback state to clientListener as a Bundle and an int.
 * registerMediaSession takes the player package from WorkOutUtils. From API 21 it follows the
 * matching active MediaController through SessionCallback; on older versions, or when no session
 * matches, it falls back to MusicConnector. A sessions-changed listener posts message 0x10, and
 * onMessage answers it by registering again, so a player that starts later is picked up.
 * unregisterMediaSession drops the listener and all controllers; onDestroy calls it and also
 * removes the sessions listener.
 */
package evveto.runningapp.runningtracker.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.MusicConnector;
import unnamed.MusicListener;
import unnamed.WeakHandler;
import unnamed.ServiceBinder;
import unnamed.WorkOutUtils;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MusicControllerService extends NotificationListenerService implements RemoteController.OnClientUpdateListener, WeakHandler.MessageCallback {
    private ServiceBinder<MusicControllerService> serviceBinder;
    public RemoteController remoteController;
    /**
     * Session of the chosen player found on the API 21 path; sessionCallback is the callback
     * registered on it, and the two are set and cleared together.
     */
    public MediaController mediaController = null;
    public SessionCallback<MusicListener> sessionCallback = null;
    MediaSessionManager.OnActiveSessionsChangedListener sessionsListener = null;
    public MusicConnector compatController = null;
    WeakHandler<MusicControllerService> handler = null;

    /**
     * SessionCallback and MusicConnector receive the value held here when registerMediaSession
     * runs, while the RemoteController callbacks read it on each update.
     */
    public MusicListener clientListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder and handler are created here, before any bind or sessions callback can use
        // them.
        serviceBinder = new ServiceBinder<>(this);
        handler = new WeakHandler<>(this);
    }


    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // The sessions-changed listener posts 0x10 with a 500 ms delay; handling it rebuilds
            // the session registration.
            case 0x10:
                registerMediaSession();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks and connections are released before the sessions listener is removed, and the
        // SDK check guards the API 21 MediaSessionManager calls.
        unregisterMediaSession();
        if (sessionsListener != null && Build.VERSION.SDK_INT >= 21) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (mediaSessionManager != null) {
                mediaSessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
            }
            sessionsListener = null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * Converts RemoteControlClient play states to PlaybackState constants so both update paths
     * report one set of values; for example PLAYSTATE_PLAYING becomes STATE_PLAYING, and unknown
     * states become 0, the value of STATE_NONE.
     */
    private static int mapPlaybackState(int rcState) {
        switch (rcState) {
            case RemoteControlClient.PLAYSTATE_BUFFERING:
                return PlaybackState.STATE_BUFFERING;
            case RemoteControlClient.PLAYSTATE_ERROR:
                return PlaybackState.STATE_ERROR;
            case RemoteControlClient.PLAYSTATE_FAST_FORWARDING:
                return PlaybackState.STATE_FAST_FORWARDING;
            case RemoteControlClient.PLAYSTATE_PAUSED:
                return PlaybackState.STATE_PAUSED;
            case RemoteControlClient.PLAYSTATE_PLAYING:
                return PlaybackState.STATE_PLAYING;
            case RemoteControlClient.PLAYSTATE_REWINDING:
                return PlaybackState.STATE_REWINDING;
            case RemoteControlClient.PLAYSTATE_STOPPED:
                return PlaybackState.STATE_STOPPED;
            default:
                return 0;
        }
    }

    @TargetApi(21)
    public final static class SessionCallback<T extends MusicListener> extends MediaController.Callback {
        private WeakReference<T> listenerRef;

        public SessionCallback(T listener) {
            this.listenerRef = new WeakReference<T>(listener);
        }

        @Override
        public final void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            T listener = listenerRef.get();
            if (listener != null) {
                Bundle bundle = new Bundle();
                if (metadata != null) {
                    // Artwork falls back from METADATA_KEY_ART to METADATA_KEY_ALBUM_ART, and
                    // absent values are left out of the bundle; null metadata still delivers an
                    // empty bundle.
                    Bitmap bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if (bmp == null) {
                        bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                    }
                    if (bmp != null) {
                        bundle.putParcelable("key_bmp", bmp);
                    }
                    String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                    if (title != null) {
                        bundle.putString("key_title", title);
                    }
                }
                listener.onMetadataChanged(bundle);
            }
        }

        @Override
        public final void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            T listener = listenerRef.get();
            if (listener != null) {
                // A null state is reported as STATE_NONE.
                listener.onPlaybackStateChanged(state != null ? state.getState() : PlaybackState.STATE_NONE);
            }
        }

        @Override
        public final void onSessionDestroyed() {
            super.onSessionDestroyed();
            T listener = listenerRef.get();
            if (listener != null) {
                listener.onSessionDestroyed();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onClientChange(boolean clearing) {
        Log.d("MusicInfo", "onClientChange " + clearing);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        Log.d("MusicInfo", "onClientMetadataUpdate " + metadataEditor.toString());
        // Builds the same key_bmp and key_title bundle as SessionCallback, so the listener sees
        // one format from both sources; updates are ignored while clientListener is null.
        if (clientListener != null) {
            Bundle bundle = new Bundle();
            Bitmap bmp = metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);
            if (bmp != null) {
                bundle.putParcelable("key_bmp", bmp);
            }
            String title = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
            if (title != null) {
                bundle.putString("key_title", title);
            }
            clientListener.onMetadataChanged(bundle);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        Log.d("MusicInfo", "onClientPlaybackStateUpdate " + state);
        if (clientListener != null) {
            // Both playback-state overloads forward only the mapped state; time, position and
            // speed are logged and then dropped.
            clientListener.onPlaybackStateChanged(mapPlaybackState(state));
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        Log.d("MusicInfo", "onClientPlaybackStateUpdate " + state + ", " + stateChangeTimeMs + ", " + currentPosMs + ", " + speed);
        if (clientListener != null) {
            clientListener.onPlaybackStateChanged(mapPlaybackState(state));
        }
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        Log.d("MusicInfo", "onClientTransportControlUpdate " + transportControlFlags);
    }

    public void onClientSessionEvent(String event, Bundle extras) {
    }


    public final boolean registerMediaSession() {
        String mPlayer = WorkOutUtils.getMusicPlayer(this);
        // Nothing is registered, and false is returned, when no player package is set or the
        // notification-listener check fails.
        if (!TextUtils.isEmpty(mPlayer) && WorkOutUtils.isNotificationListenerEnabled(this)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                if (mediaSessionManager != null) {
                    // An earlier API 21 registration is undone first, so re-entry from message
                    // 0x10 does not leave two callbacks registered.
                    if (mediaController != null && sessionCallback != null) {
                        mediaController.unregisterCallback(sessionCallback);
                        mediaController = null;
                        compatController = null;
                        sessionCallback = null;
                    }
                    // The listener is added once per service, and bursts of session changes within
                    // 500 ms collapse into one 0x10 message because a pending message is not
                    // posted again.
                    if (sessionsListener == null) {
                        sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                            @Override
                            public final void onActiveSessionsChanged(List<MediaController> controllers) {
                                if (!handler.hasMessages(0x10)) {
                                    handler.sendEmptyMessageDelayed(0x10, 500);
                                }
                            }
                        };
                        mediaSessionManager.addOnActiveSessionsChangedListener(sessionsListener, new ComponentName(this, MusicControllerService.class));
                    }
                    List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(this, MusicControllerService.class));
                    // The first active session whose package name equals the player package is
                    // taken; if none matches, mediaController stays null and the compat path below
                    // runs.
                    for (MediaController controller : controllers) {
                        String packageName = controller.getPackageName();
                        Log.d("MusicInfo", "Controller: from " + packageName + ", want " + mPlayer);
                        if (mPlayer.equals(packageName)) {
                            mediaController = controller;
                            break;
                        }
                    }
                    if (mediaController != null) {
                        Log.d("MusicInfo", "registerMediaSession api21");
                        sessionCallback = new SessionCallback<MusicListener>(clientListener);
                        mediaController.registerCallback(sessionCallback);
                        return true;
                    }
                }
            }

            // This path is reached on versions below API 21, when the session manager is missing,
            // or when no session matched; an existing MusicConnector is reused rather than
            // rebuilt.
            if (mediaController == null) {
                if (compatController == null) {
                    compatController = new MusicConnector();
                }
                if (compatController.connect(this, mPlayer, clientListener)) {
                    Log.d("MusicInfo", "registerMediaSession compat");
                    return true;
                }
            }
        }
        return false;
    }


    public final void unregisterMediaSession() {
        // clientListener is cleared first, so the RemoteController callbacks stop forwarding at
        // once.
        clientListener = null;
        if (mediaController != null && sessionCallback != null) {
            // unregisterCallback needs API 21, but the fields are cleared on any version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaController.unregisterCallback(sessionCallback);
            }
            mediaController = null;
            sessionCallback = null;
        }
        if (compatController != null) {
            compatController.disconnect();
            compatController = null;
        }
        if (remoteController != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.unregisterRemoteController(remoteController);
                remoteController = null;
            }
        }

    }

}

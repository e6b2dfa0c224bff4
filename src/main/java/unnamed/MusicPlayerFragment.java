/*
 * Runs a small music control strip that shows the current track title, album art and play/pause
 * icon, and sends play, pause, next and previous to the user's chosen player app. With
 * notification-listener access on KitKat or later it binds MusicControllerService, which registers
 * a media session and a RemoteController. Below KitKat it uses a MusicConnector instead, and
 * either path reports to MusicCallback, which caches metadata and state in fields and redraws.
 * Button taps go through sendMediaKey, which tries the session controller, the compat controller
 * or the connector, then falls back to sending a raw media key. A local broadcast tears the setup
 * down and rebuilds it, onResume re-reads the chosen player, and onDestroyView releases
 * everything.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RemoteController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.service.MusicControllerService;

public final class MusicPlayerFragment extends BaseFragment implements View.OnClickListener, ActBroadCastReceiver.Callback {
    
    ViewGroup musicArea;
    TextView titleView;
    ImageView playPauseButton, nextButton, previousButton, albumArt, playlistButton;
    /**
     * Last title, artwork and playback state from the callbacks, kept so each callback can redraw
     * the whole strip.
     */
    private Bitmap albumBitmap;
    private String trackTitle;
    private int playbackState;
    
    /**
     * Set only in onServiceConnected and cleared on disconnect or teardown; while non-null,
     * sendMediaKey tries the service's controllers before anything else.
     */
    private MusicControllerService musicService;
    /**
     * Non-null once initMusicController has passed the permission check and found a player, so
     * onClick, onResume and onBroadcastAction treat null as not set up.
     */
    private MusicCallback serviceCallback;
    private ServiceConnection serviceConnection;
    private MusicConnector localPlayer = null;
    /**
     * targetPackage is the player package reported by WorkOutUtils, and lastPackage lets onResume
     * recompute mediaButtonSupported only when that package changes.
     */
    private String targetPackage = null;
    private String lastPackage = null;
    /**
     * True when the target package has at least one media button receiver, in which case a failed
     * dispatch sends a key aimed straight at that package.
     */
    private boolean mediaButtonSupported = false;
    private ActBroadCastReceiver<MusicPlayerFragment> broadcastReceiver = null;
    
    final class MusicCallback implements MusicListener {
        
        @Override
        public void onSessionDestroyed() {
            // Dropping the service's controller references makes sendMediaKey skip those paths and
            // use the fallbacks once the session is gone.
            if (musicService != null) {
                MusicControllerService service = musicService;
                service.mediaController = null;
                service.sessionCallback = null;
                if (service.compatController != null) {
                    service.compatController.clearReferences();
                }
            }
            if (localPlayer != null) {
                localPlayer.clearReferences();
            }
        }
        
        @Override
        public void onPlaybackStateChanged(int state) {
            // The state is stored before the context check, so a later metadata callback draws the
            // latest state even if this one arrived while detached.
            playbackState = state;
            final Context context = getContext();
            if (context == null) {
                return;
            }
            // States other than stopped, paused and playing, such as buffering, leave the icon as
            // it was.
            switch (playbackState) {
                case PlaybackState.STATE_STOPPED:
                case PlaybackState.STATE_PAUSED:
                    playPauseButton.setImageResource(R.drawable.ic_wp_music_play);
                    break;
                case PlaybackState.STATE_PLAYING:
                    playPauseButton.setImageResource(R.drawable.ic_wp_music_pause);
                    break;
            }
            
            // An empty title hides the text view rather than leaving a blank line in the strip.
            if (TextUtils.isEmpty(trackTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(trackTitle);
            }
            if (albumBitmap != null) {
                albumArt.setImageBitmap(albumBitmap);
            } else {
                albumArt.setImageResource(R.drawable.default_art);
            }
        }
        
        @Override
        public void onMetadataChanged(Bundle metaData) {
            // A title missing from the bundle becomes "<unknown>", so the view is hidden only when
            // the metadata carries an empty title.
            trackTitle = metaData.getString("key_title", "<unknown>");
            albumBitmap = metaData.getParcelable("key_bmp");
            final Context context = getContext();
            if (context == null) {
                return;
            }
            // Redraws with the last known playback state, since metadata and state arrive in
            // separate callbacks.
            switch (playbackState) {
                case PlaybackState.STATE_STOPPED:
                case PlaybackState.STATE_PAUSED:
                    playPauseButton.setImageResource(R.drawable.ic_wp_music_play);
                    break;
                case PlaybackState.STATE_PLAYING:
                    playPauseButton.setImageResource(R.drawable.ic_wp_music_pause);
                    break;
            }
            
            if (TextUtils.isEmpty(trackTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(trackTitle);
            }
            if (albumBitmap != null) {
                albumArt.setImageBitmap(albumBitmap);
            } else {
                albumArt.setImageResource(R.drawable.default_art);
            }
        }
    }
    
    /**
     * Tries handlers in order and stops at the first success: the Lollipop session controller, the
     * compat controller, the connector, then a key sent to the target package if it has media
     * button receivers, then the RemoteController, then a key sent with no package.
     */
    private void sendMediaKey(Context context, int keyCode) {
        boolean succeeded = false;
        if (musicService != null) {
            MusicControllerService service = musicService;
            // On this path any key code counts as handled, including codes the switch ignores.
            if (service.mediaController != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // Toggles by the current state: playing means pause, while a null state or
                        // any other state means play.
                        if (service.mediaController.getPlaybackState() != null
                                && service.mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                            service.mediaController.getTransportControls().pause();
                            break;
                        }
                        service.mediaController.getTransportControls().play();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        service.mediaController.getTransportControls().skipToNext();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        service.mediaController.getTransportControls().skipToPrevious();
                        break;
                    default:
                        break;
                }
                succeeded = true;
            } else if (service.compatController != null && service.compatController.dispatchMediaKey(keyCode)) {
                succeeded = true;
            }
        } else if (localPlayer != null) {
            // The connector is used only when no service is bound, and it reports its own success.
            succeeded = localPlayer.dispatchMediaKey(keyCode);
        }
        
        // If this failed, try to send the command directly to the
        // music application.
        if (!succeeded) {
            // With media button receivers available, the targeted key is the final attempt and the
            // RemoteController is never tried.
            if (mediaButtonSupported) {
                WorkOutUtils.sendMediaKey(context, keyCode, targetPackage);
                return;
            }
            if (musicService != null) {
                MusicControllerService service = musicService;
                if (service.remoteController != null) {
                    // A down and an up event make one button press, and the press counts only if
                    // both were accepted.
                    KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                    boolean downSent = service.remoteController.sendMediaKeyEvent(downEvent);
                    KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
                    boolean upSent = service.remoteController.sendMediaKeyEvent(upEvent);
                    succeeded = downSent && upSent;
                } else {
                    succeeded = false;
                }
            }
            if (!succeeded) {
                WorkOutUtils.sendMediaKey(context, keyCode, null);
            }
        }
    }
    
    private void initMusicController(Context context) {
        // targetPackage is refreshed before the permission check, so it stays current even when
        // setup stops early.
        targetPackage = WorkOutUtils.getMusicPlayer(context);
        if (!WorkOutUtils.isNotificationListenerEnabled(context)) {
            return;
        }
        if (!TextUtils.isEmpty(targetPackage)) {
            serviceCallback = new MusicCallback();
            // Setting serviceCallback here marks the controller as set up, even though the service
            // binding is still pending.
            mediaButtonSupported = WorkOutUtils.queryMediaButtonReceivers(context.getPackageManager(), targetPackage, null).size() > 0;
            lastPackage = targetPackage;
            // The permission check repeats the one above and is always true here, so the connector
            // branch runs only below KitKat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && WorkOutUtils.isNotificationListenerEnabled(context)) {
                bindMusicService(context);
            } else {
                localPlayer = new MusicConnector();
                boolean ok = localPlayer.connect(context, targetPackage, serviceCallback);
                // A failed connection is closed and dropped so sendMediaKey never uses a half-open
                // connector.
                if (!ok) {
                    localPlayer.disconnect();
                    localPlayer = null;
                }
            }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void bindMusicService(final Context context) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is expected to be a ServiceBinder exposing the service instance, and
                // the fragment's callback is then attached to that service.
                ServiceBinder binder = (ServiceBinder) service;
                musicService = (MusicControllerService) binder.service;
                musicService.clientListener = serviceCallback;
                
                // available is true if the media session or the RemoteController registered; for
                // example, if the session fails and registerRemoteController throws, it stays
                // false and the controller is cleared so sendMediaKey skips it.
                boolean available = musicService.registerMediaSession();
                musicService.remoteController = new RemoteController(musicService, musicService);
                // Asks the RemoteController for artwork scaled to 400 by 400 pixels.
                musicService.remoteController.setArtworkConfiguration(400, 400);
                
                AudioManager am = (AudioManager) musicService.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    try {
                        available |= am.registerRemoteController(musicService.remoteController);
                    } catch (Exception e) {
                        SampledEventLogger.logException(musicService, "registerRemoteController", e);
                    }
                    if (!available) {
                        musicService.remoteController = null;
                    }
                }
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After an unexpected disconnect both fields are null, so onResume will run setup
                // again while the permission is still granted.
                musicService = null;
                serviceCallback = null;
            }
        };
        Intent startServ = new Intent(context, MusicControllerService.class);
        // Binding is asynchronous: musicService stays null until onServiceConnected, so taps
        // before then use the fallback paths.
        context.bindService(startServ, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getContext();
        View root = inflater.inflate(R.layout.fragment_music_controller, container, false);
        musicArea = (ViewGroup) root.findViewById(R.id.cl_music_area);
        titleView = (TextView) musicArea.findViewById(R.id.tv_music_title);
        playPauseButton = (ImageView) musicArea.findViewById(R.id.iv_music_play_pause);
        nextButton = (ImageView) musicArea.findViewById(R.id.iv_music_next);
        previousButton = (ImageView) musicArea.findViewById(R.id.iv_music_pre);
        albumArt = (ImageView) musicArea.findViewById(R.id.iv_music_icon);
        playlistButton = (ImageView) musicArea.findViewById(R.id.iv_music_play_list);
        
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        
        // Start music service
        initMusicController(context);
        // The receiver is registered with the local broadcast manager and unregistered in
        // onDestroyView.
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        return root;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LocaleUtils.applyLocale(context);
    }
    
    @Override
    public void onBroadcastAction(Context context, String action, Intent data) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action)) {
            // Without setup or notification access, the permission dialog is shown instead of a
            // rebuild.
            if (serviceCallback == null && !WorkOutUtils.isNotificationListenerEnabled(activity)) {
                new MusicPermissionDialog(activity).show();
            } else {
                // Releases the current binding and connector before setting up again.
                if (musicService != null) {
                    // Same teardown order as onDestroyView: session, callback, connector, then the
                    // binding.
                    musicService.unregisterMediaSession();
                    musicService = null;
                }
                serviceCallback = null;
                if (localPlayer != null) {
                    localPlayer.disconnect();
                    localPlayer = null;
                }
                if (serviceConnection != null) {
                    activity.unbindService(serviceConnection);
                    serviceConnection = null;
                }
                initMusicController(activity);
            }
        }
    }
    
    /**
     * Does nothing before onCreateView has assigned musicArea.
     */
    public void setMusicAreaVisibility(int visibility) {
        if (musicArea != null) {
            musicArea.setVisibility(visibility);
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final Context context = getContext();
        // Clearing the listeners stops the released buttons from holding a reference to this
        // fragment.
        playPauseButton.setOnClickListener(null);
        nextButton.setOnClickListener(null);
        previousButton.setOnClickListener(null);
        playlistButton.setOnClickListener(null);
        // Unregister broadcast receiver.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // Release music service
        if (musicService != null) {
            // The media session is unregistered while the service reference is still held, then
            // the reference is dropped.
            musicService.unregisterMediaSession();
            musicService = null;
        }
        serviceCallback = null;
        if (localPlayer != null) {
            localPlayer.disconnect();
            localPlayer = null;
        }
        if (serviceConnection != null) {
            // Unbinds with the same context that will be current for the whole teardown.
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }
    
    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        // The player package is resolved lazily; if none has been chosen, the selection dialog
        // opens and no key is sent.
        if (TextUtils.isEmpty(targetPackage)) {
            targetPackage = WorkOutUtils.getMusicPlayer(context);
            if (TextUtils.isEmpty(targetPackage)) {
                WorkOutUtils.showMusicSelectDialog(context);
                return;
            }
        }
        // Check notification permission
        if (serviceCallback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !WorkOutUtils.isNotificationListenerEnabled(context)) {
            new MusicPermissionDialog(context).show();
            return;
        }
        switch (v.getId()) {
            case R.id.iv_music_play_pause:
                sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case R.id.iv_music_next:
                sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case R.id.iv_music_pre:
                sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case R.id.iv_music_play_list:
                // Open music player here
                WorkOutUtils.openMusicPlayer(context);
                break;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        final Context context = getContext();
        targetPackage = WorkOutUtils.getMusicPlayer(context);
        // mediaButtonSupported is recomputed only when the chosen player differs from the last one
        // seen.
        if (!targetPackage.equals(lastPackage)) {
            mediaButtonSupported = WorkOutUtils.queryMediaButtonReceivers(context.getPackageManager(), targetPackage, null).size() > 0;
        }
        lastPackage = targetPackage;
        // If access was granted while the fragment was away, setup runs now.
        if (serviceCallback == null && WorkOutUtils.isNotificationListenerEnabled(context)) {
            initMusicController(context);
        }
    }
    
}

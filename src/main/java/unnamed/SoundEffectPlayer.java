/*
 * Process-wide sound-effect player, created once through a synchronized lazy getter and bound to
 * the application context. It keeps a SoundPool limited to one stream on the music stream, a map
 * of sound ids, a list of playing stream ids guarded by lock, and a map of submitted Futures.
 * stopAll cancels every Future and then stops every tracked stream, while clearSoundIds only
 * forgets ids without stopping playback. It implements the audio-focus listener interface, and its
 * callback only logs the change.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

final class SoundEffectPlayer implements AudioManager.OnAudioFocusChangeListener {
    private static SoundEffectPlayer s_Instance;
    /**
     * Read through isAudioFocusHeld. It is volatile, so a write made on one thread is seen by
     * readers on other threads.
     */
    private static volatile boolean s_IsAudioFocusHeld;
    private AudioManager audioManager;
    private ConcurrentHashMap<String, Integer> soundIds = new ConcurrentHashMap<String, Integer>();
    /**
     * ArrayList is not thread-safe, so every access to this list in this class happens inside
     * synchronized(lock).
     */
    private List<Integer> streamIds = new ArrayList<Integer>();
    private SoundPool soundPool;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Object lock = new Object();
    ConcurrentHashMap<Object, Future<?>> pendingTasks = new ConcurrentHashMap<Object, Future<?>>();
    private boolean muted = false;

    public static boolean isAudioFocusHeld() {
        boolean tmp = false;
        if (s_IsAudioFocusHeld) {
            tmp = true;
        }
        return tmp;
    }

    /**
     * Exceptions and Errors raised while getting the service or building the pool are printed and
     * swallowed, leaving those fields null. stopAll then skips its stream loop, because it tests
     * soundPool for null first.
     */
    private SoundEffectPlayer(Context paramContext) {
        Context tmpContext = paramContext.getApplicationContext();
        try {
            this.audioManager = (AudioManager) tmpContext.getSystemService(Context.AUDIO_SERVICE);
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The context matters only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized SoundEffectPlayer getInstance(Context context) {
        SoundEffectPlayer soundEffectPlayer;
        if (s_Instance == null) {
            s_Instance = new SoundEffectPlayer(context);
        }
        soundEffectPlayer = s_Instance;
        return soundEffectPlayer;
    }

    /**
     * Empties both collections without stopping any stream, so sounds already playing keep going
     * but can no longer be stopped through stopAll.
     */
    public final void clearSoundIds() {
        if (this.soundIds != null) {
            this.soundIds.clear();
        }
        synchronized (this.lock) {
            if (this.streamIds != null) {
                this.streamIds.clear();
            }
        }
    }

    /**
     * 此方法用来中断所有提示音播放
     */
    public final void stopAll() {
        if (this.pendingTasks != null) {
            // cancel(true) also interrupts a task that is already running. The entries are then
            // dropped in a single clear after the loop.
            for (Map.Entry<Object, Future<?>> localEntry : this.pendingTasks.entrySet()) {
                localEntry.getKey();
                ((Future<?>) localEntry.getValue()).cancel(true);
            }
            this.pendingTasks.clear();
        }
        synchronized (this.lock) {

            // Each tracked stream is stopped first, and the list is emptied only once the iterator
            // is exhausted, because removing entries during the iteration would break it.
            if ((this.soundPool != null) && (this.streamIds != null) && (this.streamIds.size() > 0)) {
                Iterator<Integer> localIterator1 = this.streamIds.iterator();
                while (true) {
                    if (!localIterator1.hasNext()) {
                        this.streamIds.clear();
                        break;
                    }
                    int tmp = localIterator1.next();
                    this.soundPool.stop(tmp);
                }
            }
            return;
        }
    }

    @Override
    public final void onAudioFocusChange(int paramInt) {
        Log.e("audiofocus", "SoundUtils focusChange=" + String.valueOf(paramInt));
    }
}

/*
 * Checks that a chosen music player's media session reaches the run screen's music area.
 * installPlayer registers a fake player activity for the music category; it is shared with
 * MusicSelectDialogTest. The test then stores that player as the choice, lists
 * MusicControllerService as an enabled notification listener and registers a controller for the
 * player's package. The service built here is returned as the binder for bindService, after which
 * the test starts a run, pushes metadata and a playing state through the controller, and checks
 * the title and play/pause icon.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.WorkoutActivity;
import evveto.runningapp.runningtracker.activity.WorkoutActivityTest;
import evveto.runningapp.runningtracker.service.MusicControllerService;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerFragmentTest {

    /** A music player installed, found by its music category (with the package given, or without). */
    static void installPlayer(Application app, String inPackage) {
        // The ResolveInfo needs both the activity's and its application's package name, since the
        // app reads the player's identity from it.
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Main";
        player.activityInfo.applicationInfo = new ApplicationInfo();
        player.activityInfo.applicationInfo.packageName = "com.example.player";
        // With setPackage(null) the entry answers a category-only query, which is how a player is
        // found when none has been chosen yet.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_APP_MUSIC).setPackage(inPackage), player);
    }

    @Test
    public void thePlayersStateReachesTheRunsMusicArea() {
        Application app = RuntimeEnvironment.getApplication();
        // The user chose a player and let the app read notifications; that player has a media session.
        installPlayer(app, "com.example.player");
        WorkOutUtils.setMusicPlayer(app, "com.example.player");
        ComponentName listener = new ComponentName(app, MusicControllerService.class);
        // The secure setting lists the listener component, the condition under which the platform
        // lets the app read other apps' media sessions.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        // The controller is tagged with the chosen player's package and added as an active
        // session, so it is the one the app matches to its choice.
        shadowOf(controller).setPackageName("com.example.player");
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        MusicControllerService music = Robolectric.buildService(MusicControllerService.class).create().get();
        // bindService for this intent is answered with the binder of the service built above, so
        // the run's music area talks to that instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicControllerService.class),
                listener, music.onBind(new Intent(app, MusicControllerService.class)));

        WorkoutActivity a = WorkoutActivityTest.startRunFromPlanDay();
        WorkoutActivityTest.idle(15);
        // After 15 s of idling, the run screen is showing MusicPlayerFragment.
        assertTrue(WorkoutActivityTest.shows(a, MusicPlayerFragment.class));

        // The title and the playing state are delivered through the controller's callbacks, as the
        // session would send them.
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Morning song").build());
        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        WorkoutActivityTest.idle(1);
        assertEquals("Morning song", ((TextView) a.findViewById(R.id.tv_music_title)).getText().toString());
        ImageView playPause = a.findViewById(R.id.iv_music_play_pause);
        // While the player is playing, the button shows the pause drawable.
        assertEquals(R.drawable.ic_wp_music_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }
}

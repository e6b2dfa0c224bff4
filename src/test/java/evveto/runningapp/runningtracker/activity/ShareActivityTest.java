/*
 * Robolectric tests for ShareActivity, the screen a stored workout opens in. Workouts are saved to
 * WorkoutRepository first, mostly through storeRun; ShareActivity.launch is then called on a plain
 * host Activity, and the intent it started is built into the real screen, so extras match what the
 * app sends. Tests check the figures in the data list, the route map, a typed note saved back to
 * storage, route bounds, the gift ad with no fill, the split rows of the opened workout and
 * closing. FreshProcess.reset runs before each test.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.view.LocationTrackerView;
import unnamed.GeoPoint;
import unnamed.RouteRecord;
import unnamed.WorkOutUtils;
import unnamed.WorkoutRecord;
import unnamed.WorkoutRepository;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import android.widget.FrameLayout;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.Screens;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Fixed start time used as the key when storing and finding the workout.
     */
    public static final long START = 1767261600000L;

    /** Stores a finished 5 km, 30 min, 320 kcal run rated brutal (3) with a short route, as the run screen does. */
    public static WorkoutRecord storeRun(Application app, int week, int day, long start) {
        // Three points, each a little further north and east than the last.
        ArrayList<GeoPoint> route = new ArrayList<>();
        route.add(new GeoPoint(52.5200, 13.4050));
        route.add(new GeoPoint(52.5250, 13.4150));
        route.add(new GeoPoint(52.5300, 13.4250));
        return storeRun(app, week, day, start, route);
    }

    static WorkoutRecord storeRun(Application app, int week, int day, long start, ArrayList<GeoPoint> route) {
        // The record takes the current workout level plus the given week and day; its summary is
        // 5000 m, 1800 s, 320 kcal, no split arrays, an empty note and feel 3. It is saved under
        // its year, week, dayOfWeek and startTime, and the returned object is the one built here,
        // not one read back.
        WorkoutRecord record = WorkoutRecord.create(WorkOutUtils.getWorkoutLevel(app), week, day);
        record.startTime = start;
        record.summary = RouteRecord.create(5000f, 1800, 320f, null, null, null, "", 3, route);
        WorkoutRepository.save(app, record.year, record.week, record.dayOfWeek, record.startTime, record.toJsonString());
        return record;
    }

    static void texts(View view, StringBuilder out) {
        // Walks the tree depth first and appends every TextView's text followed by '|', so a test
        // can look for neighbouring texts such as "5.0|km|".
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void storedWorkoutOpensWithItsFiguresAndRouteAndTheNoteIsSavedBack() {
        Application app = RuntimeEnvironment.getApplication();
        storeRun(app, 2, 3, START);
        // Confirms the save can be found by START before the screen opens.
        assertNotNull(WorkoutRepository.findWorkout(app, START));
        Activity history = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(history, 1, 2, 3, START, null, false);
        // launch only starts an intent from the host; that queued intent is taken and built into
        // the real ShareActivity.
        Intent intent = Shadows.shadowOf(history).getNextStartedActivity();
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity activity = controller.get();

        RecyclerView list = activity.findViewById(R.id.rv_data);
        // The list is measured 1080 px wide and up to 4000 px tall, then laid out, so its rows are
        // bound before their texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        StringBuilder shown = new StringBuilder();
        texts(list, shown);
        // 5000 m appears as "5.0" followed by "km", 1800 s as "30:00" and 320 kcal as "320.0".
        assertTrue(shown.toString(), shown.toString().contains("5.0|km|"));
        assertTrue(shown.toString(), shown.toString().contains("30:00"));
        assertTrue(shown.toString(), shown.toString().contains("320.0"));
        // The map view is the first child of the parent that holds iv_center_map.
        View map = ((ViewGroup) activity.findViewById(R.id.iv_center_map).getParent()).getChildAt(0);
        assertTrue("the route is drawn on the map", map instanceof LocationTrackerView);

        EditText note = activity.findViewById(R.id.et_add_a_note);
        note.setText("windy by the river");
        // Two seconds of idle let any delayed save run; the record is then read back from storage,
        // not from the screen.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RouteRecord saved = WorkoutRepository.findWorkout(app, START).summary;
        assertEquals("windy by the river", saved.note);
        // Saving the note keeps the feel value 3 that storeRun wrote.
        assertEquals("the rating stays", 3, saved.feel);
        // Drives the screen through the rest of its lifecycle.
        controller.pause().stop().destroy();
    }

    /**
     * Second fixed start time, used as a workout key.
     */
    private static final long T0 = 1_700_000_000_000L;

    @Test
    public void aStoredRoutesBoundsTakeInEveryPoint() {
        Application app = RuntimeEnvironment.getApplication();
        // A run across the prime meridian: here an edge's distance plus the width equals the other
        // edge's distance only within rounding.
        ArrayList<GeoPoint> route = new ArrayList<>();
        route.add(new GeoPoint(51.48000, -0.01855));
        route.add(new GeoPoint(51.48100, -0.00279));
        route.add(new GeoPoint(51.48200, 0.01396));
        // Stored under week 1, day 1, keyed by T0.
        storeRun(app, 1, 1, T0, route);
        RouteRecord stored = WorkoutRepository.findWorkout(app, T0).summary;
        // The bounds must cover the westmost point (-0.01855) and the eastmost (0.01396); the
        // message shows the stored edges.
        assertTrue(stored.bounds.west + " to " + stored.bounds.east, stored.bounds.west <= -0.01855 && stored.bounds.east >= 0.01396);
    }

    @Before
    public void freshProcess() {
        FreshProcess.reset();
    }

    @Test
    public void theGiftsNativeAdFallsBackWhenNoAdFills() {
        Application app = RuntimeEnvironment.getApplication();
        // As the history list opens a past workout.
        int level = WorkOutUtils.getWorkoutLevel(app);
        // A bare summary JSON saved directly, under the same level that launch then receives.
        WorkoutRepository.save(app, level, 1, 1, T0, "{\"dist\":320,\"time\":150,\"kCal\":20}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(host, level, 1, 1, T0, null, false);
        ShareActivity share = Screens.next(host, ShareActivity.class);
        ShadowLooper.idleMainLooper();

        share.findViewById(R.id.iv_gift).performClick();
        // The gift tap sets giftDialog.
        assertNotNull(share.giftDialog);
        // No source fills (the card source's placeholder slot id never answers), so the loader's 30 s wait ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull("no native ad came: the gift's ad is released", share.giftDialog);
        // After the fallback, the fl_funny container has no child views.
        assertEquals(0, ((FrameLayout) share.findViewById(R.id.fl_funny)).getChildCount());

        share.onBackPressed();
        assertTrue("with no ad left open, back leaves the screen", share.isFinishing());
        // The screen is finishing but not yet destroyed.
        assertFalse(share.isDestroyed());
    }

    @Test
    public void theFastRowShowsTheOpenedWorkoutsOwnFastSplits() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored run with splits: 1 km slow, 3 km fast.
        WorkoutRecord record = WorkoutRecord.create(WorkOutUtils.getWorkoutLevel(app), 1, 1);
        record.startTime = START;
        // Split arrays of six slots each: slot 1 is 1000 m in 600 s (600 s per km), slot 2 is 3000
        // m in 900 s (300 s per km), so slot 2 is the faster one; all other slots are 0.
        record.summary = RouteRecord.create(0f, 0, 0f, new float[]{0, 1000, 3000, 0, 0, 0},
                new float[]{0, 600, 900, 0, 0, 0}, new float[]{0, 50, 200, 0, 0, 0}, "", 0, new ArrayList<GeoPoint>());
        WorkoutRepository.save(app, record.year, record.week, record.dayOfWeek, record.startTime, record.toJsonString());
        // A second run, one day (86_400_000 ms) later on day 2, stored by storeRun with no split
        // arrays.
        storeRun(app, 1, 2, START + 86_400_000L);
        Activity history = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(history, 1, 1, 1, START, null, false);
        ShareActivity share = Screens.next(history, ShareActivity.class);
        // Another workout (no splits) is opened on top, then the first one's details are shown.
        ShareActivity.launch(history, 1, 1, 2, START + 86_400_000L, null, false);
        Screens.next(history, ShareActivity.class);

        RecyclerView list = share.findViewById(R.id.rv_data);
        // Tapping the row that reads show_details adds the detail rows, which are laid out before
        // reading.
        Screens.clickRow(list, app.getString(R.string.show_details));
        Screens.layout(list);
        // header, detail title, all, slow, fast
        TextView fastDistance = list.getChildAt(4).findViewById(R.id.data_distance);
        // 3000 m shows as "3.0", the first workout's fast split, even though the second workout
        // was opened later.
        assertEquals("3.0", fastDistance.getText().toString());
    }

    @Test
    public void closeLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        storeRun(app, 1, 1, START);
        Activity history = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(history, 1, 1, 1, START, null, false);
        ShareActivity share = Screens.next(history, ShareActivity.class);
        share.findViewById(R.id.iv_share_close).performClick();
        assertTrue(share.isFinishing());
    }
}

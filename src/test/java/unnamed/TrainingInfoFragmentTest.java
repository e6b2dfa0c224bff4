/*
 * Opens the first plan day (ContainerActivity type 1) and clicks its start button under three
 * setups. With the trial started, location granted and GPS on, it starts an outdoor
 * WorkoutActivity and finishes the day screen. With no install time stored it starts the premium
 * screen, and without location permission it asks for it, in both cases leaving the day screen
 * open. The public static helpers are also used by WarmUpFragmentTest; firstRunWithGps calls
 * FreshProcess.reset first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.activity.GuideActivity;
import evveto.runningapp.runningtracker.activity.WorkoutActivity;
import evveto.runningapp.runningtracker.iap.ui.Premium7DayActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingInfoFragmentTest {

    /** The plan page of the first day, as the home tab opens it (ContainerActivity type 1). */
    public static ActivityController<ContainerActivity> openPlanDay() {
        // key_type 1 selects the plan page and key_extra 0 the first day; idling after setup runs
        // the posted work before the views are used.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        intent.putExtra("key_type", 1);
        intent.putExtra("key_extra", 0);
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** First run (the guide stores the install time, which starts the trial), location allowed, GPS on. */
    public static void firstRunWithGps() {
        FreshProcess.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The guide is only created, not started further.
        Robolectric.buildActivity(GuideActivity.class).create();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Clicks start on the plan day and hands back the intent it starts. */
    public static Intent startFromPlanDay() {
        ContainerActivity activity = openPlanDay().get();
        // After the click, idling lets the start finish; the day screen must then be finishing,
        // and the intent is taken from the shadow's started-activity queue.
        activity.findViewById(R.id.fab_start).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOpensTheOutdoorRunOfThatDay() {
        firstRunWithGps();
        Intent next = startFromPlanDay();
        assertEquals(WorkoutActivity.class.getName(), next.getComponent().getClassName());
        // Day 0 is passed on as key_pos 0. Defaults of -1 and true make missing extras fail, and
        // both flags must be false for an outdoor run that was not started from the warm-up.
        assertEquals(0, next.getIntExtra("key_pos", -1));
        assertFalse(next.getBooleanExtra("key_treadmill", true));
        assertFalse(next.getBooleanExtra("key_from_warm_up", true));
    }

    @Test
    public void withoutTheTrialStartTheGateOpensThePremiumScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh install: no install time stored yet, no video watched (the tests share the app's singletons).
        TrialState.getInstance(app);
        // Install time 0 and no watched video leave no trial and no unlock. Location is still
        // granted, so the trial gate decides rather than the permission check.
        TrialState.setAppInstallTime(app, 0L);
        TrialState.setWatchedVideoAd(app, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ContainerActivity activity = openPlanDay().get();
        activity.findViewById(R.id.fab_start).performClick();
        ShadowLooper.idleMainLooper();
        // When sent to the premium screen, the day screen stays open.
        assertFalse(activity.isFinishing());
        assertEquals(Premium7DayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLocationPermissionItIsAskedFor() {
        // Location is not granted here; the guide is created so that the permission request, not
        // the trial gate, is what the click reaches.
        Robolectric.buildActivity(GuideActivity.class).create();
        ContainerActivity activity = openPlanDay().get();
        activity.findViewById(R.id.fab_start).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        // The first permission requested must be fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}

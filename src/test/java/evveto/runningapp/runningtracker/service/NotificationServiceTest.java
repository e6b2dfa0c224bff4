/*
 * Checks what NotificationService posts for a step count handed over by
 * StepUtils.updateNotification: the ongoing step notification on id 1 in every case, and the goal
 * notification on id 2 only once the count is past the goal. notify turns the alive flag on, lets
 * StepUtils queue its start intent, runs the service with that intent and returns the shadow
 * notification manager for the assertions.
 */
package evveto.runningapp.runningtracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.StepUtils;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /** The counter hands its steps to NotificationService the way StepUtils.updateNotification does. */
    private ShadowNotificationManager notify(int steps) {
        Application app = RuntimeEnvironment.getApplication();
        // The alive flag is set before updateNotification is called; the next lines assert that a
        // start intent for NotificationService was queued.
        StepUtils.setAliveEnabled(app, true);
        StepUtils.updateNotification(app, steps, 12.5, Boolean.FALSE);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        // The service is built with the exact intent StepUtils produced, so the extras it reads
        // are the ones the helper wrote.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void showsTheOngoingStepNotification() {
        ShadowNotificationManager manager = notify(1234);
        assertNotNull(manager.getNotification(1));
        assertEquals("step_counter_channel", manager.getNotification(1).getChannelId());
        // At 1234 steps no goal notification is posted.
        assertNull(manager.getNotification(2));
    }

    @Test
    public void showsTheGoalNotificationOnceTheGoalIsPassed() {
        // The goal plus one is past the goal whatever its stored value is, so the test does not
        // depend on the default.
        ShadowNotificationManager manager = notify(StepUtils.getGoal(RuntimeEnvironment.getApplication()) + 1);
        assertNotNull(manager.getNotification(2));
        assertEquals("workout_reminder", manager.getNotification(2).getChannelId());
    }
}

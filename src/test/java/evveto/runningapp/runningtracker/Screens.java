/*
 * Static helpers for Robolectric tests. main() starts the app fresh and returns MainActivity, and
 * the other helpers find, lay out and operate views on it or on the activities it starts. Views
 * are laid out at a fixed 1080 by 20000 pixels, so a RecyclerView builds every row and a picker
 * wheel has a known top and bottom. Started activities are taken from the activity's shadow or,
 * failing that, from the application's.
 */
package evveto.runningapp.runningtracker;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import evveto.runningapp.runningtracker.activity.MainActivity;

/** Test driving: the main screen, the screens it starts, list rows, drop-downs and picker wheels. */
public final class Screens {
    private Screens() {
    }

    /**
     * The launcher first (it runs the device check the Me tab's step-counter row waits for), then
     * MainActivity as the launcher opens it once the guide is done. The app's static caches are
     * dropped first (all of them: one left holding the last test's preferences takes the launcher's
     * first-start writes, such as the unit chosen from the locale, only until it is collected), so
     * no test sees another's settings.
     */
    public static MainActivity main() {
        FreshProcess.reset();
        // checked is reset on the instance getInstance returns now, so the guide screen runs the
        // device check again.
        ReflectionHelpers.setField(unnamed.ExcludedDeviceChecker.getInstance(), "checked", false);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(evveto.runningapp.runningtracker.activity.GuideActivity.class, launch).setup();
        // Polls up to 50 times at 100 ms of real time for the check's stored result; if it never
        // appears, the method goes on anyway.
        for (int i = 0; i < 50 && !unnamed.ExcludedDeviceChecker.getPreferences(app).contains("excluded_device_checker_is_excluded"); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Advances the main looper's clock by one second so the main screen's delayed posts run.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The Me tab's list, laid out tall enough to hold every row. */
    public static RecyclerView meTab(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vp_tab_list);
        // Tab index 2 is the Me tab; without smooth scroll, the page is set at once.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        return layout((RecyclerView) activity.findViewById(R.id.setting_list));
    }

    public static <T extends View> T layout(T view) {
        // A height of 20000 pixels lays out every row instead of only those that fit a phone
        // screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        return view;
    }

    /** Turns a picker wheel by taps below (steps > 0) or above (steps < 0) its middle row. */
    public static void turn(NumberPickerView wheel, int steps) {
        layout(wheel);
        // 19999 is the last pixel row of the 20000-tall layout and 0 the first. steps 3 gives
        // three taps at the bottom, steps -2 gives two at the top, and 0 gives none.
        float y = steps > 0 ? 19999 : 0;
        for (int i = 0; i < Math.abs(steps); i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        }
    }

    /** The next activity the given one started, created from the intent it sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // Activities started through the application context are recorded on the application's
            // shadow, not the activity's.
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // A null or wrong intent fails with its description; a null intent prints as "started
        // null".
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " but started " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Same lookup as next, without the check or the build.
     */
    public static Intent lastStarted(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static View row(RecyclerView list, CharSequence title) {
        // Laid out first so the list has child views to search; only the rows it binds can be
        // found.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            // Compares text content, so a Spanned title and a String title both match.
            if (t != null && title.toString().contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    public static View clickRow(RecyclerView list, CharSequence title) {
        View row = row(list, title);
        row.performClick();
        ShadowLooper.idleMainLooper();
        return row;
    }

    /** Picks an entry of the drop-down now on screen (FeedbackHelper.showDropDown). */
    public static void pickDropDown(int index) {
        // Pop-up windows are separate window roots outside the activity, so the list is searched
        // among all roots in WindowManagerGlobal. Walking backward from the newest root picks the
        // latest drop-down.
        Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView listView = find(roots.get(i), ListView.class);
            if (listView != null) {
                layout(listView);
                // Passes index as both the position and the id.
                listView.performItemClick(listView.getAdapter().getView(index, null, listView), index, index);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drop-down on screen");
    }

    /**
     * Depth-first, parent before children, returning the first match in child order; the view
     * itself counts.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

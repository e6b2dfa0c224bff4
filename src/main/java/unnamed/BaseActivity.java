/*
 * Screens override small hooks (page name, title, root view, ad and back behaviour) that the
 * lifecycle methods consult. onCreate applies the stored locale before the superclass sets up the
 * activity. onContentChanged, which runs after each setContentView, wires the ad layout, the inset
 * padding and the toolbar. onResume logs a sampled page event, and back presses and the action
 * bar's home button both pass through onBackPressed and interceptBack.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import evveto.runningapp.runningtracker.R;

/**
 * Base of the app's screens. After setContentView it picks up the common views (the toolbar as
 * the action bar, the ad layout, the root view for window insets); subclasses that set up their
 * own toolbar do so afterwards and win. stopped and paused follow the lifecycle, so a subclass
 * can tell whether it may show a dialog.
 */
public abstract class BaseActivity extends AppCompatActivity implements PageNameProvider {
    /** True from onStop until the next onStart. */
    public boolean stopped = false;
    /** True from onPause until the next onResume. */
    public boolean paused = false;
    /** The layout's R.id.ad_layout, or null when the layout has none. */
    protected LinearLayout adLayout;

    /** Name of the screen in the page statistics; null logs nothing. */
    public String getScreenName() {
        return null;
    }

    @Override
    public String getPageName() {
        // An empty name, like null, skips the page sample in onResume.
        return getScreenName();
    }

    /** Title for the action bar that the default set-up installs; null keeps the label. */
    public String getTitleText() {
        return null;
    }

    public String getPageTitle() {
        // Read only during the default toolbar set-up.
        return getTitleText();
    }

    /** A layout for subclasses that inflate it themselves; 0 when they pass their own. */
    protected int getLayoutId() {
        return 0;
    }

    /** The view that takes the system bar insets where the window draws behind them; 0 for none. */
    public int getRootViewId() {
        return 0;
    }

    /** Whether the default toolbar and action bar set-up runs after setContentView. */
    public boolean needsDefaultSetup() {
        return true;
    }

    public boolean shouldShowAd() {
        // False hides R.id.ad_layout when content is set and keeps it hidden in
        // applyHomeScreenState.
        return true;
    }

    public boolean isHomeScreen() {
        return false;
    }

    /** Whether swiping from the edge may close this screen. */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    /** Whether the action bar's home button is handled here as a back press. */
    public boolean isBackHandled() {
        return true;
    }

    /** When true, back goes to onBack instead of the default handling. */
    public boolean interceptBack() {
        return false;
    }

    public void onBack() {
        // Goes to the framework's handling directly, skipping this class's onBackPressed, so
        // calling it from an override can't loop back through interceptBack.
        super.onBackPressed();
    }

    /** The ad layout is shown on the home screen only, and only where ads are allowed. */
    protected void applyHomeScreenState(boolean homeScreen) {
        if (adLayout != null) {
            adLayout.setVisibility(homeScreen && shouldShowAd() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, ahead of everything the activity sets up after it.
        LocaleUtils.applyLocale(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View ad = findViewById(R.id.ad_layout);
        adLayout = ad instanceof LinearLayout ? (LinearLayout) ad : null;
        // Hidden by id even when the view isn't a LinearLayout, though adLayout then stays null
        // for applyHomeScreenState.
        if (ad != null && !shouldShowAd()) {
            ad.setVisibility(View.GONE);
        }
        int rootId = getRootViewId();
        View root = rootId != 0 ? findViewById(rootId) : null;
        // From API 35 the window draws behind the system bars; the root view is padded clear of them.
        if (root != null && Build.VERSION.SDK_INT >= 35) {
            root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
                    // The padding equals the bar sizes; the insets are returned unconsumed, so
                    // child views still receive them.
                    view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                    return insets;
                }
            });
            // Asks for an insets pass now, so the padding is set without waiting for another
            // insets change.
            root.requestApplyInsets();
        }
        if (needsDefaultSetup()) {
            View toolbar = findViewById(R.id.toolbar);
            // Only a real Toolbar with id R.id.toolbar becomes the action bar. The up arrow is
            // always shown, and its clicks come back through onOptionsItemSelected.
            if (toolbar instanceof Toolbar) {
                setSupportActionBar((Toolbar) toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    String title = getPageTitle();
                    if (title != null) {
                        actionBar.setTitle(title);
                    }
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused is cleared after super.onResume, while onPause and onStop set their flags before
        // calling super, so the flags are already true while the framework pauses or stops the
        // activity.
        paused = false;
        String name = getPageName();
        if (!TextUtils.isEmpty(name)) {
            SampledEventLogger.logPageSample10(this, name);
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (interceptBack()) {
            onBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isBackHandled()) {
            onBackPressed();
            // Consumed here, so the framework's own home handling doesn't also run.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

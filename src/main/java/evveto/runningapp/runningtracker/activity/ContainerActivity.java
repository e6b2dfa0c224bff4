/*
 * Hosts one content fragment, chosen by an integer type carried in the launching intent, under a
 * toolbar with a back arrow. start and fillExtras pack the type and one extra into the intent.
 * onCreate reads them back, builds the matching TitledFragment with its arguments and adds it to
 * fl_container, or finishes on an unknown type. The fragment is kept in contentFragment and
 * receives back presses and activity results, while title changes it raises reach onEvent.
 */
package evveto.runningapp.runningtracker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import evveto.runningapp.runningtracker.R;

import android.support.v7.app.ActionBar;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import unnamed.SettingListFragment;
import unnamed.SettingsFragment;
import unnamed.StepInfoFragment;
import unnamed.StepUtils;
import unnamed.TitledFragment;
import unnamed.TrainingInfoFragment;
import unnamed.WorkOutUtils;

public class ContainerActivity extends BaseActivity implements BaseFragment.Listener {
    private ActionBar actionBar;
    private Toolbar toolbar;
    /**
     * Value of key_type: 1 TrainingInfoFragment, 2 SettingsFragment, 3 SettingListFragment, 4
     * StepInfoFragment; -1 when absent, which finishes the activity.
     */
    private int workoutType = 0;
    private TitledFragment contentFragment = null;
    private String title = "";

    /**
     * Launches the activity through StepUtils.startActivitySafely, with the extras that fillExtras
     * adds.
     */
    public static void start(Context context, int type, Object data) {
        Intent intent = new Intent(context, ContainerActivity.class);
        fillExtras(context, intent, type, data);
        StepUtils.startActivitySafely(context, intent);
    }

    /**
     * The extra must match what onCreate reads: an Integer for type 1 and a Boolean for types 2
     * and 3, or a cast here throws ClassCastException; any other type stores data's toString when
     * data is not null.
     */
    protected static Intent fillExtras(Context context, Intent intent, int type, Object data) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_type", type);
        switch (type) {
            case 1: {
                // Type 1 also clears WorkOutUtils.debugFlag before launching.
                WorkOutUtils.debugFlag = false;
                intent.putExtra("key_extra", (Integer) data);
            }
            break;
            case 3:
            case 2: {
                intent.putExtra("key_extra", (Boolean) data);
            }
            break;
            default: {
                if (data != null) {
                    intent.putExtra("key_extra", data.toString());
                }
            }
        }
        return intent;
    }

    @Override
    public final String getPageName() {
        return title;
    }

    /**
     * Hooks a subclass may override; the layout must contain toolbar and fl_container, while
     * ad_layout is optional.
     */
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    protected boolean useWhiteBackArrow() {
        return false;
    }

    @Override
    public final boolean shouldShowAd() {
        return false;
    }

    @Override
    public final void onEvent(final BaseFragment.Event event) {
        // type 0 carries a new toolbar title, as a string resource id or as text
        if (event.type == 0 && actionBar != null) {
            String newTitle = "";
            // An Integer is read as a string resource id and null data leaves an empty title;
            // other event types, or a missing action bar, are ignored.
            if (event.data instanceof Integer) {
                newTitle = getString((Integer) event.data);
            } else if (event.data != null) {
                newTitle = event.data.toString();
            }
            // Wraps the title in a span using the typeface named by roboto_medium and sets it on
            // both the activity and the action bar.
            Spanned spTitle = StepUtils.buildTypefaceSpan(
                    newTitle, getString(R.string.roboto_medium));
            setTitle(spTitle);
            actionBar.setTitle(spTitle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes with any of the upper 16 bits set, which the support library gives to requests
        // started from a fragment, go to super for its own routing; other codes go straight to the
        // content fragment.
        if (requestCode >> 16 != 0) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back; the activity goes back normally only
        // when there is no fragment or it does not handle back.
        if (contentFragment == null || !contentFragment.handlesBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        setIntent(intent);
        workoutType = intent.getIntExtra("key_type", -1);
        Bundle bundle = new Bundle();
        switch (workoutType) {
            case 1: {
                contentFragment = new TrainingInfoFragment();
                // For type 1 the Integer extra becomes the workout_data_pos argument, -1 if
                // missing; type 4 passes no arguments.
                bundle.putInt("workout_data_pos", intent.getIntExtra("key_extra", -1));
                contentFragment.setArguments(bundle);
                title = "锻炼信息界面";
            }
            break;
            case 2: {
                contentFragment = new SettingsFragment();
                bundle.putBoolean("workout_setting_from_workout", intent.getBooleanExtra("key_extra", false));
                contentFragment.setArguments(bundle);
                title = "锻炼设置界面";
            }
            break;
            case 3: {
                contentFragment = new SettingListFragment();
                bundle.putBoolean("key_extra", intent.getBooleanExtra("key_extra", false));
                contentFragment.setArguments(bundle);
                title = "TTS设置界面";
            }
            break;
            case 4: {
                contentFragment = new StepInfoFragment();
                title = "计步信息";
            }
            break;
            default:
                finish();
                return;
        }

        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (useWhiteBackArrow()) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
            }
        }
        // remove ads layout if screen height <= 480dp
        if (contentFragment.hidesAdOnSmallScreen()) {
            // Applies only when the chosen fragment opts in; heightPixels / density gives the
            // height in dp, so an 800 px screen at density 2.0 is 400 dp and loses the ad layout.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if ((metrics.heightPixels / metrics.density) <= 480) {
                final View adView = findViewById(R.id.ad_layout);
                if (adView != null) {
                    final ViewParent parent = adView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(adView);
                    }
                }
            }
        }

        // After recreation the fragment manager has already restored the fragment into
        // fl_container, so that one is kept and the freshly built one is dropped; adding it again
        // would stack a second copy. A fresh start, or a container without a TitledFragment,
        // commits the new fragment.
        if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof TitledFragment) {
            contentFragment = (TitledFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        } else {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fl_container, contentFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the fragment shows its own menu, every item, home included, is left unhandled
        // here, so the home arrow does not finish the activity.
        if (contentFragment != null && contentFragment.menuVisible) {
            return false;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

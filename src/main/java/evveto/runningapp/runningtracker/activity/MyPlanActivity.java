/*
 * Lists the workouts from WorkOutUtils in a RecyclerView through PlanStatusAdapter, together with
 * the current workout level, under a toolbar titled with the upper-cased my_plan string and a
 * white back arrow. The up arrow and the Back key both simply finish the activity.
 */
package evveto.runningapp.runningtracker.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import evveto.runningapp.runningtracker.R;

import unnamed.BaseActivity;
import unnamed.PlanStatusAdapter;
import unnamed.StepUtils;
import unnamed.WorkoutRecord;
import unnamed.WorkOutUtils;
import android.support.v7.app.ActionBar;

public class MyPlanActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<WorkoutRecord> plans;
    private Toolbar toolbar;
    private int planId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Both values are read once here; the list does not refresh while the activity stays open.
        plans = WorkOutUtils.getWorkouts(this);
        planId = WorkOutUtils.getWorkoutLevel(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(StepUtils.buildTypefaceSpan(getString(R.string.my_plan).toUpperCase(), getString(R.string.roboto_medium)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PlanStatusAdapter(this, planId, plans));
    }

    /**
     * Returns true without adding any items, so the toolbar shows no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A share item is consumed with no action, and the up arrow finishes like Back.
        if (id == R.id.menu_share) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final String getScreenName() {
        return "MyPlan界面";
    }
}

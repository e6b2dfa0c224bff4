/*
 * Starts a container activity with its own layout and a white back arrow, with extras filled for
 * the value 4.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Context;
import android.content.Intent;

import evveto.runningapp.runningtracker.R;

import unnamed.StepUtils;

public class ThemedContainerActivity extends ContainerActivity {

    public static void launch(Context context) {
        StepUtils.startActivitySafely(context, createIntent(context));
    }

    /**
     * Builds the intent without starting it, so callers can start it themselves; launch uses it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ThemedContainerActivity.class);
        fillExtras(context, intent, 4, null);

        return intent;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_themed_container;
    }
    
    @Override
    final protected boolean useWhiteBackArrow(){
        return true;
    }
}

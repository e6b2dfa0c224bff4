/*
 * pauseY is stored and applied twice: at once when setPauseY is called, and again on every layout
 * change, since a fraction needs the root's measured height. placeButton centres the unlock button
 * vertically on that Y. The long press is the only way this fragment sends the unlock event.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evveto.runningapp.runningtracker.R;

/**
 * The cover WorkoutActivity puts over a locked run screen (event 4100 true from WorkoutFragment2's
 * lock button). It takes every touch; a long press on the unlock button sends event 4100 with
 * false, which unlocks the run screen and takes the cover away. The button is centred on the Y
 * given by setPauseY; a value up to 1 is a share of the cover's height.
 */
public final class LockScreenFragment extends BaseFragment implements View.OnLongClickListener {
    /**
     * -1 means no position yet; placeButton does nothing while the value is negative.
     */
    private float pauseY = -1f;
    private View unlockButton;

    public void setPauseY(float y) {
        pauseY = y;
        placeButton();
    }

    private void placeButton() {
        View root = getView();
        // Called before the view exists or before a Y is set, it returns quietly and the next
        // layout change places the button.
        if (root == null || unlockButton == null || pauseY < 0) {
            return;
        }
        // Values up to 1 are fractions and larger ones are pixels. 0.8 on a 1000px cover gives
        // 800, so a 100px button gets Y 750.
        float y = pauseY <= 1f ? pauseY * root.getHeight() : pauseY;
        unlockButton.setY(y - unlockButton.getHeight() / 2f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_workout_lock, container, false);
        unlockButton = root.findViewById(R.id.tv_unlock);
        unlockButton.setOnLongClickListener(this);
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeButton();
            }
        });
        return root;
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.tv_unlock) {
            sendEvent(4100, Boolean.FALSE);
            return true;
        }
        return false;
    }
}

/*
 * Positions the resume-and-finish row the way LockScreenFragment positions its unlock button:
 * pauseY is applied when set and again on each layout change. Clicks are told apart by view id:
 * resume sends 4097 with false, and finish sends 4098 with no payload.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evveto.runningapp.runningtracker.R;

/**
 * The cover WorkoutActivity puts over a paused run. Resume sends event 4097 with false, which
 * resumes the timer through the service and takes the cover away; finish sends 4098, which opens
 * the exit screen. The buttons are centred on the Y given by setPauseY, the pause button's centre;
 * a value up to 1 is a share of the cover's height (the callers' answer before layout).
 */
public final class PauseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * -1 marks that no Y has been given; placeButtons waits until a non-negative value arrives.
     */
    private float pauseY = -1f;
    private View buttonRow;

    public void setPauseY(float y) {
        pauseY = y;
        placeButtons();
    }

    private void placeButtons() {
        View root = getView();
        // Before the view exists or the row is found, it returns; the layout listener places the
        // row later.
        if (root == null || buttonRow == null || pauseY < 0) {
            return;
        }
        // 0.75 on a 1600px cover puts the row's centre at 1200, so its top goes at 1200 minus half
        // the row's height.
        float y = pauseY <= 1f ? pauseY * root.getHeight() : pauseY;
        buttonRow.setY(y - buttonRow.getHeight() / 2f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_workout_pause, container, false);
        buttonRow = root.findViewById(R.id.ll_pause_buttons);
        root.findViewById(R.id.tv_pause_resume).setOnClickListener(this);
        root.findViewById(R.id.tv_pause_finish).setOnClickListener(this);
        // Placed once the cover has its size, since a share of the height needs it.
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeButtons();
            }
        });
        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pause_resume:
                sendEvent(4097, Boolean.FALSE);
                break;
            case R.id.tv_pause_finish:
                // A null payload: only the event code is sent.
                sendEvent(4098, null);
                break;
            default:
                break;
        }
    }
}

/*
 * Inflates the comment page. On send, it logs the typed text as a "comment" event under the
 * activity's event category, then broadcasts ACTION_CLOSE locally so the sheet closes.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ResultFeedbackActivity;

/**
 * Second page of ResultFeedbackActivity: an optional comment. Sending logs it and closes the
 * sheet through ACTION_CLOSE.
 */
public final class FeedbackFragmentTwo extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_two, container, false);
        // Final so the click listener can read the box when the button is tapped; an empty box
        // still logs, with an empty label.
        final EditText input = (EditText) view.findViewById(R.id.et_feedback);
        view.findViewById(R.id.btn_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampledEventLogger.logEventDefault(v.getContext(), ResultFeedbackActivity.EVENT_CATEGORY,
                        "comment", input.getText().toString());
                // Logging comes first, then the close request. The broadcast is local, so only
                // receivers registered in this app's process get it.
                LocalBroadcastManager.getInstance(v.getContext())
                        .sendBroadcast(new Intent(ResultFeedbackActivity.ACTION_CLOSE));
            }
        });
        return view;
    }
}

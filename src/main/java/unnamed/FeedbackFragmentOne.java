/*
 * Lists the came_from_choices string array. A tap logs the chosen text under "came_from" through
 * SampledEventLogger, then asks the host activity for page 1.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ResultFeedbackActivity;

/**
 * First page of ResultFeedbackActivity: where the user heard of the app. A choice is logged and
 * the second page follows.
 */
public final class FeedbackFragmentOne extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_one, container, false);
        // Final so the click listener can use it; list positions map straight to array entries.
        final String[] choices = getResources().getStringArray(R.array.came_from_choices);
        ListView listView = (ListView) view.findViewById(R.id.lv_came_from);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.item_pref_drop_down_2_value_drop_down, choices));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Logs the entry's text rather than its index, so a translated array logs
                // translated values.
                SampledEventLogger.logEventDefault(v.getContext(), ResultFeedbackActivity.EVENT_CATEGORY,
                        "came_from", choices[position]);
                // Under any other host, or once the fragment is detached and getActivity is null,
                // the tap is logged but the page does not change.
                if (getActivity() instanceof ResultFeedbackActivity) {
                    ((ResultFeedbackActivity) getActivity()).showFragment(1);
                }
            }
        });
        return view;
    }
}

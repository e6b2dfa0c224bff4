/*
 * Lets the user pick a gender by tapping one of two icons, with 1 used for the female icon and 0
 * for the male one. Each tap stores the value through StepUtils, sends a local "select gender"
 * broadcast and restyles both options so that only the tapped one looks selected. When the view is
 * built, both labels start dimmed, and a previously stored gender is shown as selected.
 * updateGenderViews is the single place that styling is applied, both for the stored value and for
 * taps.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import evveto.runningapp.runningtracker.R;

public final class GenderFragment extends Fragment {

    private ImageView maleIcon;
    private ImageView maleCheck;
    private TextView maleLabel;
    private ImageView femaleIcon;
    private ImageView femaleCheck;
    private TextView femaleLabel;
    private int selectedGender = -1;

    /**
     * The arguments Bundle is empty, and nothing in this class reads arguments.
     */
    public static GenderFragment newInstance() {
        Bundle args = new Bundle();
        GenderFragment fragment = new GenderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView inflates the layout, so any locale change it makes is in place
        // before the views read their resources.
        LocaleUtils.applyLocale(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_guide_select_gender, viewGroup, false);
        femaleIcon = (ImageView) view.findViewById(R.id.iv_female);
        femaleCheck = (ImageView) view.findViewById(R.id.iv_female_check);
        femaleLabel = (TextView) view.findViewById(R.id.tv_female);
        maleIcon = (ImageView) view.findViewById(R.id.iv_male);
        maleCheck = (ImageView) view.findViewById(R.id.iv_male_check);
        maleLabel = (TextView) view.findViewById(R.id.tv_male);
        // Half alpha is the unselected look; updateGenderViews raises only the chosen label to
        // 1.0.
        femaleLabel.setAlpha(0.5f);
        maleLabel.setAlpha(0.5f);
        Context context = getContext();
        // With no stored gender, no option is highlighted until the user taps one.
        if (StepUtils.hasKey(context, "key_gender")) {
            updateGenderViews(StepUtils.getGender(context));
        }
        femaleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Context context = view.getContext();
                // The value is stored before the broadcast is sent, so it is already saved when
                // the broadcast goes out.
                StepUtils.setGender(context, 1, false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SELECT_GENDER"));
                updateGenderViews(1);
            }
        });
        maleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Context context = view.getContext();
                StepUtils.setGender(context, 0, false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SELECT_GENDER"));
                updateGenderViews(0);
            }
        });
        return view;
    }

    /**
     * Only 0 gives the male styling, and every other value, including 1, gives the female styling.
     * Visibility 4 (INVISIBLE) hides a check mark but keeps its space, and 0 (VISIBLE) shows it.
     * Each branch sets every property on both options, so calling it again with the other value
     * fully replaces the previous look.
     */
    private void updateGenderViews(int gender) {
        if (gender == 0) {
            femaleIcon.setBackgroundResource(R.drawable.shape_round_gender_off);
            femaleCheck.setVisibility(4);
            femaleLabel.setTextColor(getContext().getResources().getColor(R.color.gray_555));
            femaleLabel.setAlpha(0.5f);
            femaleLabel.setTypeface(TypefaceCache.getInstance().getRobotoRegular());
            maleIcon.setBackgroundResource(R.drawable.shape_round_gender_male_on);
            maleCheck.setVisibility(0);
            maleLabel.setTextColor(getContext().getResources().getColor(R.color.black_333));
            maleLabel.setAlpha(1.0f);
            maleLabel.setTypeface(TypefaceCache.getInstance().getRobotoMedium());
            return;
        }
        femaleIcon.setBackgroundResource(R.drawable.shape_round_gender_female_on);
        femaleCheck.setVisibility(0);
        femaleLabel.setTextColor(getContext().getResources().getColor(R.color.black_333));
        femaleLabel.setAlpha(1.0f);
        femaleLabel.setTypeface(TypefaceCache.getInstance().getRobotoMedium());
        maleIcon.setBackgroundResource(R.drawable.shape_round_gender_off);
        maleCheck.setVisibility(4);
        maleLabel.setTextColor(getContext().getResources().getColor(R.color.gray_555));
        maleLabel.setAlpha(0.5f);
        maleLabel.setTypeface(TypefaceCache.getInstance().getRobotoRegular());
    }
}

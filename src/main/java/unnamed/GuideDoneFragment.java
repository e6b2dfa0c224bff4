/*
 * Shows the closing guide screen and plays a reveal animation on its check image; onAttach applies
 * the app locale first.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.view.RevealImageView;

public final class GuideDoneFragment extends Fragment {
    RevealImageView revealView;

    public static GuideDoneFragment newInstance() {
        GuideDoneFragment fragment = new GuideDoneFragment();
        Bundle args = new Bundle();
        // Arguments start as an empty Bundle rather than null.
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_guide_done, container, false);
        revealView = view.findViewById(R.id.iv_check);
        // Posted so the reveal runs after layout, when the image's measured width and height are
        // known rather than zero.
        revealView.post(new Runnable() {
            @Override
            public final void run() {
                revealView.startReveal(revealView.getMeasuredWidth(), revealView.getMeasuredHeight());
            }
        });
        return view;
    }


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        LocaleUtils.applyLocale(context);
    }
}

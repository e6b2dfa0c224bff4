/*
 * Shows a dialog with two buttons, download and select. Each button forwards its click to a
 * caller-supplied listener and then closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class GuideDialogFragment extends DialogFragment {
    /**
     * Package-private hooks read at click time, so they may be assigned any time before the user
     * taps; a null listener just closes the dialog.
     */
    View.OnClickListener selectListener = null;
    View.OnClickListener downloadListener = null;
    private Activity activity;
    private View downloadButton;
    private View selectButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the dialog window supplies the layout parameters.
        View view = inflater.inflate(GuideRes.LayoutRes.ttslib_dialog_nothear, null);
        this.downloadButton = view.findViewById(GuideRes.IdRes.btn_download_tts);
        this.selectButton = view.findViewById(GuideRes.IdRes.btn_select_tts);
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener runs before dismiss, so it still sees the fragment attached.
                if (downloadListener != null) {
                    downloadListener.onClick(view);
                }
                try {
                    // Dismiss failures are caught so that a click arriving during a state change
                    // cannot crash the app.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (selectListener != null) {
                    selectListener.onClick(view);
                }
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // getDialog() must already exist by the time onCreateView runs, or this throws
        // NullPointerException.
        getDialog().getWindow().setBackgroundDrawableResource(GuideRes.DrawableRes.ttslib_dialog_material_background_light);
        getDialog().getWindow().requestFeature(1);
        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

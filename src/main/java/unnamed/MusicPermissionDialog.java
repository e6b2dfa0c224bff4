/*
 * Prompt dialog whose text names the app through the music_permission_description format. Confirm
 * opens notification settings through WorkOutUtils, and any click, confirm or cancel, then
 * dismisses it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import evveto.runningapp.runningtracker.R;

public final class MusicPermissionDialog extends AlertDialog implements View.OnClickListener {
    public MusicPermissionDialog(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_music_permission, null);
        contentView.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.tv_prompt))
                .setText(context.getString(R.string.music_permission_description,
                        context.getString(R.string.app_name)));
        this.setView(contentView);
        // Touches outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.tv_confirm_button) {
            // Uses the clicked view's context to open settings; dismiss follows in every case.
            WorkOutUtils.openNotificationSettings(view.getContext());
        }

        this.dismiss();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            // -2 is WRAP_CONTENT for both sides, so the window fits the inflated layout. The
            // no_color drawable replaces the default dialog background.
            window.setLayout(-2, -2);
            window.setBackgroundDrawable(ContextCompat.getDrawable(this.getContext(), R.color.no_color));
        }
    }
}

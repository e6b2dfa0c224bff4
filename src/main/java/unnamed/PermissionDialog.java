/*
 * Base permission prompt. Its constructor inflates the layout chosen by getLayoutId, lets
 * initContent wire any extra views, and then hooks the confirm button and the optional cancel
 * button to onClick. Subclasses change the layout and the extra views through these two hooks, and
 * can extend onClick, which sets clicked before acting.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import evveto.runningapp.runningtracker.R;

/**
 * Confirm either opens the app settings or passes an Intent built from confirmAction to LocalBroadcastManager. Cancel
 * does the same with cancelAction.
 */
public class PermissionDialog extends AlertDialog implements View.OnClickListener {
    String confirmAction = "";
    String cancelAction = "";
    boolean openSettingsOnConfirm = false;
    /**
     * Protected so that subclasses such as ContinuePermissionDialog can also set it; any click
     * sets it, even one with an unknown id.
     */
    protected boolean clicked = false;

    public PermissionDialog(Context context, boolean openSettingsOnConfirm,
                            String confirmAction) {
        // Short form: no GPS prompt text and no cancel broadcast.
        this(context, openSettingsOnConfirm, confirmAction, false, null);
    }

    public PermissionDialog(Context context, boolean openSettingsOnConfirm,
                            String confirmAction, boolean needGpsPermission,
                            String cancelAction) {
        super(context);
        clicked = false;
        // Both hooks run inside this constructor before a subclass's own fields are initialized,
        // so overrides must not depend on those fields.
        View contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        initContent(contentView);
        contentView.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        View cancel = contentView.findViewById(R.id.tv_cancel_button);
        // The cancel button is optional in a layout, but tv_confirm_button must exist because it
        // is used without a null check.
        if (cancel != null) {
            cancel.setOnClickListener(this);
        }
        TextView promptText = (TextView) contentView.findViewById(R.id.tv_prompt);
        // The prompt view is dereferenced only when the GPS text is requested; otherwise the
        // layout's own text stays.
        if (needGpsPermission) {
            promptText.setText(R.string.gps_permission);
        }
        setView(contentView);
        setCanceledOnTouchOutside(false);
        this.openSettingsOnConfirm = openSettingsOnConfirm;
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
    }

    protected int getLayoutId() {
        return R.layout.dialog_drive_permission;
    }

    protected void initContent(View contentView) {
    }

    @Override
    public void onClick(View view) {
        clicked = true;
        int id = view.getId();
        if (id == R.id.tv_cancel_button) {
            if (!TextUtils.isEmpty(cancelAction)) {
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent(cancelAction));
            }
            dismiss();
        } else if (id == R.id.tv_confirm_button) {
            // Opening app settings takes priority over confirmAction. A null or empty action sends
            // nothing, but the dialog still closes.
            if (openSettingsOnConfirm) {
                StepUtils.openAppSettings(view.getContext());
            } else if (!TextUtils.isEmpty(confirmAction)) {
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent(confirmAction));
            }
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(-2, -2);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}

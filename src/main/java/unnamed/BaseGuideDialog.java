/*
 * The constructor inflates the subclass layout and binds the shared views through initViews. It
 * then lets initContent fill in the rest, sets the result as the dialog's view and logs a show
 * event each time the dialog appears. The action text dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

/**
 * A permission guide dialog built from a subclass layout with the protect row, the auto-start row
 * and an action button. PermissionGuideHelper binds the rows and hides the row of a missing item;
 * a clicked row gets its ticked and "on" icons. statusText is set by the subclass in onStart and
 * logged when the dialog shows.
 */
public abstract class BaseGuideDialog extends GuideDialog implements View.OnClickListener {
    protected View protectView;
    protected View autoStartView;
    protected TextView actionText;
    protected String statusText = "";

    protected BaseGuideDialog(Context context) {
        super(context);
        // getLayoutId and initContent run from this superclass constructor, before the subclass's
        // own field initializers, so they must not depend on subclass fields.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        initViews(view);
        initContent(view);
        setView(view);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // statusText is read when the dialog shows, not when the listener is set, so a
                // value set in onStart is the one logged.
                GuideTracker.logEvent("PGuide", statusText, "show");
            }
        });
    }

    protected abstract int getLayoutId();

    protected abstract int initContent(View view);

    /**
     * With the content view, binds the fields; with a clicked row, marks that row as done.
     */
    @Override
    public void initViews(View view) {
        // A row can match only after the else branch has bound it from the content view.
        if (view == stepRow1 && view != null) {
            stepImage2.setImageResource(R.drawable.pg_ic_permission_checked);
            stepImage1.setImageResource(R.drawable.pg_ic_permission_protect_on);
        } else if (view == stepRow2 && view != null) {
            stepImage4.setImageResource(R.drawable.pg_ic_permission_checked);
            stepImage3.setImageResource(R.drawable.pg_ic_permission_auto_on);
        } else {
            stepRow1 = (TableRow) view.findViewById(R.id.pg_row_protect);
            stepImage1 = (ImageView) view.findViewById(R.id.pg_iv_protect_icon);
            stepImage2 = (ImageView) view.findViewById(R.id.pg_iv_protect_tick);
            stepText1 = (TextView) view.findViewById(R.id.pg_tv_protect);
            stepRow2 = (TableRow) view.findViewById(R.id.pg_row_auto_start);
            stepImage3 = (ImageView) view.findViewById(R.id.pg_iv_auto_start_icon);
            stepImage4 = (ImageView) view.findViewById(R.id.pg_iv_auto_start_tick);
            stepText2 = (TextView) view.findViewById(R.id.pg_tv_auto_start);
            protectView = stepRow1;
            autoStartView = stepRow2;
            actionText = (TextView) view.findViewById(R.id.pg_tv_action);
            actionText.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == actionText) {
            // Only the action text gets this listener here; other views reach onClick only if a
            // subclass registers them.
            dismiss();
        }
    }
}

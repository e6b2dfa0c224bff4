/*
 * Guide dialog shown with a fixed status label. When the protect or auto-start view is visible, it
 * replaces the body with the permission title plus the keep-working text and relabels the action
 * as going to settings. It also appends one suffix to statusText for each visible view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

public final class FixIssueDialog extends BaseGuideDialog {
    private TextView contentText;

    public FixIssueDialog(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.dialog_fix_issue;
    }

    @Override
    protected final int initContent(View view) {
        // Kept so that onStart can rewrite the body text.
        this.contentText = (TextView) view.findViewById(R.id.tv_fix_content);
        return 0;
    }

    @Override
    public final void onStart() {
        super.onStart();
        statusText = "被杀显示";
        if (protectView.getVisibility() == View.VISIBLE
                || autoStartView.getVisibility() == View.VISIBLE) {
            String content = this.getContext().getString(R.string.pg_permission_dialog_title)
                    + ". " + this.getContext().getString(R.string.keep_working);
            this.contentText.setText(content);
            actionText.setText(R.string.pg_go_to_set);
        }

        if (protectView.getVisibility() == View.VISIBLE) {
            statusText += "保护";
        }

        if (autoStartView.getVisibility() == View.VISIBLE) {
            statusText += "自启";
        }
    }
}

/*
 * Guide dialog that builds statusText on each start. It uses a first-show label the first time,
 * stored through the key_guide_first_showed flag, and a click-show label on later starts. It then
 * appends one suffix for each of the protect and auto-start views that is visible.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import evveto.runningapp.runningtracker.R;

public final class FirstGuideDialog extends BaseGuideDialog {
    boolean guideVisible = false;
    boolean guideDismissable = true;
    private boolean fromFirstLaunch = false;

    public FirstGuideDialog(Context context, boolean fromFirstLaunch) {
        super(context);
        this.fromFirstLaunch = fromFirstLaunch;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.dialog_first_guide;
    }

    @Override
    protected final int initContent(View view) {
        return 0;
    }

    @Override
    public final void onStart() {
        super.onStart();
        statusText = "点击显示";
        if (!StepUtils.getBooleanFlag(this.getContext(), "key_guide_first_showed")) {
            statusText = "首次显示";
            // Writing the flag here means every later start keeps the default label.
            StepUtils.putBooleanSafe(this.getContext(), "key_guide_first_showed", true);
        }

        if (protectView.getVisibility() == View.VISIBLE) {
            statusText += "保护";
        }

        if (autoStartView.getVisibility() == View.VISIBLE) {
            statusText += "自启";
        }
    }
}

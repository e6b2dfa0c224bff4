/*
 * Confirmation screen for leaving a running workout, reused to confirm finishing one when key_type
 * is 1. Either button finishes with result code 100 and a workout_quit_workout boolean, true for
 * quit and false for cancel. The click is logged under the current page name.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

import unnamed.BaseActivity;
import unnamed.SampledEventLogger;
import unnamed.WorkOutUtils;

public class ExitWorkoutActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private TextView quitButton;
    private TextView cancelButton;

    /**
     * Also the page name used for logging; onCreate switches it for type 1.
     */
    private String title = "退出Workout界面";
    private int exitType = 0;

    @Override
    public final String getPageName() {
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_workout);
        Intent intent = getIntent();
        if (intent != null) {
            exitType = intent.getIntExtra("key_type", 0);
        }

        // From Lollipop on, content is laid out under the status bar, the translucent flag is
        // cleared and the bar colour is set to transparent, so the layout shows through the bar;
        // setStatusBarColor exists only from that version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        titleView = (TextView) findViewById(R.id.tv_quit_title);
        descView = (TextView) findViewById(R.id.tv_quit_desc);
        quitButton = (TextView) findViewById(R.id.tv_quit);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        quitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        WorkOutUtils.applyTypeface(titleView, true);

        // type 1 asks to finish the training instead of quitting it
        if (exitType == 1) {
            titleView.setText(R.string.finish_training_title);
            descView.setText(R.string.finish_training_des);
            quitButton.setText(R.string.btn_confirm_ok);
            title = "结束Workout界面";
        }
    }

    /**
     * The result is set before finish() so that it is delivered to the caller.
     */
    private void finishWithResult(boolean quit) {
        Intent intent = new Intent();
        intent.putExtra("workout_quit_workout", quit);
        setResult(100, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quit: {
                finishWithResult(true);
                SampledEventLogger.logEvent(this, "点击", title, "退出", null);
            }
            break;
            case R.id.tv_cancel: {
                finishWithResult(false);
                SampledEventLogger.logEvent(this, "点击", title, "取消", null);
            }
            break;
        }
    }
}

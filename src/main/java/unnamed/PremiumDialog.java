/*
 * An upsell dialog with close, go-premium and watch-video buttons, all handled by one onClick.
 * show and dismiss are overridden to log every opening and closing, and touching outside does not
 * close the dialog.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.iap.ui.PremiumRegularActivity;

public final class PremiumDialog extends AlertDialog implements View.OnClickListener {

	private PremiumDialogListener listener;
	private Context context;

	public interface PremiumDialogListener {
		void onWatchVideoClicked();
	}

	public PremiumDialog(Context context, PremiumDialogListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;

		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_premium, null);
		layout.findViewById(R.id.close_view).setOnClickListener(this);
		layout.findViewById(R.id.premium_dialog_go_premium_bt).setOnClickListener(this);
		layout.findViewById(R.id.premium_dialog_watch_bt).setOnClickListener(this);

		TextView title = layout.findViewById(R.id.premium_dialog_title_tv);
		// Newlines in the layout's title text are replaced by spaces.
		title.setText(title.getText().toString().replace("\n", " "));

		setView(layout);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		// Watch-video hands control to the listener, and go-premium opens PremiumRegularActivity
		// with 1. Both, like close, then fall through to dismiss, while any other view id returns
		// without closing.
		if (id == R.id.premium_dialog_watch_bt) {
			FirebaseEventLogger.logSelectContent(context, "IAP解锁弹窗", "点击观看视频解锁");
			listener.onWatchVideoClicked();
		} else if (id == R.id.premium_dialog_go_premium_bt) {
			FirebaseEventLogger.logSelectContent(context, "IAP解锁弹窗", "点击前往订阅");
			PremiumRegularActivity.launch(context, 1);
		} else if (id != R.id.close_view) {
			return;
		}
		dismiss();
	}

	@Override
	public final void show() {
		super.show();
		FirebaseEventLogger.logSelectContent(context, "IAP解锁弹窗", "展示");
	}

	@Override
	public final void dismiss() {
		// The log call comes after super.dismiss, and the button path also goes through here, so
		// every closing is logged once.
		super.dismiss();
		FirebaseEventLogger.logSelectContent(context, "IAP解锁弹窗", "关闭");
	}
}

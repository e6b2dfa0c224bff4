/*
 * Builds and shows a three-step battery-settings guide dialog. It picks a right-to-left layout for
 * some languages and fills each step from an HTML-formatted string resource. It then wires a close
 * button and a setup button that launches the guide's intent. Opening the dialog and pressing
 * either button each log an event through GuideTracker. An exception while building the dialog is
 * printed and swallowed, so that failure shows nothing to the user.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

public final class BatteryGuideDialog {

	public boolean shown = false;

	public final void showBatteryDialog(final Context context, final GuideInfo info) {
    	
        try {
        	// Concatenating with an empty string turns the language code into a String. Java
        	// reports Hebrew as the legacy code "iw", so that is the value compared below.
        	String locale = "" + context.getResources().getConfiguration().locale.getLanguage();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v;
            // Only these four language codes get the RTL variant of the layout; any other code
            // gets the common layout.
            if (locale.equals("ar")
            		|| locale.equals("iw") || locale.equals("fa")
            		|| locale.equals("ur")) {
				v = LayoutInflater.from(context).inflate(AppRes.LayoutRes.pg_dialog_pm_battery_common_rtl, null);
			} else {
				v = LayoutInflater.from(context).inflate(AppRes.LayoutRes.pg_dialog_pm_battery_common, null);
			}
            
			builder.setView(v);
			// The dialog is created before the listeners are set, so both click handlers can
			// capture it and dismiss it.
			final Dialog dialog = builder.create();
			TextView tv1 = (TextView) v.findViewById(AppRes.IdRes.pg_battery_opt_tip_1);
			TextView tv2 = (TextView) v.findViewById(AppRes.IdRes.pg_battery_opt_tip_2);
			TextView tv3 = (TextView) v.findViewById(AppRes.IdRes.pg_battery_opt_tip_3);
			
			// Each step string gets an opening and a closing font-and-bold tag pair as format
			// arguments, so the resource can mark a phrase to render bold and coloured. Step 2
			// also gets the configured app name.
			String str1 = context.getResources().getString(AppRes.StringRes.pg_battery_common_guide_step_1, "<font color = \"#151515\"><b>", "</b></font>");
			String str2 = context.getResources().getString(AppRes.StringRes.pg_battery_common_guide_step_2, "<font color = \"#151515\"><b>", "</b></font>", PgManager.getInstance().config.appName);
			String str3 = context.getResources().getString(AppRes.StringRes.pg_battery_common_guide_step_3, "<font color = \"#151515\"><b>", "</b></font>");
			
			
			// From API 24 the Html.fromHtml overload with a flags argument is used, and 0 selects
			// legacy mode. Older releases only offer the one-argument form.
			if (Build.VERSION.SDK_INT >= 24) {
				tv1.setText(Html.fromHtml(str1, 0));
				tv2.setText(Html.fromHtml(str2, 0));
				tv3.setText(Html.fromHtml(str3, 0));
			} else {
				tv1.setText(Html.fromHtml(str1));
				tv2.setText(Html.fromHtml(str2));
				tv3.setText(Html.fromHtml(str3));
			}

            ((ImageButton)v.findViewById(AppRes.IdRes.btn_close)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// The event action is brand_type_name. For example, brand "x", type "y" and
                	// name "z" give action "x_y_z", and GuideTracker turns the label into
                	// "PGuide-x_y_z-close".
                	if(info != null) {
		        		GuideTracker.getInstance().logEvent(
		                		"PGuide", info.brand + "_" + info.type + "_" + info.name, "close");
		        	}
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            
            ((Button)v.findViewById(AppRes.IdRes.btn_setup)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
					try{
		                // "setup-success" is logged only when startActivity returns without
		                // throwing. On failure the handler logs two events: "setup-failed", then
		                // one carrying the exception's class name.
		                context.startActivity(info.intent);
						if(info != null) {
			        		GuideTracker.getInstance().logEvent(
			                		"PGuide", info.brand + "_" + info.type + "_" + info.name, "setup-success");
			        	}
					} catch (Exception e){
						e.printStackTrace();
						GuideTracker.getInstance().logEvent(
		                		"PGuide", info.brand + "_" + info.type + "_" + info.name, "setup-failed");
		        		GuideTracker.getInstance().logEvent(
		                		"PGuide", info.brand + "_" + info.type + "_" + info.name, "exception-" + e.getClass().getName());
					}
                }
            });
            dialog.show();
            // Logged only after show() returns; a failure earlier in the method skips this event.
            GuideTracker.getInstance().logEvent("PGuide", "show dialog", "not common");
    	} catch (Exception e) {
            e.printStackTrace();
    	}
    }	
}

/*
 * Shows a permission guide dialog with up to two rows, one for a protect item and one for an
 * auto-start item. show() binds each non-null item to its row through a PermissionClickListener
 * and records one pending key per bound row. A click opens the item's settings intent, either
 * directly or wrapped in PermissionGuideActivity, and marks the row as checked. 300 ms later the
 * click removes that row's key, and the dialog is dismissed once no keys remain and the host
 * activity is still alive. On dismissal guideShown is reset and a local broadcast announces that
 * the guide closed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.support.v4.content.LocalBroadcastManager;

import com.cylalor.permissionguide.activity.PermissionGuideActivity;

import java.util.HashSet;
import java.util.Set;

import evveto.runningapp.runningtracker.R;

public final class PermissionGuideHelper {

    Context context;

    GuideDialog dialog;

    GuideInfo autoStartItem;
    GuideInfo protectItem;
    GuideInfo extraItem;
    boolean done;
    public boolean guideShown = false;

    /**
     * Keys of bound rows that have not been clicked yet, and the dialog dismisses itself when this
     * set becomes empty. Because it is a set, clicking a row twice or binding it twice never
     * counts a key twice.
     */
    Set<String> pendingKeys = new HashSet<String>(3);

    public PermissionGuideHelper(Context context, GuideDialog dialog, GuideInfo autoStartItem,
                                 GuideInfo protectItem) {
        this.context = context;
        this.autoStartItem = autoStartItem;
        this.protectItem = protectItem;
        this.extraItem = null;
        this.dialog = dialog;
        done = false;
    }

    /**
     * A null item hides its row, so only the items that exist are shown. The item's layoutId
     * becomes the listener's result code, where -1 means the item's intent is launched directly.
     */
    private void bindPermissionItem(Context context, Dialog dia, View parent, ImageView ivTick,
                                    ImageView ivIcon, int iconResId, GuideInfo item,
                                    String guideStartBroadcast) {
        if (item != null) {
            int resultCode = item.layoutId;
            ivTick.setEnabled(false);
            parent.setOnClickListener(new PermissionClickListener(context, resultCode, parent,
                    item, dia,
                    ivTick, ivIcon, iconResId, guideStartBroadcast));
            pendingKeys.add(guideStartBroadcast);

        } else {
            parent.setVisibility(View.GONE);
        }
    }

    final class PermissionClickListener implements View.OnClickListener {

        private Dialog dialog;
        private GuideInfo item;
        private int resultCode;
        private String key;
        private ImageView checkIcon;
        private View view;
        private ImageView iconView;
        private int checkedResId;
        private Context activityContext;

        public PermissionClickListener(Context activityContext, int result, View parent,
                                       GuideInfo item, Dialog dia,
                                       ImageView ivTick, ImageView ivIcon, int iconResId, String s) {
            this.dialog = dia;
            this.item = item;
            this.resultCode = result;
            this.key = s;
            this.checkIcon = ivTick;
            this.view = parent;
            this.checkedResId = iconResId;
            this.iconView = ivIcon;
            this.activityContext = activityContext;
        }

        @Override
        public void onClick(View v) {
            // Records the clicked item as PgManager's current custom guide before any launch is
            // tried, so this happens even when the launch fails.
            PgManager.getInstance().customGuide = item;
            // Direct launch: success or failure is logged to GuideTracker under "brand_type_name",
            // and a failure also logs the exception class name.
            if (resultCode == -1) {
                try {
                    view.getContext()
                            .startActivity(item.intent);
                    GuideTracker.getInstance().logEvent("NOGuide",
                            item.brand + "_" + item.type + "_" + item.name,
                            "setup-success");
                } catch (Exception e) {
                    e.printStackTrace();
                    GuideTracker.getInstance().logEvent("NOGuide",
                            item.brand + "_" + item.type + "_" + item.name,
                            "setup-failed");
                    GuideTracker.getInstance().logEvent("NOGuide",
                            item.brand + "_" + item.type + "_" + item.name,
                            "exception-" + e.getClass().getName());
                }
            } else {
                Intent intent = new Intent(view.getContext(), PermissionGuideActivity.class);
                // NEW_TASK is needed because the view's context may not be an Activity, and
                // starting an activity from a non-Activity context needs this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("intent", item.intent);
                try {
                    view.getContext()
                            .startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A GuideDialog updates its own views. Any other dialog has the tick and icon switched
            // to their checked images here after 100 ms.
            if (dialog instanceof GuideDialog) {
                ((GuideDialog) dialog).initViews(v);

            } else {
                checkIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkIcon.setImageResource(R.drawable.pg_ic_permission_checked);
                        iconView.setImageResource(checkedResId);
                    }
                }, 100L);
            }

            // This runs at 300 ms, after the 100 ms image update, so the checked state is visible
            // before any dismiss. The dismiss happens only for a live Activity context.
            // isDestroyed exists only on API 17 and later, so older devices treat the activity as
            // not destroyed, and a non-Activity context never dismisses.
            checkIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingKeys.remove(key);
                    boolean isActivity = activityContext instanceof Activity;
                    boolean isFinishing = false;
                    boolean isDestroyed = false;
                    if (isActivity) {
                        isFinishing = ((Activity) activityContext).isFinishing();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            isDestroyed = ((Activity) activityContext).isDestroyed();
                        }
                    }
                    if (pendingKeys.size() == 0
                            && dialog.isShowing()
                            && isActivity && !isFinishing && !isDestroyed) {
                        dialog.dismiss();
                    }
                }
            }, 300L);
        }
    }

    public void show() {
        // Returns early only when done is set and neither autoStartItem nor extraItem exists;
        // otherwise the rows are bound again on every call.
        if (done) {
            if (autoStartItem == null && extraItem == null) {
                return;
            }
        }

        // Mapping: stepRow2 is the auto-start row with stepImage4 as its tick and stepImage3 as
        // its icon; stepRow1 is the protect row with stepImage2 and stepImage1.
        TableRow autoRow = dialog.stepRow2;
        ImageView autoTick = dialog.stepImage4;
        ImageView autoIcon = dialog.stepImage3;
        int autoIconResId = R.drawable.pg_ic_permission_auto_on;

        TableRow protectRow = dialog.stepRow1;
        ImageView protectTick = dialog.stepImage2;
        ImageView protectIcon = dialog.stepImage1;
        int protectIconResId = R.drawable.pg_ic_permission_protect_on;


        bindPermissionItem(context, dialog, protectRow, protectTick, protectIcon, protectIconResId, protectItem, "PM_GUIDE_PROTECT_CLICK");
        bindPermissionItem(context, dialog, autoRow, autoTick, autoIcon, autoIconResId, autoStartItem, "PM_GUIDE_AUTO_START_CLICK");

        // Each call to show() replaces any dismiss listener set on the dialog earlier.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface inter) {
                guideShown = false;
                if (inter instanceof Dialog) {
                    LocalBroadcastManager.getInstance(((Dialog) inter).getContext())
                            .sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_PG_CLOSED"));
                }
            }
        });
        try {
            if (!dialog.isShowing()) {
                // guideShown is set before dialog.show(), and an exception thrown by show is only
                // printed.
                guideShown = true;
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

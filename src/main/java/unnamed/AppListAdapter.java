/*
 * Backs a picker list of launchable apps. The constructor turns each ResolveInfo into an AppInfo
 * holding icon, label and package name, and RecyclerView then inflates and binds one row per
 * entry. Tapping a row hands that entry's package name to WorkOutUtils.setMusicPlayer and closes
 * the enclosing dialog. The dialog is optional: with null, the choice is still passed on but
 * nothing is dismissed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import evveto.runningapp.runningtracker.R;

/**
 * App list adapter
 */
public final class AppListAdapter extends RecyclerView.Adapter {

    //Context
    Context context = null;
    //List
    List<AppInfo> apps = null;
    //Dialog
    AlertDialog dialog = null;

    /**
     * Constructor
     * @param context Context
     * @param dialog AlertDialog
     * @param resolves List<ResolveInfo>
     */
    public AppListAdapter(Context context, AlertDialog dialog, List<ResolveInfo> resolves) {

        this.context = context;
        // Presized to the input count. Entries keep the order of resolves, so a row position is
        // also an index into the original list.
        this.apps = new ArrayList<AppInfo>(resolves.size());
        this.dialog = dialog;

        PackageManager pm = context.getPackageManager();
        for (ResolveInfo resolve : resolves) {

            AppInfo appInfo = new AppInfo();
            // Icon and label are loaded from the PackageManager once here, so binding a scrolled
            // row only reads the stored values.
            appInfo.icon = resolve.loadIcon(pm);
            appInfo.label = resolve.loadLabel(pm).toString();
            appInfo.packageName = WorkOutUtils.getResolvePackageName(resolve);
            this.apps.add(appInfo);
        }
    }

    @Override
    public final int getItemCount() {
        return this.apps.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AppViewHolder appViewHolder = (AppViewHolder) holder;
        AppInfo appInfo = this.apps.get(position);
        appViewHolder.iconView.setImageDrawable(appInfo.icon);
        appViewHolder.titleView.setText(appInfo.label);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.item_app_info, parent, false);

        return new AppViewHolder(view);
    }

    /**
     * App view holder
     */
    final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //Icon view
        ImageView iconView = null;
        //Title view
        TextView titleView = null;

        /**
         * Constructor
         * @param itemView View
         */
        public AppViewHolder(View itemView) {
            super(itemView);

            // Both ids must exist in item_app_info, because onBindViewHolder uses these views
            // without null checks.
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);

            itemView.setOnClickListener(this);
            return;
        }

        @Override
        public final void onClick(View v) {

            int position = getAdapterPosition();
            // The tapped view's own context is used here, not the adapter's field. The package is
            // passed on before the dialog is dismissed.
            WorkOutUtils.setMusicPlayer(v.getContext(), apps.get(position).packageName);
            if (dialog != null) {
                dialog.dismiss();
            }

            return;
        }
    }

    /**
     * App info
     */
    static final class AppInfo {

        //Icon
        Drawable icon = null;
        //Label
        String label = null;
        //Package name
        String packageName = null;
    }
}

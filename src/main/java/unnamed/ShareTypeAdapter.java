/*
 * Supplies a RecyclerView with seven fixed share targets built in the constructor, each with an
 * id, icon, label and target string. Binding sizes each cell from an 80dp base width, and clicks
 * report the cell's adapter position to listener. setEnabled rebinds every cell so that
 * clickability follows the flag.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import evveto.runningapp.runningtracker.R;

/**
 * 分享类型列表
 */

public final class ShareTypeAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private boolean enabled = true;

    private Context context;

    private int itemWidth;

    public ShareTypeAdapter(Context context) {
        this.context = context;
        // 80dp in pixels, e.g. 160 at density 2.
        itemWidth = (int) (context.getResources().getDisplayMetrics().density * 80);

        ArrayList<ShareType> shareTypes = new ArrayList<>();
        Resources res = context.getResources();

        shareTypes.add(new ShareType(1, R.drawable.icon_share,
                res.getString(R.string.share_lib_share_other), "other"));
        shareTypes.add(new ShareType(2, R.drawable.icon_instagram,
                res.getString(R.string.share_lib_share_instagram), "com.instagram.android"));
        shareTypes.add(new ShareType(3, R.drawable.icon_whatsapp,
                res.getString(R.string.share_lib_share_whatsapp), "com.whatsapp"));
        shareTypes.add(new ShareType(4, R.drawable.icon_facebook,
                res.getString(R.string.share_lib_share_facebook), "com.facebook.katana"));
        shareTypes.add(new ShareType(5, R.drawable.icon_messanger,
                res.getString(R.string.share_lib_share_messenger), "com.facebook.orca"));
        shareTypes.add(new ShareType(6, R.drawable.icon_twitter,
                res.getString(R.string.share_lib_share_twitter), "com.twitter.android"));
        shareTypes.add(new ShareType(7, R.drawable.icon_email,
                res.getString(R.string.share_lib_share_email), ""));

        this.shareTypes = shareTypes;
    }

    public ArrayList<ShareType> shareTypes;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, which is possible because the field is public, yields zero items.
        return shareTypes == null ? 0 : shareTypes.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the ShareType id (1 to 7), while clicks report the position (0 to 6).
        return shareTypes == null ? -1 : shareTypes.get(position).id;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder creates every holder as a ShareViewHolder, so this cast matches.
        ShareViewHolder vHolder = (ShareViewHolder) viewHolder;

        ShareType type = shareTypes.get(position);
        vHolder.icon.setImageResource(type.icon);
        vHolder.label.setText(type.label);
        vHolder.itemView.setEnabled(enabled);

        ViewGroup.LayoutParams lp = vHolder.itemView.getLayoutParams();
        int width = itemWidth;
        int itemCount = getItemCount();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Integer division, then +0.5: with width 160 and a 1080-pixel screen, 6 + 0.5 = 6.5.
        // Seven items are not fewer than that, so each cell becomes (int)(1080 / 6.5) = 166 pixels
        // and half a cell shows at the edge; on a 1440-pixel screen 9.5 exceeds 7 and cells keep
        // 160.
        float maxColumnCount = screenWidth / width + 0.5f;
        if (itemCount < maxColumnCount) {
            lp.width = width;
        } else {
            lp.width = (int) (screenWidth / maxColumnCount);
        }
        vHolder.itemView.setLayoutParams(lp);

        // The view id carries the position to onClick and replaces any id set by the layout.
        vHolder.itemView.setId(position);
        vHolder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while listener is null.
        if (listener != null) {
            listener.onItemClick(v.getId());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.share_type_item, parent, false);
        return new ShareViewHolder(view);
    }

    /**
     * Holds the icon and label views, looked up once per inflated cell.
     */
    public final class ShareViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView icon; // 分享的图标
        TextView label; // 分享的标签

        public ShareViewHolder(View itemView) {
            super(itemView);
            this.icon = (AppCompatImageView) itemView.findViewById(R.id.share_image);
            this.label = (TextView) itemView.findViewById(R.id.share_text);
        }
    }

    public OnShareTypeClickListener listener;

    public interface OnShareTypeClickListener {

        void onItemClick(int itemId);
    }
}

/*
 * Feeds a four-column grid from the shared EditState selection. Two fixed cells come first, then
 * one per selected id, each drawn as an image resource. Views are recycled: each is sized once
 * when created and rebound on every call.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The cover grid of share_lib's ShareActivity: position 0 is the camera, 1 the gallery, and
 * position n >= 2 shows EditState.selectedIds[n - 2]. Cells are square, a quarter of the screen
 * width (the grid has four columns).
 */
public final class CoverAdapter extends BaseAdapter {

    private final Context context;

    public CoverAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The +2 counts the camera and gallery cells, so with nothing selected the grid still
        // shows two cells.
        return EditState.getInstance().selectedIds.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // The fixed cells carry no item and return null.
        return position < 2 ? null : EditState.getInstance().selectedIds.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the selection changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Only a new view gets its size; a recycled view keeps the size it was given.
        if (imageView == null) {
            imageView = new ImageView(context);
            // A 1080 px wide screen gives 270 px cells.
            int size = context.getResources().getDisplayMetrics().widthPixels / 4;
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        if (position == 0) {
            // The scale type is set on every bind because a recycled view may last have shown a
            // selected image with CENTER_CROP.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(android.R.drawable.ic_menu_camera);
        } else if (position == 1) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each selected value is used directly as a drawable resource id.
            imageView.setImageResource(EditState.getInstance().selectedIds.get(position - 2));
        }
        return imageView;
    }
}

/*
 * Keeps the editing session in one lazily created, process-wide instance: the output folder, the
 * source uri and bitmap, the placed stickers and text items, and the layer under edit.
 * ImageExporter reads it when saving and drawing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.util.ArrayList;

public final class EditState {

    private static EditState instance;

    public String path;
    public Uri uri;

    public EditLayer layer;

    public ArrayList<Integer> selectedIds = new ArrayList<>();

    public ArrayList<Sticker> stickers = new ArrayList<>();
    /** 文字标签列表 */
    public ArrayList<TextItem> textItems = new ArrayList<>();

    public Bitmap bitmap;
    public Matrix matrix;

    public static EditState getInstance() {
        if (instance == null) {
            instance = new EditState();
        }
        return instance;
    }
}

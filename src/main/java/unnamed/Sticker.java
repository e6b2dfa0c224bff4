package unnamed;

import android.graphics.Bitmap;

/**
 * 标签
 */

public final class Sticker {

    public Bitmap bitmap; // 标签图片
    /**
     * x and y are fractions, multiplied by canvas width and height on export.
     */
    public float x; // 标签位置X
    public float y; // 标签位置Y
}

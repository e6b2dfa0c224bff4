package unnamed;

import android.graphics.Typeface;

/**
 * 文本Item
 */

public final class TextItem {

    /**
     * Offsets are fractions of the canvas size. Negative values place the text's end or baseline
     * measured from the right or bottom edge.
     */
    public float offsetX; // 文本偏移量X
    public float offsetY; // 文本偏移量Y

    public String text = ""; // 文本
    public float textSize = 14; // 字体大小
    public int color; // 字体颜色
    public Typeface typeface; // 字体样式
}

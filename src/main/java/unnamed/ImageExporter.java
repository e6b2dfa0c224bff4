/*
 * Draws the overlays held in EditState onto a caller's canvas and writes bitmaps as JPEG files
 * into EditState.path. Overlay positions are fractions of canvasWidth and canvasHeight, and scale
 * enlarges the text and the edited sticker, so set those fields before calling drawLayers. Text
 * drawing resets and reuses the caller's Paint.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ImageExporter {

    // 输出图片的数据
    public int canvasWidth;
    public int canvasHeight;

    public final int[] presetSizes = {1920, 1024, 720, 540, 360};

    /**
     * Multiplier for the text size and the edited sticker's size; 1.0 draws them at their own
     * size.
     */
    public float scale = 1.0f;

    public interface OnImageSavedListener {
        void onImageSaved(String path);
    }

    /**
     * The file is named after the current time to the second, so two saves within one second reuse
     * one name. Returns the absolute path, or null if opening or writing throws.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File f;
        try {
            EditState state = EditState.getInstance();
            String capturePath = state.path + "/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            f = new File(capturePath);
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return f.getAbsolutePath();
    }

    //***************************************************** Draw

    private void drawTextItem(Context context, Canvas canvas, Paint p, TextItem item) {
        if (item == null) {
            return;
        }
        float tx = 0;
        float ty = 0;
        // Reset so that settings left by the previous item or by the caller, such as a typeface,
        // do not carry into this item.
        p.reset();
        p.setAntiAlias(true);
        p.setColor(item.color);
        p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.textSize,
                context.getResources().getDisplayMetrics()) * scale);
        if (item.typeface != null) {
            p.setTypeface(item.typeface);
        }
        // Offsets are canvas fractions; a negative X puts the text's right end at (offsetX + 1) of
        // the width, e.g. width 1000 and offsetX -0.1 end the text at 900. The baseline sits one
        // descent above the anchor height, and with both offsets zero it lies on the top edge.
        if (item.offsetX != 0 || item.offsetY != 0) {
            tx = item.offsetX >= 0 ? canvasWidth * item.offsetX
                    : canvasWidth * (item.offsetX + 1) - p.measureText(item.text);
            ty = canvasHeight * (item.offsetY >= 0 ? item.offsetY : item.offsetY + 1)
                    - p.getFontMetrics().descent;
        }
        canvas.drawText(item.text, tx, ty, p);
    }

    /**
     * Draws all text items, then all stickers, then the edit layer's text and sticker, so later
     * layers cover earlier ones.
     */
    public final void drawLayers(Context context, Canvas canvas, Paint paint) {
        ArrayList<TextItem> textItems = EditState.getInstance().textItems;
        if (textItems != null) {
            for (TextItem textItem : textItems) {
                drawTextItem(context, canvas, paint, textItem);
            }
        }
        ArrayList<Sticker> stickers = EditState.getInstance().stickers;
        if (stickers != null) {
            for (Sticker sticker : stickers) {
                float left = sticker.x * canvasWidth;
                float top = sticker.y * canvasHeight;
                canvas.drawBitmap(sticker.bitmap, left, top, paint);
            }
        }
        EditLayer editLayer = EditState.getInstance().layer;
        if (editLayer != null) {
            if (editLayer.text != null) {
                drawTextItem(context, canvas, paint, editLayer.text);
            }
            if (editLayer.sticker != null) {
                Bitmap source = editLayer.sticker.bitmap;

                // The edited sticker is copied into a bitmap enlarged by scale, e.g. 100x40 at
                // scale 1.5 becomes 150x60.
                float mStickerScaleX = scale;
                float mStickerScaleY = scale;
                // scale the sticker into a new bitmap
                Bitmap bm = BitmapUtils.createBitmapSafely((int) (source.getWidth() * mStickerScaleX),
                        (int) (source.getHeight() * mStickerScaleY), Bitmap.Config.ARGB_8888);
                if (bm != null) {
                    Canvas stickerCanvas = new Canvas(bm);
                    Matrix matrix = new Matrix();
                    matrix.postScale(mStickerScaleX, mStickerScaleY);
                    stickerCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    Paint stickerPaint = new Paint();
                    stickerPaint.setAntiAlias(true);
                    stickerPaint.setFilterBitmap(true);
                    stickerCanvas.drawBitmap(source, matrix, stickerPaint);
                }

                TextItem ti = editLayer.text;
                // The sticker is placed relative to the edited text, so if there is no text, or
                // the copy could not be allocated, the sticker is not drawn.
                if (ti == null || bm == null) {
                    if (bm != null) {
                        bm.recycle();
                    }
                    return;
                }
                float x = 0;
                // paint still holds the settings from drawing editLayer.text above, so measureText
                // matches that text; x is the text's horizontal centre.
                if (ti.offsetX != 0 || ti.offsetY != 0) {
                    x = ti.offsetX >= 0 ? canvasWidth * ti.offsetX + paint.measureText(ti.text) / 2
                            : canvasWidth * (ti.offsetX + 1) - paint.measureText(ti.text) / 2;
                }
                // Lifts the sticker so its bottom sits above the text: the anchor minus 1.875% of
                // the canvas height, minus descent, plus ascent (negative) and leading, minus the
                // sticker height.
                float y = canvasHeight * ((ti.offsetY >= 0 ? ti.offsetY : ti.offsetY + 1) - 0.01875f) - paint.getFontMetrics().descent +
                        paint.getFontMetrics().ascent + paint.getFontMetrics().leading -
                        bm.getHeight();
                paint.reset();
                paint.setAntiAlias(true);
                canvas.drawBitmap(bm, x - bm.getWidth() / 2.0f, y, paint);
                bm.recycle();
            }
        }
    }
}

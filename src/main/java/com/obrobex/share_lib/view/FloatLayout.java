/*
 * Draws the overlay for the edited image: every text item and sticker listed in EditState, then
 * the item being edited in EditState.layer on top. All positions are stored as fractions of the
 * view's size, and the view measures itself as a square with the screen width as its side.
 */
package com.obrobex.share_lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

import unnamed.EditLayer;
import unnamed.EditState;
import unnamed.Sticker;
import unnamed.TextItem;

public class FloatLayout extends View {
    int viewWidth, viewHeight;
    Paint paint = new Paint();

    public FloatLayout(Context context) {
        super(context);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Offsets are fractions of the view size. A non-negative offsetX puts the text's left end at
     * that point; a negative one is counted from the right edge and puts the text's right end
     * there. Example: width 1000, offsetX -0.1 and a 200 px text give left 700. The baseline is
     * raised by the descent so descenders end on the offset line. When both offsets are 0, the
     * baseline sits at the top-left corner.
     */
    private void drawTextItem(Canvas canvas, Paint paint, TextItem item) {
        if (item == null) return;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(item.color);
        // textSize is in sp and is converted to pixels for the current display.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.textSize, getContext().getResources().getDisplayMetrics()));
        if (item.typeface != null)
            paint.setTypeface(item.typeface);

        float left = 0, top = 0;
        if (item.offsetX != 0 || item.offsetY != 0) {
            left = item.offsetX >= 0 ? item.offsetX * viewWidth : (item.offsetX + 1) * viewWidth - paint.measureText(item.text);
            top = (item.offsetY >= 0 ? item.offsetY : item.offsetY + 1) * viewHeight - paint.getFontMetrics().descent;
        }
        canvas.drawText(item.text, left, top, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<TextItem> textItems = EditState.getInstance().textItems;
        if (textItems != null)
            for (TextItem item : textItems) {
                drawTextItem(canvas, paint, item);
            }
        // Each sticker is placed by its top-left corner at fractions x and y of the view size.
        ArrayList<Sticker> stickers = EditState.getInstance().stickers;
        if (stickers != null)
            for (Sticker sticker : stickers) {
                float left = sticker.x * viewWidth, top = sticker.y * viewHeight;
                canvas.drawBitmap(sticker.bitmap, left, top, paint);
            }

        EditLayer editLayer = EditState.getInstance().layer;
        if (editLayer != null) {
            TextItem textItem = editLayer.text;
            // Drawing the text first also leaves its size and typeface in paint, and the sticker
            // placement below measures with them before the paint is reset.
            if (textItem != null) {
                drawTextItem(canvas, paint, editLayer.text);
            }
            // The layer's sticker is drawn only together with its text. It is centered
            // horizontally on the text and placed above it, with its bottom above the text's top
            // by 0.01875 of the view height, about 20 px in a 1080 view.
            if (editLayer.sticker != null && textItem != null) {
                float cx = 0;
                if (textItem.offsetX != 0 || textItem.offsetY != 0) {
                    cx = textItem.offsetX >= 0 ? textItem.offsetX * viewWidth + paint.measureText(textItem.text) / 2 : (textItem.offsetX + 1) * viewWidth - paint.measureText(textItem.text) / 2;
                }
                float left = cx - editLayer.sticker.bitmap.getWidth() / 2.0f, top = ((textItem.offsetY >= 0 ? textItem.offsetY : textItem.offsetY + 1) - 0.01875f) * viewHeight
                        - paint.getFontMetrics().descent + paint.getFontMetrics().ascent + paint.getFontMetrics().leading - editLayer.sticker.bitmap.getHeight();
                paint.reset();
                paint.setAntiAlias(true);
                canvas.drawBitmap(editLayer.sticker.bitmap, left, top, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        viewWidth = viewHeight = metrics.widthPixels;
        super.setMeasuredDimension(viewWidth, viewHeight);
    }
}

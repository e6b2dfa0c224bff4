/*
 * Shows an image scaled to cover its padded area while keeping its aspect ratio, cropping the
 * overflow along the vertical axis according to cropGravity. The scale type is always forced to
 * MATRIX. The matrix is recomputed by updateImageMatrix whenever the frame, the drawable or the
 * gravity changes.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;

import evveto.runningapp.runningtracker.R;

public class CropImageView extends AppCompatImageView {
    /**
     * Read from the first attribute of the CropImageView styleable, defaulting to 1.
     */
    public int cropGravity;

    // scales the drawable to fill the view; gravity 0 aligns top, 2 bottom, anything else centers
    public final void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            int width = (getWidth() - getPaddingLeft()) - getPaddingRight();
            int height = (getHeight() - getPaddingTop()) - getPaddingBottom();
            // Skips drawables without an intrinsic size and views not yet laid out, leaving the
            // previous matrix in place.
            if (intrinsicWidth > 0 && intrinsicHeight > 0 && width > 0 && height > 0) {
                // Taking the larger ratio makes the image cover both dimensions. Example: a
                // 200x100 area and a 100x100 drawable give max(2, 1) = 2, a 200x200 image, dx 0
                // and dy -100; gravity 1 halves dy to -50, 0 sets it to 0, and 2 keeps -100.
                float max = Math.max((float) width / intrinsicWidth, (float) height / intrinsicHeight);
                float dx = ((width - (((float) intrinsicWidth) * max)) * 0.5f) + 0.0f;
                float dy = height - (((float) intrinsicHeight) * max);
                if (this.cropGravity == 0) {
                    dy = 0.0f;
                } else if (this.cropGravity != 2) {
                    dy *= 0.5f;
                }
                Matrix matrix = new Matrix();
                matrix.setScale(max, max);
                matrix.postTranslate(Math.round(dx), Math.round(dy));
                setImageMatrix(matrix);
            }
        }
    }

    public void setCropGravity(int gravity) {
        // An unchanged gravity skips the recomputation.
        if (this.cropGravity != gravity) {
            this.cropGravity = gravity;
            updateImageMatrix();
        }
    }

    @Override
    public final boolean setFrame(int i, int i2, int i3, int i4) {
        // Layout passes through here, so a new view size rebuilds the matrix.
        boolean frame = super.setFrame(i, i2, i3, i4);
        updateImageMatrix();
        return frame;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any requested type is replaced by MATRIX, because the computed matrix only applies in
        // that mode.
        super.setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CropImageView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.cropGravity = 1;
        if (attributeSet != null) {
            TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.CropImageView);
            this.cropGravity = array.getInt(0, 1);
            array.recycle();
        }
        setScaleType(ScaleType.MATRIX);
    }
}

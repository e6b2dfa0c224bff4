/*
 * Holds a button's inset, corner, stroke, tint and ripple settings in public fields and turns them
 * into its background drawable. createBackground stacks a left-to-right two-color gradient under a
 * transparent stroke-only shape, insets the pair, and wraps it in a ripple masked by a white shape
 * with the same corners. updateBackground installs a fresh background on Lollipop and later, but
 * only after strokeShape has been built by an earlier createBackground call; below Lollipop it
 * only invalidates the button.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.ripple.RippleUtils;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.obrobex.material.button.MaterialButton;

public final class MaterialButtonHelper {
  public int insetBottom;
  public int insetRight;
  public int insetTop;
  public int insetLeft;
  public int cornerRadius;
  public int strokeWidth;

  public final MaterialButton button;

  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Rect rect = new Rect();
  public final RectF rectF = new RectF();
  public boolean toggled = false;

  public PorterDuff.Mode tintMode;

  public ColorStateList tintList;
  public ColorStateList strokeColor;
  public ColorStateList rippleColor;

  public GradientDrawable gradientBackground;
  public GradientDrawable strokeShape;
  public GradientDrawable pressedShape;
  public GradientDrawable contentShape;
  public GradientDrawable maskBackground;
  public Drawable pressedDrawable;
  public Drawable maskDrawable;

  /**
   * Evaluated once when the class loads.
   */
  public static final boolean lollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

  public MaterialButtonHelper(MaterialButton button) {
    this.button = button;
  }

  /**
   * Insets the drawable by the four stored insets, given in left, top, right, bottom order.
   */
  public final InsetDrawable insetDrawable(Drawable drawable) {
    return new InsetDrawable(drawable, insetLeft, insetTop, insetRight, insetBottom);
  }

  public final void applyTint() {
    // Does nothing until the gradient exists and a tint mode has been set.
    if (gradientBackground != null && tintMode != null)
      DrawableCompat.setTintMode(gradientBackground, tintMode);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public final Drawable createBackground() {
    gradientBackground = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[]{0xFFFF9247, 0xFFFF2480});
    // Adds 0.00001 so a corner radius of 0 still passes a value above zero to all three shapes.
    float cornerRadius = (float) this.cornerRadius + 0.00001F;
    gradientBackground.setCornerRadius(cornerRadius);
    applyTint();
    strokeShape = new GradientDrawable();
    strokeShape.setCornerRadius(cornerRadius);
    strokeShape.setColor(Color.TRANSPARENT);
    // The stroke color is a state list, so its color follows the button's state.
    strokeShape.setStroke(strokeWidth, strokeColor);
    // Layer order draws the gradient first and the stroke outline on top of it.
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientBackground, strokeShape});
    InsetDrawable insetDrawable = insetDrawable(layerDrawable);
    contentShape = new GradientDrawable();
    contentShape.setCornerRadius(cornerRadius);
    contentShape.setColor(Color.WHITE);
    // Converts the ripple color list into the form RippleDrawable expects.
    ColorStateList colorStateList = RippleUtils.convertToRippleDrawableColor(rippleColor);
    // The white mask limits the ripple to the rounded, inset-free shape, while the inset layer is
    // the visible content.
    return new RippleDrawable(colorStateList, insetDrawable, contentShape);
  }

  public final void updateBackground() {
    // A null strokeShape means createBackground has not yet run, so no background is installed.
    if (lollipopOrLater && strokeShape != null)
      button.setInternalBackground(createBackground());

    else if (!lollipopOrLater) {
      this.button.invalidate();
    }
  }
}

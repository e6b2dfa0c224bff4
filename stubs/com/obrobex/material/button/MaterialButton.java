// Stand-in for MaterialButton of the maker's material-button library (com.obrobex.material.button),
// which is not fetched. Only the members the app calls.
package com.obrobex.material.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button whose background is built by MaterialButtonHelper and handed in through
 * setInternalBackground.
 */
public class MaterialButton extends AppCompatButton {

    public MaterialButton(Context context) {
        super(context);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the built background as is. */
    public void setInternalBackground(Drawable background) {
        super.setBackgroundDrawable(background);
    }
}

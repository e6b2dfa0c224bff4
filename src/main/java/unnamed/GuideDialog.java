/*
 * Abstract AlertDialog base for guide pop-ups, built with the PopUpDialog style. It exposes public
 * step text, row and image views, which subclasses assign in initViews from their inflated view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import evveto.runningapp.runningtracker.R;

public abstract class GuideDialog extends AlertDialog {

    public TextView stepText1;
    public TextView stepText2;
    public TableRow stepRow1;
    public TableRow stepRow2;
    public ImageView stepImage1;
    public ImageView stepImage2;
    public ImageView stepImage3;
    public ImageView stepImage4;

    protected GuideDialog(Context context) {
        super(context, R.style.PopUpDialog);
    }

    public abstract void initViews(View view);
}

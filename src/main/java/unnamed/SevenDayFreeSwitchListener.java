package unnamed;

import android.widget.CompoundButton;

/**
 * Only DebugMoreActivity names it, past its tamper checks, which stop the screen: written no further than it compiles.
 */
public final class SevenDayFreeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}

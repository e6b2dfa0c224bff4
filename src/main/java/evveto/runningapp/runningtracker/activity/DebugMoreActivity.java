/*
 * Debug screen with buttons that open the premium pages or the alarm dialog, apply the
 * start-foreground fix, or show an options dialog. The no-free button cycles a static counter
 * 0→1→2→0, and each value sets its own label. The 7-day-free switch starts from a static value
 * that is read from SubscriptionPrefs once per process. onCreate runs two signature checks on
 * different slices, and either one can abort before any view is set up.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import android.support.v7.widget.SwitchCompat;

import java.nio.charset.Charset;
import java.util.Arrays;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.iap.ui.Premium15DayActivity;
import evveto.runningapp.runningtracker.iap.ui.Premium7DayActivity;
import evveto.runningapp.runningtracker.iap.ui.PremiumCasePersuadeActivity;
import evveto.runningapp.runningtracker.iap.ui.PremiumRegularActivity;

import unnamed.AlarmDebugDialog;
import unnamed.AppCharsets;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.DebugDialogCallback;
import unnamed.DebugOptionsDialog;
import unnamed.SevenDayFreeSwitchListener;
import unnamed.IntegrityChecker;
import unnamed.StringDecoder;
import unnamed.SubscriptionPrefs;

public class DebugMoreActivity extends BaseActivity {

    /**
     * Static, so it outlives the activity within the process. It stays between 0 and 2.
     */
    public static int clickCount;

    /**
     * null until first read from SubscriptionPrefs in onCreate.
     */
    public static Boolean s7Free = null;

    public SwitchCompat s7SwitchCompat;

    public Button noFreeBtn;

    @Override
    public final int getRootViewId() {
        return R.id.root;
    }

    public void onClick(View view) {
        // A null view is ignored. Any id not listed, including unknown ones, opens the options
        // dialog.
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.btn_subs_page_1) {
            PremiumCasePersuadeActivity.startWithType(this, 0);
            return;
        }
        if (view.getId() == R.id.btn_subs_page_2) {
            PremiumRegularActivity.launch(this, 0);
            return;
        }
        if (view.getId() == R.id.btn_subs_page_3) {
            // Started with request code 100.
            this.startActivityForResult(new Intent(this, Premium7DayActivity.class), 100);
            return;
        }
        if (view.getId() == R.id.btn_subs_page_4) {
            startActivity(new Intent(this, Premium15DayActivity.class));
            return;
        }
        if (view.getId() == R.id.btn_alarm) {
            new AlarmDebugDialog(this).show();
            return;
        }
        if (view.getId() != R.id.btn_subs_no_free) {
            if (view.getId() == R.id.btn_fix_12_start_foreground) {
                AppUtils.fixStartForeground(this);
                return;
            } else {
                new DebugOptionsDialog(this, new DebugDialogCallback(25)).show();
                return;
            }
        }
        // Cycles with wrap-around: 2 goes to 3, which resets to 0, and the label then changes to
        // match.
        clickCount++;
        if (DebugMoreActivity.clickCount > 2) {
            clickCount = 0;
        }
        int count = DebugMoreActivity.clickCount;
        if (count == 0) {
            noFreeBtn.setText(StringDecoder.decode("", ""));
            return;
        }
        if (count == 1) {
            noFreeBtn.setText(StringDecoder.decode("", ""));
        } else if (count == 2) {
            noFreeBtn.setText(StringDecoder.decode("", ""));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_more);
        // Integrity checks: abort when the derived value does not match
        try {
            // First slice: characters 1607 to 1637. It follows the same even or odd millisecond
            // rule as the second check. The matching end index is drawn from 0 up to but not
            // including half the length.
            String fingerprint = IntegrityChecker.getSignature(this).substring(1607, 1638);
            Charset charset = AppCharsets.DEFAULT;
            byte[] actual = fingerprint.getBytes(charset);
            byte[] expected = "".getBytes(charset);
            if (System.currentTimeMillis() % 2L == 0L) {
                int end = IntegrityChecker.random.nextInt(0, actual.length / 2);
                int index = 0;
                int result;
                while (true) {
                    if (index > end) {
                        // 0x8000000 marks a full prefix match. Otherwise result stays 16, and the
                        // XOR is nonzero, so the check fails.
                        result = 134217728;
                        break;
                    }
                    if (actual[index] != expected[index]) {
                        result = 16;
                        break;
                    }
                    index++;
                }
                if ((result ^ 0x8000000) != 0) {
                    IntegrityChecker.fail();
                    throw null;
                }
            } else if (!Arrays.equals(expected, actual)) {
                IntegrityChecker.fail();
                throw null;
            }
        } catch (Exception e) {
            // A thrown check, including the throw null above, calls fail again and aborts
            // onCreate.
            e.printStackTrace();
            IntegrityChecker.fail();
            throw null;
        }
        try {
            // Second slice: characters 862 to 892. result starts at 16, so breaking on a mismatch
            // leaves the failing value.
            String fingerprint = IntegrityChecker.getSignature(this).substring(862, 893);
            Charset charset = AppCharsets.DEFAULT;
            byte[] actual = fingerprint.getBytes(charset);
            byte[] expected = "".getBytes(charset);
            if (System.currentTimeMillis() % 2L == 0L) {
                int end = IntegrityChecker.random.nextInt(0, actual.length / 2);
                int index = 0;
                int result = 16;
                while (true) {
                    if (index > end) {
                        result = 134217728;
                        break;
                    }
                    if (actual[index] != expected[index]) {
                        break;
                    }
                    index++;
                }
                if ((result ^ 0x8000000) != 0) {
                    IntegrityChecker.fail();
                    throw null;
                }
            } else if (!Arrays.equals(expected, actual)) {
                IntegrityChecker.fail();
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            IntegrityChecker.fail();
            throw null;
        }
        Button button = (Button) findViewById(R.id.btn_subs_no_free);
        noFreeBtn = button;
        // The label comes from the static counter, so it survives activity recreation.
        int count = clickCount;
        if (count == 0) {
            button.setText(StringDecoder.decode("", ""));
        } else if (count == 1) {
            button.setText(StringDecoder.decode("", ""));
        } else if (count == 2) {
            button.setText(StringDecoder.decode("", ""));
        }
        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.sw_7_free);
        this.s7SwitchCompat = switchCompat;
        // SubscriptionPrefs is read only on the first creation in a process. Later screens reuse
        // the cached value.
        if (s7Free == null) {
            SubscriptionPrefs.getInstance(this);
            DebugMoreActivity.s7Free = SubscriptionPrefs.isSevenDayFree(this);
        }
        // Auto-unboxing of the static Boolean, which is set just above.
        switchCompat.setChecked(s7Free);
        s7SwitchCompat.setOnCheckedChangeListener(new SevenDayFreeSwitchListener());
    }

    @Override
    public final String getPageTitle() {
        return StringDecoder.decode("", "");
    }
}

/*
 * Debug screen with three buttons, each stacking a debug fragment over fl_replace_root. onCreate
 * must pass a signature check before the buttons are wired. Back removes every debug fragment at
 * once and finishes the screen only when none is showing.
 */
package evveto.runningapp.runningtracker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import evveto.runningapp.runningtracker.R;

import unnamed.AppCharsets;
import unnamed.BaseActivity;
import unnamed.DebugAdFragment;
import unnamed.DebugDialogsFragment;
import unnamed.DebugFragment;
import unnamed.DebugWorkManagerFragment;
import unnamed.IntegrityChecker;
import kotlin.random.Random;
import unnamed.ScreenSetup;
import unnamed.StringDecoder;

public class DebugAddStepActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public final int getRootViewId() {
        return R.id.root;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Clicks from any other view id are ignored.
        if (view.getId() == R.id.btn_debug_dialogs) {
            replaceFragment(new DebugDialogsFragment());
        } else if (view.getId() == R.id.btn_debug_workmanager) {
            replaceFragment(new DebugWorkManagerFragment());
        } else if (view.getId() == R.id.btn_debug_ad) {
            replaceFragment(new DebugAdFragment());
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_debug_add_step);
        // Integrity check: aborts when the derived value does not match
        try {
            // Characters 155 to 185 of the signature, 31 in all. A shorter signature throws here,
            // and the catch below counts that as a failed check.
            String fingerprint = IntegrityChecker.getSignature(this).substring(155, 186);
            Charset charset = AppCharsets.DEFAULT;
            byte[] actual = fingerprint.getBytes(charset);
            byte[] expected = "".getBytes(charset);
            // On an even millisecond, only a random prefix is compared. end is drawn from 0 up to
            // but not including half the length, so 0 to 14 for 31 bytes, and bytes 0 through end
            // are checked.
            if (System.currentTimeMillis() % 2L == 0L) {
                Random random = IntegrityChecker.random;
                int index = 0;
                int end = random.nextInt(0, actual.length / 2);
                int result;
                while (true) {
                    if (index > end) {
                        // 134217728 is 0x8000000, so the XOR below is zero only when the whole
                        // prefix matched. A mismatch leaves 16, and 16 ^ 0x8000000 is not zero, so
                        // the check fails.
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
            e.printStackTrace();
            IntegrityChecker.fail();
            throw null;
        }
        // Reached only when the check passes.
        ScreenSetup.apply(this);
        findViewById(R.id.btn_debug_dialogs).setOnClickListener(this);
        findViewById(R.id.btn_debug_workmanager).setOnClickListener(this);
        findViewById(R.id.btn_debug_ad).setOnClickListener(this);
    }

    @Override
    public final String getPageTitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public final boolean interceptBack() {
        // Returning true sends back presses to onBack.
        return true;
    }

    @Override
    public final void onBack() {
        // Once state is saved, nothing is removed and the activity finishes. Otherwise all
        // DebugFragment instances are removed in one transaction and the activity stays open. It
        // finishes only when none was found.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (!supportFragmentManager.isStateSaved()) {
            FragmentTransaction transaction = null;
            for (Fragment fragment : (List<Fragment>) supportFragmentManager.getFragments()) {
                if (fragment instanceof DebugFragment) {
                    if (transaction == null) {
                        transaction = supportFragmentManager.beginTransaction();
                    }
                    transaction.remove(fragment);
                }
            }
            if (transaction != null) {
                transaction.commit();
                return;
            }
        }
        finish();
    }

    public final void replaceFragment(DebugFragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // add, not replace, so repeated clicks stack fragments; onBack clears them all together.
        transaction.add(R.id.fl_replace_root, fragment, null);
        transaction.commit();
    }
}

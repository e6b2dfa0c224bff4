/*
 * Runs the ad-consent flow on a bare activity. ConsentManager.init runs with parameters built the
 * way the app builds them. showConsentDialog then shows a dialog whose tip carries the given
 * title, and the continue button dismisses it and stores PERSONALIZED. A second call returns false
 * because the choice is already stored. The main looper is idled after init so that its posted
 * work finishes before the consent setting is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.R;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {

    @Test
    public void anUnknownLocationIsAskedOnceAndContinueConsents() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ConsentManager.PromoterParams params = new ConsentManager.PromoterParams();
        params.serverUrl = "https://ad.app-server.example/running_plan";
        // The image directory and publisher id come from the app's own helpers, so init gets the
        // same values as in the app.
        params.imageSavePath = ImageFileUtils.getImageDirectory(main);
        params.admobPubId = AdConfig.getPublisherId(main);
        ConsentManager.init(main, params);
        ShadowLooper.idleMainLooper();
        assertEquals(0, AdConfigHelper.getConsentSetting(main));

        // true means a dialog was shown; it is then picked up as the latest dialog.
        assertTrue(ConsentManager.showConsentDialog(main, "Me - Privacy"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(AdResources.IdRes.ad_consent_tip)).getText().toString()
                .contains("Me - Privacy"));
        dialog.findViewById(AdResources.IdRes.ad_consent_continue_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ConsentStatus.PERSONALIZED, AdConfigHelper.getConsentStatus(main));
        // Once consent is stored, the same call shows nothing and returns false.
        assertFalse(ConsentManager.showConsentDialog(main, "Me - Privacy"));
    }
}

/*
 * Checks that ConsentManager.openPolicy starts PolicyActivity with the title, colour, email and
 * policy URL as extras. It then builds that activity from the same intent and reads what its web
 * view loaded.
 */
package app.lp.common.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evveto.runningapp.runningtracker.R;
import unnamed.AdConfigHelper;
import unnamed.ConsentManager;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    @Test
    public void openPolicySendsTheExtrasAndThePageReadsThemUnderItsHiddenKeys() {
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent code 0 is set before opening; the URL expected below is
        // ConsentManager.euPrivacyPolicyUrl.
        AdConfigHelper.setConsentCode(profile, 0);
        ConsentManager.openPolicy(profile, "Privacy policy", Color.WHITE, "privacy@contact.example");
        Intent sent = shadowOf(profile).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(ConsentManager.euPrivacyPolicyUrl, sent.getStringExtra("url"));
        assertEquals(Color.WHITE, sent.getIntExtra("color", 0));
        assertEquals("privacy@contact.example", sent.getStringExtra("email"));
        assertEquals("Privacy policy", sent.getStringExtra("title"));

        // The page is built from the very intent sent, so it sees exactly the extras asserted
        // above.
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, sent).setup().get();
        assertFalse(page.isFinishing());
        WebView web = page.findViewById(R.id.ad_consent_webview);
        // The assertion pins the loaded URL to the literal text "null" followed by the package
        // name.
        assertEquals("null" + page.getPackageName(), shadowOf(web).getLastLoadedUrl());
    }
}

package unnamed;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.lp.common.core.activity.PolicyActivity;

/**
 * Moves the policy screen's progress bar as the page loads and hides it when done.
 */
public final class PolicyChromeClient extends WebChromeClient {
    private final PolicyActivity activity;
    private final int mode;

    public PolicyChromeClient(PolicyActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.progressBar == null) {
            return;
        }
        activity.progressBar.setProgress(newProgress);
        activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}

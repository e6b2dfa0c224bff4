/*
 * Passes a WebView's load progress to the host activity's progress bar. The activity is cast by
 * mode: 0 must be a PolicyActivity and any other value a WebViewActivity, or the cast throws
 * ClassCastException at the first progress report.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.lp.common.core.activity.PolicyActivity;
import evveto.runningapp.runningtracker.activity.WebViewActivity;

/**
 * Moves a web screen's progress bar as the page loads and hides it when done: mode 0 is the
 * policy screen, mode 1 the in-app web page.
 */
public final class ChromeClient extends WebChromeClient {
    private final Activity activity;
    private final int mode;

    public ChromeClient(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        ProgressBar progressBar = mode == 0 ? ((PolicyActivity) activity).progressBar : ((WebViewActivity) activity).progressBar;
        // A null bar means the update is skipped.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(newProgress);
        // Progress 100 hides the bar, and any lower value shows it again, so a new page load
        // brings it back.
        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}

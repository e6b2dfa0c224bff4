package unnamed;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import evveto.runningapp.runningtracker.activity.WebViewActivity;

/**
 * Moves the web page screen's progress bar as the page loads and hides it when done.
 */
public final class ChromeClient extends WebChromeClient {
    private final WebViewActivity activity;
    private final int mode;

    public ChromeClient(WebViewActivity activity, int mode) {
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

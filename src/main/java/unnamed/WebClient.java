package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens links inside the web page screen's own WebView.
 */
public final class WebClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

/*
 * Shows a policy web page in a WebView, building its URL from intent extras plus the package name,
 * and colouring the action bar, system bars and page background from other extras. onCreate styles
 * the action bar, inflates the layout, assembles the URL and hands it to initView, which finds the
 * views, styles the system bars, installs an insets listener on API 35 and above, then loads the
 * page. On those versions each insets pass runs handleWindowInsets, which moves the WebView and
 * root view clear of the system bars by adjusting their margins. The lifecycle callbacks pass
 * pause and resume to the WebView and tear it down on destroy.
 */
package app.lp.common.core.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.WeakHashMap;

import evveto.runningapp.runningtracker.R;

import android.support.v7.app.ActionBar;
import unnamed.ChromeClient;
import unnamed.PolicyWebViewClient;
import unnamed.StringUtils;
import unnamed.Strings;
import unnamed.SystemBarStyler;
import unnamed.SystemBarsApi26;
import unnamed.SystemBarsApi30;
import unnamed.SystemBarsApi35;
import unnamed.ViewRegistry;
import android.support.v4.view.ViewCompat;
import unnamed.WindowInsetsHelper;

/**
 * Shows the ads policy in a WebView.
 */
public class PolicyActivity extends AppCompatActivity {
    public ProgressBar progressBar;
    private WebView webView;
    /**
     * Stays null until onCreate fetches it; while null, both inset calculations treat the action
     * bar height as zero.
     */
    private ActionBar action_bar = null;
    private ViewGroup rootView;
    private String policy_email;

    /**
     * Only API 35 and above get a listener; the decor background comes from an intent extra that
     * defaults to black, and every insets dispatch on the decor view is routed through
     * applyWindowInsets to handleWindowInsets. Below 35 no listener is set and the margins stay as
     * laid out.
     */
    private void enableEdgeToEdge() {
        if (Build.VERSION.SDK_INT >= 35) {
            final View decorView = getWindow().getDecorView();
            decorView.setBackgroundColor(getIntent().getIntExtra(Strings.pick("", ""), Color.BLACK));
            WeakHashMap views = ViewRegistry.views;
            ViewCompat.setOnApplyWindowInsetsListener(
                    decorView,
                    (view, windowInsets) -> applyWindowInsets(PolicyActivity.this, view, windowInsets)
            );
        }
    }

    /**
     * Falls back to 0 if the lookup throws, for example when rootView is still null, and 0 then
     * takes the last branch in handleWindowInsets.
     */
    private int getRootViewY() {
        try {
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            return location[1]; // Y de la posición
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * With a 63px status inset and a 147px action bar this gives 210; with no action bar it gives
     * 63.
     */
    private int getTotalOffset(int statusInset) {
        return (action_bar == null) ? statusInset : (action_bar.getHeight() + statusInset);
    }

    private void initView(String Url) {
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.ad_consent_webview);
        rootView = findViewById(R.id.root_view);
        // Must come after the findViewById calls, because setSystemBarStyle colours webView and
        // rootView and would throw on null.
        setSystemBarStyle();
        enableEdgeToEdge();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new PolicyWebViewClient(this));
        webView.setWebChromeClient(new ChromeClient(this, 0));
        webView.loadUrl(Url);
    }

    /**
     * Does nothing until both the action bar height and the top inset are nonzero, so early passes
     * before the bar is laid out change nothing. The insets are always returned unconsumed, and
     * any exception is swallowed so a failed pass leaves the margins as they were.
     */
    private WindowInsetsCompat handleWindowInsets(View view, WindowInsetsCompat windowInsets) {
        try {
            Insets bars = Insets.of(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
            int actionBarHeight = (action_bar == null) ? 0 : action_bar.getHeight();
            if (actionBarHeight == 0) {
                return windowInsets;
            }
            int statusInset = bars.top;
            if (statusInset == 0) {
                return windowInsets;
            }
            int navigationInset = bars.bottom;
            // A bottom margin equal to the navigation inset keeps the page from being drawn under
            // the navigation bar.
            if (navigationInset > 0) {
                WebView currentWebView = webView;
                int targetBottomMargin = navigationInset;
                setViewBottomMargin(currentWebView, targetBottomMargin);
            }
            int rootViewY = getRootViewY();
            // Si el contenido queda por encima de la barra de estado y la ActionBar:
            if (rootViewY < statusInset + actionBarHeight) {
                int totalOffset = getTotalOffset(statusInset);

                if (rootViewY == totalOffset) {
                    // Ya está en la posición esperada.
                } else if (rootViewY == actionBarHeight) {
                    ViewGroup currentRootView = rootView;
                    int targetTopMargin = statusInset;
                    setViewTopMargin(currentRootView, targetTopMargin);
                } else if (rootViewY == statusInset) {
                    ViewGroup currentRootView = rootView;
                    int targetTopMargin = totalOffset;
                    setViewTopMargin(currentRootView, targetTopMargin);
                } else if (rootViewY == 0) {
                    ViewGroup currentRootView = rootView;
                    int targetTopMargin = totalOffset;
                    setViewTopMargin(currentRootView, targetTopMargin);
                }
            }
        } catch (Exception ignore) {
        }
        return windowInsets;
    }

    /**
     * The dark flag defaults to false, giving a white background. The styler class is chosen by
     * API level, and status bar icons are set for a light bar only when the theme is not dark.
     */
    private void setSystemBarStyle() {
        boolean dark = getIntent().getBooleanExtra(Strings.pick("", ""), false);
        int backgroundColor;
        if (dark) {
            backgroundColor = Color.BLACK;
        } else {
            backgroundColor = Color.WHITE;
        }

        webView.setBackgroundColor(backgroundColor);
        rootView.setBackgroundColor(backgroundColor);
        getWindow().setNavigationBarColor(backgroundColor);

        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowInsetsHelper insetsHelper = new WindowInsetsHelper(decorView);

        SystemBarStyler systemBars;
        if (Build.VERSION.SDK_INT >= 35) {
            systemBars = new SystemBarsApi35(window, insetsHelper, 1);
        } else if (Build.VERSION.SDK_INT >= 30) {
            systemBars = new SystemBarsApi30(window, insetsHelper, 1);
        } else if (Build.VERSION.SDK_INT >= 26) {
            systemBars = new SystemBarsApi26(window, insetsHelper, 0);
        } else {
            systemBars = new SystemBarsApi30(window, insetsHelper, 0); // Fallback
        }

        systemBars.setAppearanceLightStatusBars(!dark);

        // Navigation buttons are styled only when the colour extra is present: white has luminance
        // 1.0 and so gets the light-bar appearance, while black at 0 does not.
        if (getIntent().hasExtra(Strings.pick("", ""))) {
            boolean lightButtons = ColorUtils.calculateLuminance(getIntent().getIntExtra(Strings.pick("", ""), Color.BLACK)) >= 0.5;
            systemBars.setAppearanceLightNavigationBars(lightButtons);
        }
    }

    /**
     * Only views whose layout parameters carry margins are changed, and setLayoutParams, which
     * requests a new layout, is skipped when the margin already matches.
     */
    private void setViewBottomMargin(View view, int margin) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
        if (lp.bottomMargin != margin) {
            lp.bottomMargin = margin;
            view.setLayoutParams(lp);
        }
    }

    private void setViewTopMargin(View view, int margin) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
        if (lp.topMargin != margin) {
            lp.topMargin = margin;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Static bridge so the insets lambda in enableEdgeToEdge can reach the private handler.
     */
    public static WindowInsetsCompat applyWindowInsets(PolicyActivity activityRef, View view, WindowInsetsCompat windowInsets) {
        return activityRef.handleWindowInsets(view, windowInsets);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The action bar colour defaults to black and is also passed to setStatusBarColor. A
            // failure here is printed and ignored so the layout is still inflated.
            if (action_bar == null) {
                action_bar = getSupportActionBar();
            }

            if (action_bar != null) {
                action_bar.setDisplayHomeAsUpEnabled(true);
                final int color = (getIntent().getIntExtra(Strings.pick("", ""), Color.BLACK));
                action_bar.setBackgroundDrawable(new ColorDrawable(color));
                action_bar.setElevation(0);
                action_bar.show();

                setStatusBarColor(getWindow(), color);
            }
        } catch (Exception ignore) {
                ignore.printStackTrace();
        }

        // Must precede initView, whose findViewById calls need this layout.
        setContentView(R.layout.ad_policy_activity);
        policy_email = getIntent().getStringExtra(Strings.pick("", ""));
        final String domain = getIntent().getStringExtra(Strings.pick("", "")) + Strings.pick("", "") + getPackageName();
        final boolean mobileWebviewFormat = getIntent().getBooleanExtra(Strings.pick("", ""), false);
        // The URL is the domain extra, a fixed separator, the package name, a fixed path and one
        // of two suffixes chosen by the boolean extra.
        final String Url = StringUtils.newBuilder(domain).append(Strings.pick("", "")).append(mobileWebviewFormat ? Strings.pick("", "") : Strings.pick("", "")).toString();
        try {
            setTitle(getIntent().getStringExtra(Strings.pick("", "")));
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        initView(Url);
    }

    @Override
    public void onDestroy() {
        // The WebView is cleared before destroy and then nulled, so the null checks in onPause and
        // onResume skip it afterwards.
        try {
            if (webView != null) {
                webView.removeAllViews();
                webView.setTag(null);
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow enabled in onCreate closes the activity instead of navigating to a parent.
        if (id == (android.R.id.home)) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Applied only below API 35; on 35 and above the call is skipped, and enableEdgeToEdge sets
     * the decor view background colour instead.
     */
    public void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT < 35) {
            window.setStatusBarColor(color);
        }
    }
}

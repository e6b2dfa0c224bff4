/*
 * Shows a web page in a WebView under a toolbar with a back arrow, after two checks against the
 * app's signature. onCreate runs both checks first. Each check calls IntegrityChecker.fail and
 * throws when the compared bytes differ or when any exception occurs. onCreate then binds the
 * views, reads the URL from the launching intent, and closes at once when no URL was supplied. The
 * title returned by getTitleText is set in the same step as the URL, and the home button ends the
 * activity.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import android.support.v7.widget.Toolbar;

import java.nio.charset.Charset;
import java.util.Arrays;

import evveto.runningapp.runningtracker.R;

import unnamed.BaseActivity;
import unnamed.ChromeClient;
import unnamed.ContextUtils;
import unnamed.AppCharsets;
import unnamed.IntegrityChecker;
import unnamed.KeyUtils;
import android.support.v7.app.ActionBar;
import unnamed.WebClient;

public class WebViewActivity extends BaseActivity {
	public WebView	webView;
	public String	url;
	public Toolbar	toolbar;
	public String	title = "";
	public String	appName = "";
	public ProgressBar progressBar;
	/**
	 * Set to -1 just before the page loads.
	 */
	public int		pendingState;
	public static final int defaultValue;

	static {
		defaultValue = 0;
	}

	@Override
	public final int getRootViewId() {
		return R.id.root;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// tamper check: the stored value must match the expected one
		try {
			// Takes characters 435 to 465 of the signature string. A shorter signature makes
			// substring throw, and the catch below treats that as a failed check.
			String signature = IntegrityChecker.getSignature(this).substring(435, 466);
			Charset charset = AppCharsets.DEFAULT;
			byte[] actual = signature.getBytes(charset);
			byte[] expected = "".getBytes(charset);
			// The parity of the current clock value chooses between comparing a random-length
			// prefix and comparing the whole array, so which comparison runs can differ from one
			// launch to the next.
			if (System.currentTimeMillis() % 2L == 0L) {
				// compare only a prefix of random length
				int last = IntegrityChecker.random.nextInt(0, actual.length / 2);
				// Compares indexes 0 through last inclusive and stops at the first byte that
				// differs.
				int index = 0;
				boolean matched;
				while (true) {
					if (index > last) {
						matched = true;
						break;
					}
					if (actual[index] != expected[index]) {
						matched = false;
						break;
					}
					index++;
				}
				if (!matched) {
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
		try {
			// The second window, characters 454 to 484, overlaps the first by twelve characters.
			String signature = IntegrityChecker.getSignature(this).substring(454, 485);
			Charset charset = AppCharsets.DEFAULT;
			byte[] actual = signature.getBytes(charset);
			byte[] expected = "".getBytes(charset);
			if (System.currentTimeMillis() % 2L == 0L) {
				// compare only a prefix of random length
				int last = IntegrityChecker.random.nextInt(0, actual.length / 2);
				int index = 0;
				boolean matched;
				while (true) {
					if (index > last) {
						matched = true;
						break;
					}
					if (actual[index] != expected[index]) {
						matched = false;
						break;
					}
					index++;
				}
				if (!matched) {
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
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		Intent intent = getIntent();
		if (intent != null) {
			// Both the extra's key and the page title come from KeyUtils.decode. The title is set
			// only when the extra is present.
			String urlExtra = intent.getStringExtra(KeyUtils.decode("", ""));
			if (urlExtra != null) {
				url = urlExtra;
				title = KeyUtils.decode("", "");
				appName = getString(R.string.app_name);
				// The ad layout is removed only when a URL arrived, and only if its parent is a
				// ViewGroup.
				View adLayout = findViewById(R.id.ad_layout);
				ViewParent adParent = adLayout.getParent();
				if (adParent instanceof ViewGroup) {
					ViewGroup adGroup = (ViewGroup) adParent;
					adGroup.removeView(adLayout);
				}
			}
		}
		// A null or empty url ends the activity before the toolbar and WebView are set up, so
		// nothing loads.
		if (TextUtils.isEmpty(url)) {
			this.finish();
			return;
		}
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// The bar title joins the item_check_url string with the app name through formatTitle.
			ab.setTitle(ContextUtils.formatTitle(getString(R.string.item_check_url), appName));
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.ic_backarrow);
		}
		webView.setWebChromeClient(new ChromeClient(this, 1));
		webView.setWebViewClient(new WebClient());
		WebSettings webSettings = webView.getSettings();
		// The WebView does not save passwords or form data, but file access is allowed.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setAllowFileAccess(true);
		SystemClock.elapsedRealtime();
		pendingState = -1;
		// Loading comes last, so the chrome and web clients attached above already receive the
		// first page's callbacks.
		webView.loadUrl(url);
	}

	@Override
	public final String getTitleText() {
		return title;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes this activity rather than navigating through a parent stack.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

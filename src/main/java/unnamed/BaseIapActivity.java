/*
 * Base for screens that sell subscriptions. onCreate creates a BillingManager with the activity as
 * its callback and reads the "type" extra. onActivityResult passes request code 104 to the billing
 * helper, and onDestroy disposes the manager. Inventory and success callbacks are forwarded to the
 * overridable updatePrices and onPurchaseSuccess hooks, while onPurchaseFailed is left to
 * subclasses.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

public abstract class BaseIapActivity extends BaseActivity implements BillingManager.PurchaseCallback {

	protected BillingManager purchaseHelper;
	protected int maxLevel = 0;
	protected int purchaseType = 0;

	/**
	 * Only ever raises maxLevel; an equal or lower level leaves it unchanged.
	 */
	protected final void raiseMaxLevel(int level) {
		if (maxLevel < level) {
			maxLevel = level;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (requestCode != 104) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			if (purchaseHelper != null) {
				BillingManager manager = purchaseHelper;
				CrashLogger.getInstance().appendCrashLog(manager.context, "MyIabHelperhandleActivityResult requestCode = " + requestCode);
				manager.helper.handleActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		purchaseHelper = new BillingManager(this);
		// Assigned after the constructor has already started setup; every callback site checks
		// listener for null.
		purchaseHelper.listener = this;

		Intent intent = getIntent();
		if (intent != null) {
			purchaseType = intent.getIntExtra("type", 0);
		}
	}

	@Override
	public void onDestroy() {
		// Any exception from dispose is swallowed so that super.onDestroy always runs.
		try {
			purchaseHelper.dispose();
		} catch (Exception e) {
			new StringBuilder().append("Exception ").append(e.toString());
		}
		super.onDestroy();
	}

	/** The prices are known: the screens show them here. */
	public void updatePrices() {
	}

	/** The purchase went through: the screens close here. */
	public void onPurchaseSuccess() {
	}

	@Override
	public void onInventoryReady() {
		updatePrices();
	}

	@Override
	public void onPurchaseSucceeded() {
		onPurchaseSuccess();
	}
}

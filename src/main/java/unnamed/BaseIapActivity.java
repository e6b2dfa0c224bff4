package unnamed;

import android.content.Intent;
import android.os.Bundle;

public abstract class BaseIapActivity extends BaseActivity implements BillingManager.PurchaseCallback {

	protected BillingManager billing;
	protected int maxLevel = 0;
	protected int purchaseType = 0;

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
			if (billing != null) {
				BillingManager manager = billing;
				CrashLogger.getInstance().appendCrashLog(manager.context, "MyIabHelperhandleActivityResult requestCode = " + requestCode);
				manager.helper.handleActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billing = new BillingManager(this);
		billing.listener = this;

		Intent intent = getIntent();
		if (intent != null) {
			purchaseType = intent.getIntExtra("type", 0);
		}
	}

	@Override
	public void onDestroy() {
		try {
			billing.dispose();
		} catch (Exception e) {
			new StringBuilder().append("Exception ").append(e.toString());
		}
		super.onDestroy();
	}
}

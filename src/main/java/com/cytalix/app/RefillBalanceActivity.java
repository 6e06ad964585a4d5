package com.cytalix.app;

import android.os.Bundle;
import android.view.Window;

/**
 * Shows the balance screen on its own, so a confirm screen can send the user to buy coins and
 * read the balance again on return.
 */
public class RefillBalanceActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_refill_balance);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new BalanceFragment()).commit();
		}
	}
}

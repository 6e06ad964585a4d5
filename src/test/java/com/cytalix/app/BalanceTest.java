package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.stubs.BillingService;
import com.cytalix.app.async.ShareRewardTask;
import com.cytalix.app.async.TeamTripleCapainApproveTask;
import com.cytalix.app.async.TeamTripleCapainTask;
import com.cytalix.app.components.api.balance.HistoryItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class BalanceTest extends AppTestBase {

	/** The Play Store as if the buyer paid: the purchase goes through (test code only). */
	static class PaidPlayStore extends BillingService {
		PaidPlayStore(Context context) {
			super(context);
		}

		@Override
		protected boolean paid(String sku) {
			return true;
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsTheChargesOfEarlierJobsPagedAndRefreshed() throws Exception {
		startSignedIn("0901100001");
		Context context = RuntimeEnvironment.getApplication();
		assertNull(run(new TeamTripleCapainTask(context)));
		assertNull(run(new TeamTripleCapainApproveTask(context)));
		for (int week = 1; week <= 19; week++) {
			mServer.playMatchweek();
			assertNull(run(new ShareRewardTask(context)));
		}
		GameActivity game = next(Robolectric.buildActivity(SplashScreen.class).setup().get(), GameActivity.class);
		assertEquals(50 - 30 + 19 * 5, mServer.account("0901100001").getDouble("balance"), 0.01);
		assertEquals("115", text(game, R.id.menu_my_balance_details));

		BalanceFragment fragment = openMenu(game, R.id.menu_my_balance, BalanceFragment.class);
		assertTrue(game.findViewById(R.id.action_bar_balance).isShown());
		assertEquals("115", text(game, R.id.action_bar_balance_text));
		fragment.getView().findViewById(R.id.menu_history).performClick();
		final ListView list = fragment.getView().findViewById(R.id.history_list);
		idleUntil("the first history page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		HistoryItem latest = (HistoryItem) list.getAdapter().getItem(0);
		assertEquals("Shared Matchweek 19 points", latest.getComment());
		assertEquals(115, latest.getBalance());

		list.setSelection(19);
		idleUntil("the second history page", () -> list.getAdapter().getCount() == 21);
		HistoryItem first = (HistoryItem) list.getAdapter().getItem(20);
		assertEquals("Welcome bonus", first.getComment());
		View charge = list.getAdapter().getView(19, null, list);
		assertEquals("Triple captain (Matchweek 1)", ((TextView) charge.findViewById(R.id.comment)).getText().toString());
		assertEquals("-30", ((TextView) charge.findViewById(R.id.amount)).getText().toString());

		mServer.playMatchweek();
		assertNull(run(new ShareRewardTask(context)));
		fragment.onRefresh();
		idleUntil("the refreshed history", () -> "Shared Matchweek 20 points".equals(
				((HistoryItem) list.getAdapter().getItem(0)).getComment()));
		assertEquals(20, list.getAdapter().getCount());
	}

	@Test
	public void unpaidBillingListsTheCoinPacksAndLeavesTheBalance() throws Exception {
		GameActivity game = startSignedIn("0901100002");
		final BalanceFragment fragment = openMenu(game, R.id.menu_my_balance, BalanceFragment.class);
		final ViewGroup packs = fragment.getView().findViewById(R.id.skuList);
		idleUntil("the coin packs and the profile", () -> packs.getChildCount() == 5 && fragment.mUserProfile != null);
		assertEquals("100", ((TextView) packs.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("$0.99", ((TextView) packs.getChildAt(0).findViewById(R.id.btn_purchase)).getText().toString());
		assertTrue(packs.getChildAt(4).findViewById(R.id.save).isShown());

		packs.getChildAt(0).findViewById(R.id.btn_purchase).performClick();
		idleUntil("the tap", () -> true);
		assertNull(shadowOf(game).getLastIntentSenderRequest());
		assertEquals(50, mServer.account("0901100002").getDouble("balance"), 0.01);
		assertEquals("50", text(game, R.id.action_bar_balance_text));
	}

	@Test
	public void aPaidPurchaseIsCreditedOnceAndConsumed() throws Exception {
		PaidPlayStore store = new PaidPlayStore(RuntimeEnvironment.getApplication());
		installPlayStore(store, mServer);
		GameActivity game = startSignedIn("0901100003");
		final BalanceFragment fragment = openMenu(game, R.id.menu_my_balance, BalanceFragment.class);
		final ViewGroup packs = fragment.getView().findViewById(R.id.skuList);
		idleUntil("the coin packs and the profile", () -> packs.getChildCount() == 5 && fragment.mUserProfile != null);
		packs.getChildAt(2).findViewById(R.id.btn_purchase).performClick();
		ShadowActivity.IntentSenderRequest buy = shadowOf(game).getLastIntentSenderRequest();
		assertEquals(BalanceFragment.PURCHASE_SENDER_REQUEST_CODE, buy.requestCode);

		// The store's purchase screen opens and answers with the signed purchase.
		buy.send();
		Intent paid = shadowOf(game).getNextStartedActivity();
		shadowOf(game).callOnActivityResult(BalanceFragment.PURCHASE_SENDER_REQUEST_CODE, Activity.RESULT_OK, paid);
		awaitDialog("Payment was successfully verified");
		assertEquals(350, mServer.account("0901100003").getDouble("balance"), 0.01);
		assertEquals("350", text(game, R.id.action_bar_balance_text));
		assertEquals("350", text(game, R.id.menu_my_balance_details));
		assertTrue(store.getPurchases(3, game.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(game).callOnActivityResult(BalanceFragment.PURCHASE_SENDER_REQUEST_CODE, Activity.RESULT_OK, paid);
		awaitDialog("Payment was not approved");
		assertEquals(350, mServer.account("0901100003").getDouble("balance"), 0.01);
	}

	@Test
	public void freeCoinsInviteLinkRewardsTheInviterWhenAFriendRegisters() throws Exception {
		GameActivity game = startSignedIn("0901100004");
		BalanceGetFreeCoinsFragment fragment = openMenu(game, R.id.menu_get_free_coins, BalanceGetFreeCoinsFragment.class);
		final TextView link = fragment.getView().findViewById(R.id.link);
		idleUntil("the invite link", () -> link.getText().length() > 0);
		link.performClick();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(game.getString(R.string.fc_the_invitation_link_copied), text(game, R.id.tap_link_hint));
		fragment.getView().findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(game).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link.getText()));

		// A friend installs the app from the link and registers.
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", Uri.parse(link.getText().toString()).getQueryParameter("referrer"));
		game.sendBroadcast(install.setPackage(game.getPackageName()));
		idleUntil("the referrer", () -> true);
		register("0901100005");
		JSONObject inviter = mServer.account("0901100004");
		assertEquals(50 + 20, inviter.getDouble("balance"), 0.01);
	}
}

/*
 * Checks the balance screens of GameActivity against the test game server. It covers the paged,
 * refreshable charge history built from real triple-captain and share-reward tasks, and the coin
 * packs sold through the Play Store billing service. It also checks how a paid or an unpaid
 * purchase changes the balance, and the free-coins invite link. Each test signs in a new manager
 * with its own phone number through AppTestBase, which starts a fresh server for every test. The
 * billing tests call installPlayStore with a TestPlayStore before signing in, so the balance
 * screen binds to that store.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalix.app.async.ShareRewardTask;
import com.cytalix.app.async.TeamTripleCapainApproveTask;
import com.cytalix.app.async.TeamTripleCapainTask;
import com.cytalix.app.components.api.balance.HistoryItem;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BalanceTest extends AppTestBase {

	@Test
	public void historyListsTheChargesOfEarlierJobsPagedAndRefreshed() throws Exception {
		startSignedIn("0901100001");
		Context context = RuntimeEnvironment.getApplication();
		// The triple captain is requested and then approved as two separate tasks; together they
		// produce the charge that shows further down as -30 for Matchweek 1.
		assertNull(run(new TeamTripleCapainTask(context)));
		assertNull(run(new TeamTripleCapainApproveTask(context)));
		// Nineteen matchweeks, each followed by a share reward, add 19 entries. With the welcome
		// bonus and the triple-captain charge that makes 21 history entries, one more than the 20
		// a page holds.
		for (int week = 1; week <= 19; week++) {
			mServer.playMatchweek();
			assertNull(run(new ShareRewardTask(context)));
		}
		GameActivity game = restartSignedIn();
		// The welcome bonus of 50, minus 30 for the triple captain, plus 19 rewards of 5 each
		// gives 50 - 30 + 95 = 115, and the menu shows the same figure.
		assertEquals(50 - 30 + 19 * 5, mServer.account("0901100001").getDouble("balance"), 0.01);
		assertEquals("115", text(game, R.id.menu_my_balance_details));

		BalanceFragment fragment = openFromMenu(game, R.id.menu_my_balance, BalanceFragment.class);
		assertTrue(game.findViewById(R.id.action_bar_balance).isShown());
		assertEquals("115", text(game, R.id.action_bar_balance_text));
		fragment.getView().findViewById(R.id.menu_history).performClick();
		final ListView list = fragment.getView().findViewById(R.id.history_list);
		// The first page holds the 20 newest entries, so the welcome bonus, as the oldest, is not
		// on it yet.
		idleUntil("the first history page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		HistoryItem latest = (HistoryItem) list.getAdapter().getItem(0);
		assertEquals("Shared Matchweek 19 points", latest.getComment());
		assertEquals(115, latest.getBalance());

		// Selecting the last loaded row asks for the next page, which brings the one remaining
		// entry at index 20.
		list.setSelection(19);
		idleUntil("the second history page", () -> list.getAdapter().getCount() == 21);
		HistoryItem first = (HistoryItem) list.getAdapter().getItem(20);
		assertEquals("Welcome bonus", first.getComment());
		// Index 19 is the triple-captain charge, the oldest entry on the first page; its row shows
		// the amount with its sign.
		View charge = list.getAdapter().getView(19, null, list);
		assertEquals("Triple captain (Matchweek 1)", text(charge, R.id.comment));
		assertEquals("-30", text(charge, R.id.amount));

		// After a 20th reward, the pull reloads from the first page. The newest entry becomes
		// Matchweek 20, and the list is back to a single page of 20 with the second page dropped.
		mServer.playMatchweek();
		assertNull(run(new ShareRewardTask(context)));
		pull(fragment.getView().findViewById(R.id.refresh));
		idleUntil("the refreshed history", () -> "Shared Matchweek 20 points".equals(
				((HistoryItem) list.getAdapter().getItem(0)).getComment()));
		assertEquals(20, list.getAdapter().getCount());
	}

	@Test
	public void unpaidBillingListsTheCoinPacksAndLeavesTheBalance() throws Exception {
		// This store refuses payment. installPlayStore binds the billing intent to it and gives
		// the server its key, so it must run before startSignedIn opens the balance screen.
		TestPlayStore store = new TestPlayStore(false);
		installPlayStore(store, mServer);
		GameActivity game = startSignedIn("0901100002");
		openFromMenu(game, R.id.menu_my_balance, BalanceFragment.class);
		ViewGroup packs = coinPacks(game);
		assertEquals("100", text(packs.getChildAt(0), R.id.name));
		assertEquals("$0.99", text(packs.getChildAt(0), R.id.btn_purchase));
		// coinPacks has already waited for all five packs; only the last pack is checked for its
		// savings badge.
		assertTrue(packs.getChildAt(4).findViewById(R.id.save).isShown());

		// the buy request reaches the store, which answers unpaid: no purchase screen, no coins
		packs.getChildAt(0).findViewById(R.id.btn_purchase).performClick();
		// The store records the pack's product id even though it refuses payment: one buy request
		// arrives, and no purchase screen is sent.
		assertEquals(Arrays.asList("com.cytalix.coins100"), store.mBuyRequests);
		assertNull(shadowOf(game).getLastIntentSenderRequest());
		// The balance stays at the 50 a new manager starts with, both on the server and in the
		// action bar.
		assertEquals(50, mServer.account("0901100002").getDouble("balance"), 0.01);
		assertEquals("50", text(game, R.id.action_bar_balance_text));
	}

	@Test
	public void aPaidPurchaseIsCreditedOnceAndConsumed() throws Exception {
		TestPlayStore store = new TestPlayStore(true);
		installPlayStore(store, mServer);
		GameActivity game = startSignedIn("0901100003");
		openFromMenu(game, R.id.menu_my_balance, BalanceFragment.class);
		// Buying pack index 2 takes the balance from 50 to 350, that is 300 coins, and the action
		// bar and the menu both show the new total.
		Intent paid = buyCoins(game, 2);
		AlertDialog verified = awaitDialog("Payment was successfully verified");
		assertEquals(350, mServer.account("0901100003").getDouble("balance"), 0.01);
		assertEquals("350", text(game, R.id.action_bar_balance_text));
		assertEquals("350", text(game, R.id.menu_my_balance_details));
		// An empty list of owned purchases shows that the app consumed the purchase after the
		// server credited it.
		assertTrue(store.getPurchases(3, game.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());

		// the same purchase handed back again is not credited twice
		verified.dismiss();
		// Replaying the same result intent sends the same purchase again; the server refuses it,
		// and the balance stays at 350.
		shadowOf(game).callOnActivityResult(BalanceFragment.PURCHASE_SENDER_REQUEST_CODE, Activity.RESULT_OK, paid);
		awaitDialog("Payment was not approved");
		assertEquals(350, mServer.account("0901100003").getDouble("balance"), 0.01);
	}

	@Test
	public void freeCoinsInviteLinkIsCopiedAndShared() throws Exception {
		GameActivity game = startSignedIn("0901100004");
		BalanceGetFreeCoinsFragment fragment = openFromMenu(game, R.id.menu_get_free_coins, BalanceGetFreeCoinsFragment.class);
		final TextView link = fragment.getView().findViewById(R.id.link);
		// The link comes from the server, so the test waits for non-empty text before tapping it.
		idleUntil("the invite link", () -> link.getText().length() > 0);
		link.performClick();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(game.getString(R.string.fc_the_invitation_link_copied), text(game, R.id.tap_link_hint));
		fragment.getView().findViewById(R.id.btn_share).performClick();
		// Sharing starts a chooser, and the intent it wraps carries text that contains the copied
		// link.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link.getText()));
	}
}

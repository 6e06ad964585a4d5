/*
 * Drives the sign-in screen from a signed-out start. One test picks the spinner entry whose key is
 * "vi", follows the app through SplashScreen to a new LoginActivity, and checks the saved
 * preference, the restored selection and the translated button texts. The other steps the
 * how-to-play pager forward and back, checking the title and the selected page dot on each slide,
 * then leaves for squad picking.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.settings.components.Language;

import org.junit.Test;

/** The landing screen's own jobs: the language choice and the how-to-play slides. */
public class LandingTest extends AppTestBase {

	@Test
	public void chosenLanguageIsSavedAndTheStartReloadsItsTranslations() throws Exception {
		LoginActivity login = startSignedOut();
		Spinner languages = (Spinner) login.findViewById(R.id.language);
		assertEquals("Sign in", buttonText(login, R.id.btn_sign_in));
		// The index is found by scanning every spinner item for the key "vi", so the test does not
		// depend on the order of the languages.
		int vietnamese = -1;
		for (int i = 0; i < languages.getCount(); i++) {
			if ("vi".equals(((Language) languages.getItemAtPosition(i)).getKey())) vietnamese = i;
		}
		languages.setSelection(vietnamese);

		// Choosing a language makes the login screen finish and start SplashScreen, which in turn
		// opens a fresh LoginActivity that reads the saved choice.
		LoginActivity again = next(next(login, SplashScreen.class), LoginActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("vi", PublicSettings.getSharedPreferenseString("curr_language", "en", again));
		assertEquals(vietnamese, ((Spinner) again.findViewById(R.id.language)).getSelectedItemPosition());
		assertEquals("\u0110\u0103ng nh\u1EADp", buttonText(again, R.id.btn_sign_in));
		assertEquals("Ch\u01A1i ngay", buttonText(again, R.id.btn_play_now));
	}

	@Test
	public void howToPlayShowsTheSlidesThenOpensSquadPicking() throws Exception {
		LoginActivity login = startSignedOut();
		login.findViewById(R.id.btn_how_to_play).performClick();
		HowToPlayActivity howTo = next(login, HowToPlayActivity.class);
		TextView title = (TextView) howTo.findViewById(R.id.action_bar_header);
		View previous = howTo.findViewById(R.id.btn_previous), following = howTo.findViewById(R.id.btn_next);
		assertEquals(howTo.getString(R.string.htp_pick_team), title.getText().toString());
		assertTrue(howTo.findViewById(R.id.page_c1).isSelected());

		following.performClick();
		idleUntil("the second slide", () -> howTo.findViewById(R.id.page_c2).isSelected());
		assertEquals(howTo.getString(R.string.htp_score_points), title.getText().toString());
		following.performClick();
		idleUntil("the third slide", () -> howTo.findViewById(R.id.page_c3).isSelected());
		assertEquals(howTo.getString(R.string.htp_win_prize), title.getText().toString());
		// On the third and last slide the next button is gone while previous stays, and the pager
		// index is 2 because it counts from 0.
		assertEquals(View.GONE, following.getVisibility());
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(2, ((ViewPager) howTo.findViewById(R.id.viewpager)).getCurrentItem());
		previous.performClick();
		idleUntil("back on the second slide", () -> howTo.findViewById(R.id.page_c2).isSelected());
		assertEquals(1, ((ViewPager) howTo.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(!howTo.findViewById(R.id.page_c3).isSelected());

		howTo.findViewById(R.id.btn_play_now).performClick();
		next(howTo, PickTeamActivity.class);
		assertTrue(howTo.isFinishing());
	}

	/**
	 * Each sign-in button is a group whose first child holds the label, so the text is read from
	 * child 0.
	 */
	private static String buttonText(LoginActivity login, int id) {
		return ((TextView) ((ViewGroup) login.findViewById(id)).getChildAt(0)).getText().toString();
	}
}

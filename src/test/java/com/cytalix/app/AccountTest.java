package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytalix.app.async.LoginTask;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.widgets.players.FilterItem;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/** Signs in and opens the account screen from the menu's profile button. */
	private AccountFragment account(String phone) throws Exception {
		return openFromMenu(startSignedIn(phone), R.id.menu_action_bar_btn_profile, AccountFragment.class);
	}

	private static ProfileActivity openProfile(AccountFragment account) throws Exception {
		account.getView().findViewById(R.id.btn_profile).performClick();
		final ProfileActivity profile = next(account.getActivity(), ProfileActivity.class);
		idleUntil("the profile", () -> text(profile, R.id.phone).length() > 0);
		return profile;
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits for the message dialog a refusal brings up and closes it. */
	private static void refused(String message) throws Exception {
		awaitDialog(message).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	@Test
	public void theProfileIsReadAndSavedAndARefusedSaveSaysWhy() throws Exception {
		AccountFragment account = account("0913000001");
		ProfileActivity profile = openProfile(account);
		assertEquals("+84913000001", text(profile, R.id.phone));
		Spinner clubs = (Spinner) profile.findViewById(R.id.fav_club);
		assertEquals(21, clubs.getCount());

		type(profile, R.id.first_name, "Lan");
		type(profile, R.id.last_name, "Nguyen");
		type(profile, R.id.email, "lan.example.com");
		profile.findViewById(R.id.radio_female).performClick();
		clubs.setSelection(3);
		profile.findViewById(R.id.date_of_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 2, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		profile.findViewById(R.id.btn_submit).performClick();
		refused("Please enter a valid e-mail address");
		assertFalse(profile.isFinishing());
		assertEquals("", mServer.account("0913000001").getString("firstName"));

		type(profile, R.id.email, "lan@example.com");
		profile.findViewById(R.id.btn_submit).performClick();
		awaitFinish(profile);
		JSONObject saved = mServer.account("0913000001");
		assertEquals("Lan", saved.getString("firstName"));
		assertEquals("lan@example.com", saved.getString("email"));
		assertEquals("female", saved.getString("sex"));
		assertEquals("1990-03-03", saved.getString("birthDate"));
		assertEquals(((FilterItem) clubs.getItemAtPosition(3)).getId(), saved.getString("clubId"));

		// Opened again, the form shows what the server keeps.
		profile = openProfile(account);
		assertEquals("Nguyen", text(profile, R.id.last_name));
		assertEquals("03/March/1990", text(profile, R.id.date_of_birth));
		assertTrue(((RadioButton) profile.findViewById(R.id.radio_female)).isChecked());
		assertEquals(3, ((Spinner) profile.findViewById(R.id.fav_club)).getSelectedItemPosition());
	}

	@Test
	public void thePasswordAndThePhoneChangeOnlyWithTheRightOldPasswordAndCode() throws Exception {
		AccountFragment account = account("0913000002");
		ProfileActivity profile = openProfile(account);

		profile.findViewById(R.id.btn_change_password).performClick();
		ProfileChangePasswordActivity password = next(profile, ProfileChangePasswordActivity.class);
		password.findViewById(R.id.btn_submit).performClick();
		refused(password.getString(R.string.e_blank_field));
		type(password, R.id.current_password, "wrong1");
		password.findViewById(R.id.btn_submit).performClick();
		refused(password.getString(R.string.e_blank_field));
		type(password, R.id.new_password, "newpass2");
		type(password, R.id.repeat_password, "newpass3");
		password.findViewById(R.id.btn_submit).performClick();
		refused(password.getString(R.string.e_pass_match));
		type(password, R.id.repeat_password, "newpass2");
		password.findViewById(R.id.btn_submit).performClick();
		refused("The current password is wrong");
		assertFalse(password.isFinishing());
		type(password, R.id.current_password, "secret1");
		password.findViewById(R.id.btn_submit).performClick();
		awaitFinish(password);
		LoginTask login = new LoginTask(RuntimeEnvironment.getApplication(), 1, "0913000002", "newpass2");
		assertNull(run(login));
		assertEquals("ok", login.getValidationStatus().getStatus());

		profile.findViewById(R.id.btn_change_phone).performClick();
		ProfileChangePhoneNumberActivity phone = next(profile, ProfileChangePhoneNumberActivity.class);
		assertEquals("+84", text(phone, R.id.prefix));
		type(phone, R.id.phone, "0913999999");
		phone.findViewById(R.id.btn_get_code).performClick();
		idleUntil("the code step", () -> phone.findViewById(R.id.step_2).getVisibility() == View.VISIBLE);
		String code = mServer.lastSmsCode("0913999999");
		type(phone, R.id.received_code, code.equals("00000") ? "11111" : "00000");
		phone.findViewById(R.id.btn_submit).performClick();
		refused("Wrong code");
		type(phone, R.id.received_code, code);
		phone.findViewById(R.id.btn_submit).performClick();
		awaitFinish(phone);
		assertEquals("+84913999999", text(openProfile(account), R.id.phone));
	}

	@Test
	public void pushSettingsSupportTermsAndSigningOut() throws Exception {
		final AccountFragment account = account("0913000003");
		final ViewGroup settings = (ViewGroup) account.getView().findViewById(R.id.push_settings);
		idleUntil("the push settings", () -> settings.getChildCount() == 4);
		CheckBox offers = (CheckBox) settings.getChildAt(3);
		assertEquals("Offers", offers.getText().toString());
		assertTrue(offers.isChecked());
		offers.performClick();
		account.getView().findViewById(R.id.btn_save_push_settings).performClick();
		idleUntil("saved", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[\"offers\"]", mServer.account("0913000003").getJSONArray("pushDisabled").toString());

		type(account.getActivity(), R.id.contact_name, "Lan");
		type(account.getActivity(), R.id.contact_email, "lan@example.com");
		type(account.getActivity(), R.id.contact_subject, "Transfers");
		type(account.getActivity(), R.id.contact_body, "How many free transfers do I get?");
		ShadowToast.reset();
		account.getView().findViewById(R.id.btn_send_message).performClick();
		idleUntil("sent", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> message = mServer.lastContactMessage();
		assertEquals("Transfers", message.get("subject"));
		assertEquals("How many free transfers do I get?", message.get("body"));

		// The terms page comes from the server the app is set to.
		account.getView().findViewById(R.id.btn_terms).performClick();
		WebViewActivity terms = next(account.getActivity(), WebViewActivity.class);
		String token = PublicSettings.getSecurePreferenseString("access_token", terms);
		String url = shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals(mServer.url() + "help/terms?access-token=" + token + "&language=en", url);

		// Signing out forgets the token: the sign-in screen now, and at the next start.
		account.getView().findViewById(R.id.btn_logout).performClick();
		next(account.getActivity(), LoginActivity.class);
		assertNull(PublicSettings.getSecurePreferenseString("access_token", terms));
		startSignedOut();
	}
}

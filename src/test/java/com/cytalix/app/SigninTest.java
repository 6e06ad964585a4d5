/*
 * Signs in from the landing screen against an account made on the server with registerSignedOut. A
 * wrong password must show the server's message and save no token, while the right one reaches the
 * game with the token and team name saved. The second test first resets the password with the SMS
 * code read from mServer, then checks that only the new password works.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cytalix.app.components.PublicSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Signing in from the landing screen, and resetting a forgotten password on the way. */
public class SigninTest extends AppTestBase {
	private static final String PHONE = "912345678";

	@Test
	public void wrongPasswordShowsTheServersErrorAndTheRightOneOpensTheGame() throws Exception {
		LoginActivity login = startSignedOut();
		registerSignedOut(PHONE, "Harbour Nine", "secret1");
		login.findViewById(R.id.btn_sign_in).performClick();
		SigninActivity signin = next(login, SigninActivity.class);
		// The sign-in screen is expected to open with +84 as its prefix.
		assertEquals("+84", ((TextView) signin.findViewById(R.id.prefix)).getText().toString());

		signIn(signin, "secret2");
		awaitDialog("Wrong phone number or password").dismiss();
		// A failed sign-in keeps the screen open, starts no screen and saves no token.
		assertFalse(signin.isFinishing());
		assertNull(shadowOf(signin).getNextStartedActivity());
		assertTrue(TextUtils.isEmpty(PublicSettings.getSecurePreferenseString("access_token", signin)));

		signIn(signin, "secret1");
		next(next(signin, SplashScreen.class), GameActivity.class);
		assertFalse(TextUtils.isEmpty(PublicSettings.getSecurePreferenseString("access_token", signin)));
		// The team name is kept in plain shared preferences, unlike the token.
		assertEquals("Harbour Nine", PublicSettings.getSharedPreferenseString("team_name", signin));
	}

	@Test
	public void forgottenPasswordIsResetByTheTextedCodeAndTheNewOneSignsIn() throws Exception {
		// Granted here because this class has no setup method to grant it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
		LoginActivity login = startSignedOut();
		registerSignedOut(PHONE, "Harbour Nine", "secret1");
		login.findViewById(R.id.btn_sign_in).performClick();
		SigninActivity signin = next(login, SigninActivity.class);
		signin.findViewById(R.id.btn_forgot_password).performClick();
		ForgotPasswordActivity forgot = next(signin, ForgotPasswordActivity.class);

		((TextView) forgot.findViewById(R.id.phone)).setText(PHONE);
		forgot.findViewById(R.id.btn_get_code).performClick();
		idleUntil("the code step", () -> forgot.findViewById(R.id.step_2).getVisibility() == View.VISIBLE);
		((TextView) forgot.findViewById(R.id.received_code)).setText(mServer.lastSmsCode(PHONE));
		((TextView) forgot.findViewById(R.id.new_password)).setText("fresh22");
		((TextView) forgot.findViewById(R.id.repeat_password)).setText("fresh22");
		forgot.findViewById(R.id.btn_change_password).performClick();
		// The reset screen closes after the change, so the later sign-ins run on signin.
		awaitFinish(forgot);

		// The old password must now be refused.
		signIn(signin, "secret1");
		awaitDialog("Wrong phone number or password").dismiss();
		signIn(signin, "fresh22");
		next(signin, SplashScreen.class);
		assertFalse(TextUtils.isEmpty(PublicSettings.getSecurePreferenseString("access_token", signin)));
	}

	/**
	 * Fills both fields on every call, so a retry overwrites what a failed attempt left.
	 */
	private static void signIn(SigninActivity signin, String password) {
		((TextView) signin.findViewById(R.id.phone)).setText(PHONE);
		((TextView) signin.findViewById(R.id.password)).setText(password);
		signin.findViewById(R.id.btn_sign_in).performClick();
	}
}

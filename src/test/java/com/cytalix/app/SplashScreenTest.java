/*
 * Starts the app from SplashScreen with its server up and down. Up, it moves on to LoginActivity,
 * whose language list is filled from the served configuration; down, it shows a "No connection"
 * dialog.
 */
package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.Spinner;

import com.cytalix.app.components.CytaLixClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTestBase {

	@Test
	public void firstStartLoadsTheServedSettingsAndOpensTheLandingScreen() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LoginActivity login = next(splash, LoginActivity.class);
		// Back from the opened screen leaves the app rather than starting it again.
		ActivityInfo info = splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0);
		// The flag is read from the splash screen's manifest entry.
		assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);

		CytaLixClient client = CytaLixClient.getInstance(null);
		Spinner languages = (Spinner) login.findViewById(R.id.language);
		// One spinner entry per language in the configuration the server supplied.
		assertEquals(client.getConfiguration().getLanguages().size(), languages.getCount());
		assertTrue(login.findViewById(R.id.btn_sign_in).isShown());
	}

	@Test
	public void withTheServerDownTheStartSaysNoConnection() throws Exception {
		// Stopped before the splash screen starts, so its first request fails.
		mServer.stop();
		Robolectric.buildActivity(SplashScreen.class).setup();
		awaitDialog("No connection");
	}
}

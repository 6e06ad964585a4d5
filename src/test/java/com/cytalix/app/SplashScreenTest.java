package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.cytalix.app.components.CytaLixClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTestBase {

	@Test
	public void firstStartLoadsTheServedSettingsAndOpensTheLandingScreen() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LoginActivity login = next(splash, LoginActivity.class);

		CytaLixClient client = CytaLixClient.getInstance(null);
		Spinner languages = (Spinner) login.findViewById(R.id.language);
		assertEquals(client.getConfiguration().getLanguages().size(), languages.getCount());
		assertTrue(login.findViewById(R.id.btn_sign_in).isShown());
	}

	@Test
	public void withTheServerDownTheStartSaysNoConnection() throws Exception {
		mServer.stop();
		Robolectric.buildActivity(SplashScreen.class).setup();
		awaitDialog("No connection");
	}
}

package com.cytalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytalix.app.components.CytaLixClient;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashScreenTest extends AppTestBase {

	@Test
	public void firstStartLoadsTheServedSettingsAndOpensTheLandingScreen() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LoginActivity login = next(splash, LoginActivity.class);

		CytaLixClient client = CytaLixClient.getInstance(null);
		assertEquals(5, client.getCountryList().getItems().size());
		assertEquals(3, client.getConfiguration().getRegisterConfig().getMaxFromOneTeam());
		Spinner languages = (Spinner) login.findViewById(R.id.language);
		assertEquals(client.getConfiguration().getLanguages().size(), languages.getCount());
		assertTrue(login.findViewById(R.id.btn_sign_in).isShown());
	}

	@Test
	public void withTheServerDownTheStartSaysNoConnection() throws Exception {
		mServer.stop();
		Robolectric.buildActivity(SplashScreen.class).setup();
		AlertDialog dialog = idleUntil("the no-connection dialog", new Callable<AlertDialog>() {
			@Override
			public AlertDialog call() {
				return (AlertDialog) ShadowAlertDialog.getLatestDialog();
			}
		});
		assertEquals("No connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}

package com.cytalix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.stubs.BillingService;
import com.cytalix.stubs.GameServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=StartApp): starts the stand-in servers on 127.0.0.1, points
 * the app at them, registers the stand-in Play Store billing service where a device provides it,
 * launches the app through the manifest's launcher intent with Robolectric as its host, follows
 * the screens it opens and prints the one it reaches with its texts; a picture of it goes to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start();
		System.setProperty("cytalix.api.url", server.url());
		System.setProperty("cytalix.images.url", server.url());
		AppTestBase.installPlayStore(new BillingService(RuntimeEnvironment.getApplication()), server);
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity screen = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
			// A screen has arrived once its loads are done and it started no other screen.
			AppTestBase.settle();
			for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
				if (next.getComponent() == null) {
					continue;
				}
				System.out.println("opened " + next.getComponent().getShortClassName());
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				AppTestBase.settle();
			}
			System.out.println("Screen reached: " + screen.getClass().getSimpleName());
			printTexts(screen.getWindow().getDecorView());

			try {
				View root = screen.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File png = new File("target/start-screen.png");
				FileOutputStream out = new FileOutputStream(png);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("Picture: " + png.getAbsolutePath());
			} catch (Throwable e) {
				System.out.println("No picture: rendering is not available here (" + e + ")");
			}
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

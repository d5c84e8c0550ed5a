package net.pelsarix.lrs.Checkpoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;

/**
 * The README's start command: opens the app in its host, with the account server stand-in
 * running, waits out the splash, and prints the screen it reaches with a picture of it under
 * target/. Given -Dcode=..., it types that code on the activation screen, taps Activate, and
 * prints each screen the app opens after it.
 */
public class Start extends AppTestBase {

	@Test
	public void run() throws Exception {
		Activity activity = start();
		show(activity);
		String code = System.getProperty("code");
		// Without -Dcode, or when the first screen is not activation, only that screen is shown.
		if (code == null || !(activity instanceof DeviceActivation)) {
			return;
		}
		System.out.println("Typing " + code + " and tapping Activate");
		// Dashes are dropped because the field inserts its own.
		ActivationTest.type((EditText) activity.findViewById(R.id.activationCodeInput), code.replace("-", ""));
		activity.findViewById(R.id.activate).performClick();
		// Shows each screen the app starts, until none starts for 5 s.
		while (waitFor(() -> shadowOf(AppController.getInstance()).peekNextStartedActivity() != null, 5000)) {
			show(follow());
		}
		// Shown again only if the activation screen stayed open.
		show(activity.isFinishing() ? null : activity);
	}

	static void show(Activity activity) throws Exception {
		if (activity == null) {
			return;
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		for (String text : texts(activity)) {
			System.out.println("  " + text);
		}
		// A later screen of the same class overwrites this picture.
		File file = picture(activity, new File("target/start-" + activity.getClass().getSimpleName() + ".png"));
		System.out.println("Picture: " + file.getAbsolutePath());
	}
}

/*
 * Checks where the app lands after the splash: a fresh install reaches activation with Activate
 * disabled and the resource connect URL, and an activated device reaches the survey launch screen.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void freshInstallLandsOnActivationAfterTheSplash() {
		Activity activity = start();
		assertTrue(activity instanceof DeviceActivation);
		assertFalse(((Button) activity.findViewById(R.id.activate)).isEnabled());
		// A trailing slash is stripped from the app URL before it is compared with the string
		// resource.
		assertEquals(activity.getString(R.string.connect_url), AppController.getInstance().getAppURL().replaceAll("/$", ""));
	}

	@Test
	public void anActivatedDeviceLandsOnTheLaunchScreenAfterTheSplash() {
		Activity activation = ActivationTest.activate("ABC1234XYZ");
		waitFor(activation::isFinishing);
		// Screens started during activation are cleared so that start reports only what the splash
		// opens.
		shadowOf(AppController.getInstance()).clearNextStartedActivities();
		assertTrue(start() instanceof SurveyLaunchScreen);
	}
}

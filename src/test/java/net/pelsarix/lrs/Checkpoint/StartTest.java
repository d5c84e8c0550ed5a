package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void freshInstallLandsOnActivationAfterTheSplash() {
		Activity activity = start();
		assertTrue(activity instanceof DeviceActivation);
		assertFalse(((Button) activity.findViewById(R.id.activate)).isEnabled());
		assertEquals(activity.getString(R.string.connect_url), AppController.getInstance().getAppURL().replaceAll("/$", ""));
	}
}

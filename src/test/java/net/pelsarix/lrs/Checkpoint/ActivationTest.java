/*
 * Drives the activation screen through its real views under Robolectric, against the AccountServer
 * that AppTestBase starts for each test. Codes go in key by key and Activate is tapped, then each
 * test checks what came of it: the stored code, key and space, the dashes and the button's state
 * while typing, the hints for a code in use and for a wrong code, and the toast when offline. The
 * type and activate helpers are static so that other tests can activate a device the same way.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Activating the device with a code. */
public class ActivationTest extends AppTestBase {

	/** Types the text into the field key by key, as a person on the keyboard would. */
	static void type(EditText field, String text) {
		// Focus comes first, so that the key events below reach this field and not another view.
		field.requestFocus();
		// Robolectric keeps the activity's focus apart from the view tree's.
		if (field.getContext() instanceof Activity) {
			shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		}
		// Each character becomes the key down and up events a virtual keyboard would send, so
		// whatever the screen does as keys arrive, such as putting in dashes, runs as it would on
		// a device.
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			field.dispatchKeyEvent(event);
		}
	}

	/** Opens the app, types the code and taps Activate; returns the activation screen. */
	static Activity activate(String code) {
		// start returns only after the splash has been waited out, so this is the activation
		// screen.
		Activity activation = start();
		type((EditText) activation.findViewById(R.id.activationCodeInput), code);
		activation.findViewById(R.id.activate).performClick();
		return activation;
	}

	@Test
	public void knownCodeStoresTheActivationAndOpensTheLaunchScreen() {
		// The code is typed without dashes; the stored form below has them at the fourth and ninth
		// places.
		Activity activation = activate("ABC1234XYZ");
		// The reply comes back asynchronously, so the test waits until the screen finishes before
		// it reads the stored values.
		waitFor(() -> activation.isFinishing());
		assertEquals("ABC-1234-XYZ", AppHelper.getActivationCode().getActivationCode());
		assertEquals("ABC-1234-XYZ", PreferenceManager.getDefaultSharedPreferences(activation)
				.getString(AppHelper.ACTIVATION_CODE_STRING, null));
		assertEquals("pub-front-desk", AppHelper.getDeviceActivationResponseBody().getPublicKey());
		assertEquals("Harbour Street", AppHelper.getSpace().getName());
		assertTrue(follow() instanceof SurveyLaunchScreen);
	}

	@Test
	public void dashesGoInAtTheFourthAndNinthPlacesAndActivateWaitsForTwelve() {
		Activity activation = start();
		EditText input = activation.findViewById(R.id.activationCodeInput);
		Button activate = activation.findViewById(R.id.activate);
		// A tap beside the field before any view has focus.
		SurveyTest.touch(activation.findViewById(R.id.parent), 1, 1);
		type(input, "ABC1");
		// Four keys give five characters: the dash goes in before the fourth key's character is
		// shown.
		assertEquals("ABC-1", input.getText().toString());
		type(input, "234XY");
		assertEquals("ABC-1234-XY", input.getText().toString());
		// Eleven characters, "ABC-1234-XY", are one short of the twelve that Activate needs.
		assertFalse(activate.isEnabled());
		type(input, "Z");
		assertEquals("ABC-1234-XYZ", input.getText().toString());
		assertTrue(activate.isEnabled());
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// One delete takes the text back to eleven characters, and Activate turns off again.
		assertFalse(activate.isEnabled());
	}

	@Test
	public void codeInUseAndWrongCodeShowTheirHints() {
		activate("ABC1234XYZ");
		// The first activation must be stored before the state is reset for the second device.
		waitFor(() -> AppHelper.getActivationCode() != null);
		// A second device with the same code: its own install, same server.
		AppHelper.setDeactivate();
		Activity again = activate("ABC1234XYZ");
		EditText input = again.findViewById(R.id.activationCodeInput);
		// The hint changes only when the server's reply has been handled, so the test waits on it
		// and not on a fixed time.
		waitFor(() -> input.getHint() != null && input.getHint().toString().startsWith("Device"));
		assertEquals(AppHelper.DEVICE_CODE_ALREADY_ACTIVATED, input.getHint().toString());
		type(input, "ZZZ9999ZZZ");
		again.findViewById(R.id.activate).performClick();
		waitFor(() -> input.getHint().toString().startsWith("Wrong"));
		assertEquals(AppHelper.WRONG_CODE_STRING, input.getHint().toString());
		// A wrong code keeps the user on the activation screen.
		assertFalse(again.isFinishing());
	}

	@Test
	public void offlineShowsAToastAndSendsNothing() {
		// Leaves no active network, the case in which
		// CheckInternetConnection.isConnectingToInternet returns false.
		setOnline(false);
		Activity activation = activate("ABC1234XYZ");
		assertEquals("You don't have internet connection.", ShadowToast.getTextOfLatestToast());
		assertFalse(activation.isFinishing());
	}
}

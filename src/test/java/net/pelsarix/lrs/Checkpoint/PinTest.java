/*
 * Drives the settings PIN through its keypad dialogs. A PIN is turned on by the settings toggle
 * and entered twice, and it then guards the settings button on the survey start page. A wrong
 * entry shows a status message, a mismatch clears the PIN, a reset takes the activation code, and
 * the toggle turns the PIN off again. press reads the latest dialog on every call, so each call
 * acts on whichever keypad is open at that moment. openSettings keeps the start page in page, so
 * later steps can tap its settings button again after leaving settings.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings PIN. */
public class PinTest extends AppTestBase {

	/** Presses the digits on the keypad of the dialog shown last, waiting as a person would. */
	static Dialog press(String digits) {
		// The dialog is looked up on every call, so consecutive presses reach whichever keypad is
		// latest, such as the second entry of a new PIN.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (char digit : digits.toCharArray()) {
			dialog.findViewById(buttonId(digit)).performClick();
		}
		idle(400);
		return dialog;
	}

	static int buttonId(char digit) {
		int[] buttons = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
				R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
		// Maps a digit character to its button by its offset from '0': '7' - '0' is 7, giving
		// R.id.button7. A character outside '0' to '9' gives an index outside the array and
		// throws.
		return buttons[digit - '0'];
	}

	static String status(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.status_message)).getText().toString();
	}

	/** The survey page that settings were opened from. */
	private TextActivity page;

	private SettingsActivity openSettings() {
		page = SurveyTest.startPage();
		page.findViewById(R.id.setting_button).performClick();
		return next(SettingsActivity.class);
	}

	/** Opens settings and turns the PIN on with the given PIN, entered twice. */
	private SettingsActivity settingsWithPin(String pin) {
		SettingsActivity settings = openSettings();
		// Turning the toggle on opens the keypad, and the two presses are the entry and its
		// repeat.
		settings.findViewById(R.id.toggle_require_pin).performClick();
		press(pin);
		press(pin);
		return settings;
	}

	@Test
	public void aPinEnteredTwiceGuardsTheSettings() {
		SettingsActivity settings = settingsWithPin("1234");
		// getPin is cast to int so that the numeric overload of assertEquals compares the values.
		assertEquals(1234, (int) AppHelper.getPinCode().getPin());
		assertTrue(AppHelper.getPinCode().isSet());
		settings.findViewById(R.id.backButton).performClick();

		page.findViewById(R.id.setting_button).performClick();
		// With a PIN set, the settings button shows the check keypad instead of settings, and a
		// wrong PIN leaves that keypad showing the wrong-PIN text.
		Dialog check = press("1111");
		assertEquals(AppHelper.WRONG_PIN_STRING, status(check));
		press("1234");
		assertTrue(next(SettingsActivity.class) != null);
	}

	@Test
	public void aMismatchStartsOver() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.toggle_require_pin).performClick();
		press("1234");
		Dialog dialog = press("5678");
		assertEquals("Wrong PIN. Try Again.", status(dialog));
		// A mismatch clears the stored PIN entirely, so getPinCode is null and the next two
		// presses start a fresh entry.
		assertNull(AppHelper.getPinCode());
		press("4321");
		press("4321");
		assertEquals(4321, (int) AppHelper.getPinCode().getPin());
	}

	@Test
	public void resetTakesTheActivationCodeAndSetsANewPin() {
		SettingsActivity settings = settingsWithPin("1234");
		settings.findViewById(R.id.backButton).performClick();
		page.findViewById(R.id.setting_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.reset).performClick();
		Dialog reset = ShadowDialog.getLatestDialog();
		EditText code = reset.findViewById(R.id.activationCodeInput);
		ActivationTest.type(code, "ZZZ9999ZZZ");
		reset.findViewById(R.id.btn_confirm).performClick();
		// A wrong code is reported in the field's hint, not as an error on the field.
		assertEquals(AppHelper.WRONG_CODE_STRING, code.getHint().toString());
		ActivationTest.type(code, "ABC1234XYZ");
		// The ten typed characters come back grouped 3-4-3 with dashes.
		assertEquals("ABC-1234-XYZ", code.getText().toString());
		reset.findViewById(R.id.btn_confirm).performClick();
		press("5555");
		press("5555");
		assertEquals(5555, (int) AppHelper.getPinCode().getPin());
	}

	@Test
	public void turningThePinOffOpensSettingsWithoutIt() {
		SettingsActivity settings = settingsWithPin("1234");
		settings.findViewById(R.id.toggle_require_pin).performClick();
		// Turning the toggle off keeps the PIN object, so getPinCode is not null, but its isSet is
		// false.
		assertFalse(AppHelper.getPinCode().isSet());
		settings.findViewById(R.id.backButton).performClick();
		page.findViewById(R.id.setting_button).performClick();
		assertTrue(next(SettingsActivity.class) != null);
	}
}

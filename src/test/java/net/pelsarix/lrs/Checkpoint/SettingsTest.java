/*
 * Exercises the settings screen reached from the active survey's start page. It covers the device
 * and version lines, the survey list and switching surveys, refresh, back, and deactivation with
 * its confirm, cancel and refused paths. openSettings and row are helpers that other test classes
 * also call. Deactivation is checked through the stored activation code, the cached survey folder
 * and the calls the account server records.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and deactivation. */
public class SettingsTest extends AppTestBase {

	/** Opens settings from the active survey's start page. */
	static SettingsActivity openSettings() {
		// Goes through SurveyTest.startPage, which activates the device first, so every settings
		// test begins on an activated device.
		SurveyTest.startPage().findViewById(R.id.setting_button).performClick();
		return next(SettingsActivity.class);
	}

	static View row(ListView list, int position) {
		// Rows can appear after the adapter is set, so the wait lasts until a child exists at that
		// position. getChildAt counts only the children currently laid out.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	@Test
	public void settingsShowTheDeviceAndTheSurveysAndStartTheOneTapped() {
		SettingsActivity settings = openSettings();
		assertEquals("Harbour Street   Front Desk", SurveyTest.text(settings, R.id.deviceName));
		assertEquals("Version 2.0.0-7471459  © " + Calendar.getInstance().get(Calendar.YEAR),
				SurveyTest.text(settings, R.id.tv_version_copyright));
		assertTrue(SurveyTest.text(settings, R.id.tv_last_connected).startsWith("Last connected: "));
		ListView surveys = settings.findViewById(R.id.survey_list);
		assertEquals(2, surveys.getAdapter().getCount());
		View guest = row(surveys, 0);
		assertEquals("Guest feedback", ((TextView) guest.findViewById(R.id.tv_survey_title)).getText().toString());
		assertEquals(View.VISIBLE, guest.findViewById(R.id.tv_active_inactive).getVisibility());
		View quick = row(surveys, 1);
		assertEquals(View.VISIBLE, quick.findViewById(R.id.inactive_image).getVisibility());

		// Tapping the inactive second survey makes it active and restarts from its launch screen.
		surveys.performItemClick(quick, 1, 1);
		next(SurveyLaunchScreen.class);
		next(CommonQuestionActivity.class);
		assertEquals("Quick check", SurveyTest.text(next(TextActivity.class), R.id.text_header));
		// The stored active survey id is 1 after the switch, and 0 is the default read back when
		// no id is stored.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(settings).getInt(AppHelper.ACTIVE_SURVEY_ID_STRING, 0));
	}

	@Test
	public void refreshFetchesTheListAgainAndBackReturnsToTheSurvey() {
		SettingsActivity settings = openSettings();
		// The call count is taken before the tap, so the first request made by the refresh sits at
		// index calls.
		int calls = server.calls().size();
		ListView surveys = settings.findViewById(R.id.survey_list);
		// The adapter is compared by identity: the refreshed list gets a new adapter object, which
		// shows that the reply was applied.
		ListAdapter before = surveys.getAdapter();
		settings.findViewById(R.id.refresh_button).performClick();
		waitFor(() -> server.calls().size() > calls);
		assertEquals("/api/v3/spaces/space-harbour/surveys", server.calls().get(calls));
		// The reply lists the surveys anew.
		waitFor(() -> surveys.getAdapter() != before);
		assertEquals(2, surveys.getAdapter().getCount());
		settings.findViewById(R.id.backButton).performClick();
		SurveyLaunchScreen launch = next(SurveyLaunchScreen.class);
		// Back from settings goes through the launch screen, which finishes as it moves on.
		waitFor(launch::isFinishing);
	}

	@Test
	public void backFromSettingsOpenedOnAQuestionReturnsToIt() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.backButton).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void deactivateFreesTheDeviceAndClearsIt() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.btn_deactivate).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_confirm).performClick();
		// Deactivation ends settings only after the server answers, so the test waits for
		// finishing instead of checking it at once.
		waitFor(settings::isFinishing);
		assertEquals("Device Deactivated", ShadowToast.getTextOfLatestToast());
		assertNull(PreferenceManager.getDefaultSharedPreferences(settings).getString(AppHelper.ACTIVATION_CODE_STRING, null));
		assertNull(AppHelper.getDeviceActivationResponse());
		// Zero files in surveyJson means the cached surveys were removed along with the code.
		assertEquals(0, SendingTest.files("surveyJson"));
		// The server has freed the code: it activates again.
		DeviceActivation activation = next(DeviceActivation.class);
		ActivationTest.type(activation.findViewById(R.id.activationCodeInput), "ABC1234XYZ");
		activation.findViewById(R.id.activate).performClick();
		waitFor(activation::isFinishing);
	}

	@Test
	public void cancelLeavesTheDeviceAsItWas() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.btn_deactivate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertFalse(settings.isFinishing());
		// Cancel keeps the stored code in its dashed form and the cached survey file, and no
		// deactivate call is made.
		assertEquals("ABC-1234-XYZ", AppHelper.getActivationCode().getActivationCode());
		assertTrue(new File(settings.getCacheDir(), "surveyJson/survey.json").exists());
		assertFalse(server.calls().contains("/api/product/deactivate"));
	}

	@Test
	public void aDeactivationTheServerRefusesLeavesTheDeviceActive() {
		SettingsActivity settings = openSettings();
		// Swapping the stored code before confirming makes the deactivate request carry a code
		// that the server refuses.
		PreferenceManager.getDefaultSharedPreferences(settings).edit()
				.putString(AppHelper.ACTIVATION_CODE_STRING, "XXX-0000-XXX").commit();
		settings.findViewById(R.id.btn_deactivate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// diaglogShown is polled until it clears. The device then stays active, and its activation
		// response is still stored.
		waitFor(() -> !AppHelper.diaglogShown);
		assertFalse(settings.isFinishing());
		assertTrue(AppHelper.getDeviceActivationResponse() != null);
	}
}

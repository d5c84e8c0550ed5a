/*
 * Follows an activated device from activation into the launch screen, using the intents the app
 * starts. The tests cover a space whose survey opens, a space with no surveys, a device the server
 * deactivates, a fetch that fails when the server is down, and a chosen survey the server no
 * longer has. The launch helper is static so other tests can reach the launch screen the same way.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.SurveyAdaptor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The launch screen of an activated device. */
public class LaunchScreenTest extends AppTestBase {

	/** Activates with the code and opens the launch screen that activation started. */
	static SurveyLaunchScreen launch(String code) {
		Activity activation = ActivationTest.activate(code);
		// Activation starts the launch screen only as it finishes, so next would find no intent
		// before this.
		waitFor(activation::isFinishing);
		return next(SurveyLaunchScreen.class);
	}

	@Test
	public void fetchesTheSpaceAndOpensTheActiveSurveysFirstPage() {
		SurveyLaunchScreen launch = launch("ABC1234XYZ");
		waitFor(launch::isFinishing);
		// The account the server serves has one active pager, named "Day manager".
		assertEquals(1, AppHelper.getActivePagerList().size());
		assertEquals("Day manager", AppHelper.getActivePagerList().get(0).getName());
		// The fetched survey is kept in the cache directory, where the last test deletes it.
		assertTrue(new File(launch.getCacheDir(), "surveyJson/survey.json").exists());
		next(CommonQuestionActivity.class);
		// The question screen starts the first page itself, so its intent is read straight after
		// it is opened.
		Intent page = shadowOf(AppController.getInstance()).getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("q-start", ((SurveyQuestion) page.getSerializableExtra(AppHelper.QUESTION_STRING)).getGuid());
	}

	@Test
	public void aSpaceWithoutSurveysShowsItsNames() {
		SurveyLaunchScreen launch = launch("GHJ9012RST");
		TextView deviceName = launch.findViewById(R.id.deviceName);
		waitFor(() -> deviceName.getText().length() > 0);
		// The exact text the screen shows, spacing included.
		assertEquals("Depot   Lobby", deviceName.getText().toString());
		assertEquals(launch.getString(R.string.no_active_surveys_message),
				((TextView) launch.findViewById(R.id.survey_name)).getText().toString());
	}

	@Test
	public void aDeviceTheServerDeactivatedGoesBackToActivation() throws Exception {
		Activity activation = ActivationTest.activate("ABC1234XYZ");
		waitFor(activation::isFinishing);
		// The server deactivates the code the way another of its clients would ask it to.
		String reply = post("/api/product/deactivate", "{\"requestObject\":{\"activationCode\":\"ABC-1234-XYZ\"}}");
		assertEquals("{\"responseType\":\"SUCCESS\"}", reply);
		SurveyLaunchScreen launch = next(SurveyLaunchScreen.class);
		waitFor(launch::isFinishing);
		next(DeviceActivation.class);
		// Going back to activation clears the stored activation reply.
		assertNull(AppHelper.getDeviceActivationResponse());
	}

	@Test
	public void aFetchThatFailsLetsGoOfTheScreen() {
		Activity activation = ActivationTest.activate("ABC1234XYZ");
		waitFor(activation::isFinishing);
		// With the server down, the launch screen's fetch fails.
		server.stop();
		next(SurveyLaunchScreen.class);
		// The test passes once no dialog is still showing after the failure.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void aSurveyTheServerNoLongerHasGivesWayToTheFirst() throws Exception {
		SettingsActivity settings = SettingsTest.openSettings();
		ListView surveys = settings.findViewById(R.id.survey_list);
		// Chooses the second survey, the one the account drops below.
		surveys.performItemClick(SettingsTest.row(surveys, 1), 1, 1);

		// The account drops its second survey, and the system clears the app's cache.
		JsonObject account = account();
		account.getAsJsonArray("spaces").get(0).getAsJsonObject().getAsJsonArray("surveys").remove(1);
		serve(account);
		UpgradeTest.activationReply("ABC-1234-XYZ");
		// The cached survey files are deleted, so the next start has to fetch the surveys again.
		for (File file : new File(settings.getCacheDir(), "surveyJson").listFiles()) {
			file.delete();
		}
		// The app starts again in a new process, with no surveys in memory.
		while (shadowOf(AppController.getInstance()).getNextStartedActivity() != null) {
			// started by the process that ended
		}
		SurveyAdaptor.getInstance().setSurveyList(new ArrayList<>());

		start();
		next(CommonQuestionActivity.class);
		// The first survey opens in place of the one that was chosen.
		assertEquals("Welcome", SurveyTest.text(next(TextActivity.class), R.id.text_header));
	}
}

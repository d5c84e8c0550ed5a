package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;

import org.junit.Test;

/** Job 3: the launch screen of an activated device. */
public class LaunchScreenTest extends AppTestBase {

	/** Activates with the code and opens the launch screen that activation started. */
	static SurveyLaunchScreen launch(String code) {
		Activity activation = ActivationTest.activate(code);
		waitFor(activation::isFinishing);
		return next(SurveyLaunchScreen.class);
	}

	@Test
	public void fetchesTheSpaceAndOpensTheActiveSurveysFirstPage() {
		SurveyLaunchScreen launch = launch("ABC1234XYZ");
		waitFor(launch::isFinishing);
		assertEquals(1, AppHelper.getActivePagerList().size());
		assertEquals("Day manager", AppHelper.getActivePagerList().get(0).getName());
		assertTrue(new File(launch.getCacheDir(), "surveyJson/survey.json").exists());
		next(CommonQuestionActivity.class);
		Intent page = shadowOf(AppController.getInstance()).getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("q-start", ((SurveyQuestion) page.getSerializableExtra(AppHelper.QUESTION_STRING)).getGuid());
	}

	@Test
	public void aSpaceWithoutSurveysShowsItsNames() {
		SurveyLaunchScreen launch = launch("GHJ9012RST");
		TextView deviceName = launch.findViewById(R.id.deviceName);
		waitFor(() -> deviceName.getText().length() > 0);
		assertEquals("Depot   Lobby", deviceName.getText().toString());
		assertEquals(launch.getString(R.string.no_active_surveys_message),
				((TextView) launch.findViewById(R.id.survey_name)).getText().toString());
	}

	@Test
	public void aDeviceTheServerDeactivatedGoesBackToActivation() throws Exception {
		Activity activation = ActivationTest.activate("ABC1234XYZ");
		waitFor(activation::isFinishing);
		String reply = post("/api/product/deactivate", "{\"requestObject\":{\"activationCode\":\"ABC-1234-XYZ\"}}");
		assertEquals("{\"responseType\":\"SUCCESS\"}", reply);
		SurveyLaunchScreen launch = next(SurveyLaunchScreen.class);
		waitFor(launch::isFinishing);
		next(DeviceActivation.class);
		assertNull(AppHelper.getDeviceActivationResponse());
	}
}

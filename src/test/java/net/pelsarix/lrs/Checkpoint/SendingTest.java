/*
 * Covers answers that cannot be sent at once. Files in the cache folders responseJson and
 * incompleteResponseJson hold these answers until a connection or the next start lets them reach
 * the server. files counts the entries of such a folder, and the tests poll that count together
 * with the server's collected list.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;

/** Sending answers offline, the idle timeout of a survey page, and the resend at the start. */
public class SendingTest extends AppTestBase {

	static int files(String folder) {
		String[] names = new File(AppController.getInstance().getCacheDir(), folder).list();
		// File.list returns null when the folder does not exist, which counts as zero files.
		return names == null ? 0 : names.length;
	}

	@Test
	public void offlineAnswersAreKeptAndSentWhenTheConnectionComesBack() {
		ValidationEditActivity card = SurveyTest.skipToTheValidationPage();
		ActivationTest.type((EditText) card.findViewById(R.id.comment), "GOLD-7788");
		card.findViewById(R.id.continue_button).performClick();
		next(FeedbackActivity.class);
		setOnline(false);
		idle(5000);
		// Offline, the finished response is written to exactly one file and nothing reaches the
		// server.
		waitFor(() -> files("responseJson") == 1);
		assertTrue(server.collected().isEmpty());

		setOnline(true);
		// The broadcast announces the connectivity change that prompts the stored file to be sent.
		AppController.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> server.collected().size() == 1);
		assertEquals("GOLD-7788", SurveyTest.answer(SurveyTest.collectedAnswers(server).get("q-card")));
		waitFor(() -> files("responseJson") == 0);
	}

	@Test
	public void sixtySecondsIdlePastTheFirstPageSendWhatWasAnswered() {
		SurveyTest.startPage().findViewById(R.id.continue_button).performClick();
		next(SelectOptionActivity.class).findViewById(R.id.true_button).performClick();
		next(MultipleChoiceActivity.class);
		// The idle timeout is sixty seconds, so this wait allows 75 s before giving up.
		assertTrue(waitFor(() -> server.collected().size() == 1, 75000));
		assertEquals("0", SurveyTest.answer(SurveyTest.collectedAnswers(server).get("q-found")));
		assertNotNull(next(SurveyLaunchScreen.class));
	}

	/** Leaves the survey on its third page, as when the app is stopped half way. */
	static void leaveHalfWay() {
		SurveyTest.startPage().findViewById(R.id.continue_button).performClick();
		next(SelectOptionActivity.class).findViewById(R.id.true_button).performClick();
		// Pausing and stopping the page writes the half-done answers to incompleteResponseJson.
		lastOpened.pause().stop();
		assertEquals(1, files("incompleteResponseJson"));
	}

	@Test
	public void answersLeftHalfWayAreSentAtTheNextStart() {
		leaveHalfWay();
		open(SplashScreenActivity.class, null);
		waitFor(() -> server.collected().size() == 1);
		assertEquals("0", SurveyTest.answer(SurveyTest.collectedAnswers(server).get("q-found")));
		waitFor(() -> files("incompleteResponseJson") == 0);
	}

	@Test
	public void answersLeftHalfWayAreKeptForLaterWhenTheNextStartIsOffline() {
		leaveHalfWay();
		setOnline(false);
		open(SplashScreenActivity.class, null);
		// When the next start is offline, the half-way answers end up in responseJson and the
		// incomplete folder is left empty.
		assertEquals(0, files("incompleteResponseJson"));
		assertEquals(1, files("responseJson"));
	}
}

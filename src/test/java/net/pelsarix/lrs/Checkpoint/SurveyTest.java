/*
 * Walks a nine-page survey through each page type and checks the answers that the account server
 * collects. It also covers skipping, branching and back, the validation page, images stored for
 * offline use, and guards against a double touch or a recreated end page. startPage is the entry
 * point that other test classes share: it activates the device, waits for the launch screen to
 * finish and returns the first page. Pages are reached one after another with next.
 * collectedAnswers turns the last request into a map keyed by question GUID, and answer flattens
 * each value to comma-joined text.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.SurveyAdaptor;

import org.junit.Test;

import stubs.AccountServer;

/** Taking the survey, and sending its answers online. */
public class SurveyTest extends AppTestBase {

	/** Activates the device and opens the active survey's start page. */
	static TextActivity startPage() {
		// The launch screen must finish first, and then the common question screen is passed
		// before the first text page, in that order.
		SurveyLaunchScreen launch = LaunchScreenTest.launch("ABC1234XYZ");
		waitFor(launch::isFinishing);
		next(CommonQuestionActivity.class);
		return next(TextActivity.class);
	}

	static void tapItem(ListView list, int position) {
		// The option lists get their adapter 100 ms after the screen opens.
		idle(100);
		// Both conditions are needed: having an adapter does not mean the row at position is laid
		// out, and getChildAt returns null until it is.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > position);
		// The position doubles as the id, so tapping item 2 reports position 2 and id 2.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The answers of the last collected response, by question GUID. */
	static Map<String, JsonObject> collectedAnswers(AccountServer server) {
		Map<String, JsonObject> answers = new HashMap<>();
		// Only the last collected request is read; earlier ones are ignored.
		JsonObject request = server.collected().get(server.collected().size() - 1);
		for (JsonElement element : request.getAsJsonArray("responses")) {
			// If a questionGuid repeats, the later response wins because put overwrites.
			answers.put(element.getAsJsonObject().get("questionGuid").getAsString(), element.getAsJsonObject());
		}
		return answers;
	}

	static String answer(JsonObject response) {
		JsonArray answer = response.getAsJsonArray("answer");
		StringBuilder text = new StringBuilder();
		for (JsonElement element : answer) {
			// A comma goes before every element but the first, so ["Prices", "Queues"] becomes
			// "Prices,Queues". An empty array gives an empty string.
			text.append(text.length() > 0 ? "," : "").append(element.getAsString());
		}
		return text.toString();
	}

	@Test
	public void everyPageTypeTakesItsAnswerAndTheAnswersReachTheServer() {
		TextActivity start = startPage();
		assertEquals("Welcome", text(start, R.id.text_header));
		// The counter shows the page number over the nine pages.
		assertEquals("1/9", text(start, R.id.question_number));
		start.findViewById(R.id.continue_button).performClick();

		SelectOptionActivity found = next(SelectOptionActivity.class);
		assertEquals("Did you find what you needed?", text(found, R.id.truefalse_question_text));
		found.findViewById(R.id.true_button).performClick();

		MultipleChoiceActivity department = next(MultipleChoiceActivity.class);
		assertEquals("Which department did you visit?", text(department, R.id.question_text));
		tapItem(department.findViewById(R.id.listOptions), 0);

		RatingActivity staff = next(RatingActivity.class);
		assertEquals("How would you rate our staff?", text(staff, R.id.question_text));
		((RatingBar) staff.findViewById(R.id.ratingBar)).setRating(4);

		// The rating page has no continue tap: setting 4 stars moves straight on to the next page.
		MultipleSelectionActivity improve = next(MultipleSelectionActivity.class);
		ListView improvements = improve.findViewById(R.id.listOptions);
		View continueButton = improve.findViewById(R.id.continue_button);
		// Continue stays disabled until an option is chosen, and tapping two items enables it.
		assertFalse(continueButton.isEnabled());
		tapItem(improvements, 0);
		tapItem(improvements, 1);
		assertTrue(continueButton.isEnabled());
		continueButton.performClick();

		CommentActivity comment = next(CommentActivity.class);
		assertEquals("Any other comments?", text(comment, R.id.comment_question_text));
		ActivationTest.type((EditText) comment.findViewById(R.id.comment), "Friendly staff");
		comment.findViewById(R.id.continue_button).performClick();

		TextActivity almost = next(TextActivity.class);
		assertEquals("One last step", text(almost, R.id.text_body));
		almost.findViewById(R.id.continue_button).performClick();

		ValidationEditActivity card = next(ValidationEditActivity.class);
		assertEquals("Enter your loyalty card code", text(card, R.id.comment_question_text));
		ActivationTest.type((EditText) card.findViewById(R.id.comment), "gold-7788");
		card.findViewById(R.id.continue_button).performClick();

		FeedbackActivity end = next(FeedbackActivity.class);
		assertEquals("Thank you", text(end, R.id.feedback_header));
		// Time is advanced 5 s on the end page before the server is polled for the response.
		idle(5000);
		waitFor(() -> server.collected().size() == 1);
		Map<String, JsonObject> answers = collectedAnswers(server);
		assertEquals("text", answer(answers.get("q-start")));
		// The yes answer is recorded as "0", with the option GUID o-yes beside it.
		assertEquals("0", answer(answers.get("q-found")));
		assertEquals("o-yes", answers.get("q-found").getAsJsonArray("answerGuid").get(0).getAsString());
		assertEquals("Bakery", answer(answers.get("q-dept")));
		assertEquals("4", answer(answers.get("q-staff")));
		assertEquals("Prices,Queues", answer(answers.get("q-improve")));
		assertEquals("Friendly staff", answer(answers.get("q-comment")));
		// The code is sent exactly as typed, lower case included, together with the location name
		// and the two validation items.
		assertEquals("gold-7788", answer(answers.get("q-card")));
		assertEquals("Harbour Street", answers.get("q-card").get("LOCATION_NAME").getAsString());
		assertEquals(2, answers.get("q-card").getAsJsonObject("validation").getAsJsonArray("validationItems").size());
		assertNotNull(next(SurveyLaunchScreen.class));
	}

	@Test
	public void requiredPagesHaveNoSkipAndBranchSkipAndBackMoveAsTheCodeSays() {
		startPage().findViewById(R.id.continue_button).performClick();
		SelectOptionActivity found = next(SelectOptionActivity.class);
		// A required page hides its skip button entirely.
		assertEquals(View.GONE, found.findViewById(R.id.skip_button).getVisibility());
		found.findViewById(R.id.true_button).performClick();

		// Produce branches past the rating page to the improvements page.
		MultipleChoiceActivity department = next(MultipleChoiceActivity.class);
		assertEquals(View.VISIBLE, department.findViewById(R.id.skip_button).getVisibility());
		tapItem(department.findViewById(R.id.listOptions), 2);
		MultipleSelectionActivity improve = next(MultipleSelectionActivity.class);
		// The counter follows the page's place in the survey, not the number of pages seen: the
		// jump from 3/9 lands on 5/9.
		assertEquals("5/9", text(improve, R.id.question_number));

		// Back returns to the page that branched, and skipping it goes on in order.
		improve.findViewById(R.id.backButton).performClick();
		department = next(MultipleChoiceActivity.class);
		assertEquals("3/9", text(department, R.id.question_number));
		// Skip ignores the branch and goes on to the next page in order, the rating page at 4/9.
		department.findViewById(R.id.skip_button).performClick();
		RatingActivity staff = next(RatingActivity.class);
		assertEquals("4/9", text(staff, R.id.question_number));
	}

	/** Answers yes, skips what may be skipped, and opens the validation page. */
	static ValidationEditActivity skipToTheValidationPage() {
		startPage().findViewById(R.id.continue_button).performClick();
		next(SelectOptionActivity.class).findViewById(R.id.true_button).performClick();
		next(MultipleChoiceActivity.class).findViewById(R.id.skip_button).performClick();
		next(RatingActivity.class).findViewById(R.id.skip_button).performClick();
		next(MultipleSelectionActivity.class).findViewById(R.id.skip_button).performClick();
		next(CommentActivity.class).findViewById(R.id.skip_button).performClick();
		next(TextActivity.class).findViewById(R.id.continue_button).performClick();
		return next(ValidationEditActivity.class);
	}

	@Test
	public void theValidationPageAcceptsOnlyACodeOfItsItems() {
		ValidationEditActivity card = skipToTheValidationPage();
		EditText code = card.findViewById(R.id.comment);
		ActivationTest.type(code, "BRONZE-1");
		card.findViewById(R.id.continue_button).performClick();
		// A code outside the validation items sets an error on the field and keeps the page open.
		assertNotNull(code.getError());
		assertFalse(card.isFinishing());
		code.setText("");
		ActivationTest.type(code, "SILVER-4455");
		card.findViewById(R.id.continue_button).performClick();
		// SILVER-4455 is accepted, and the page finishes at once.
		assertTrue(card.isFinishing());
		assertEquals("Thank you", text(next(FeedbackActivity.class), R.id.feedback_header));
	}

	static Bitmap image(Activity page, int id) {
		return ((BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void pagesShowTheImagesStoredForOfflineUse() {
		SettingsActivity settings = SettingsTest.openSettings();
		// The launch screen stores the images in the background and maps them by GUID.
		waitFor(() -> SurveyAdaptor.getInstance().getOfflineImageMap().get("img-found") != null);
		// Refresh reads the surveys again, now with the stored images' paths.
		ListView surveys = settings.findViewById(R.id.survey_list);
		// The adapter from before the refresh is kept to detect, by identity, when the refreshed
		// list replaces it.
		ListAdapter before = surveys.getAdapter();
		settings.findViewById(R.id.refresh_button).performClick();
		waitFor(() -> surveys.getAdapter() != before);
		// Tapping the first row restarts the survey, so its pages load with the stored image
		// paths.
		surveys.performItemClick(SettingsTest.row(surveys, 0), 0, 0);
		next(SurveyLaunchScreen.class);
		next(CommonQuestionActivity.class);
		TextActivity start = next(TextActivity.class);
		Bitmap welcome = image(start, R.id.text_quest_image);
		// The stored image is 64 pixels wide, and the pixel at (10, 10) is compared as a packed
		// ARGB int.
		assertEquals(64, welcome.getWidth());
		assertEquals(0xFF1565C0, welcome.getPixel(10, 10));
		start.findViewById(R.id.continue_button).performClick();
		assertEquals(0xFF1565C0, image(next(SelectOptionActivity.class), R.id.truefalse_quest_image).getPixel(10, 10));
	}

	/** A finger put down on the view's middle line, moved along it, and lifted. */
	static void touch(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// The gesture runs along the vertical middle, so it lands inside the view whatever its
		// height.
		float y = view.getHeight() / 2f;
		// Down, move and up share the down time now and are spaced 50 ms apart, making one 100 ms
		// gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
		idle(0);
	}

	/** Opens the activity of the given type that the app started, failing if it started it twice. */
	static <T extends Activity> T only(Class<T> type) {
		List<Intent> started = new ArrayList<>();
		Intent intent;
		// Drains every started intent, not just the first, so a second start of the same screen is
		// counted. Intents for other screens are dropped.
		while ((intent = shadowOf(AppController.getInstance()).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				started.add(intent);
			}
		}
		// Exactly one start is allowed, so two starts from a double touch fail here.
		assertEquals(1, started.size());
		return open(type, started.get(0));
	}

	@Test
	public void aSecondTouchOnAnAnsweredPageIsNotTaken() {
		startPage().findViewById(R.id.continue_button).performClick();
		View yes = next(SelectOptionActivity.class).findViewById(R.id.true_button);
		// The second touch arrives before the page has closed, so at most one move to the next
		// page may result.
		touch(yes, 10, 10);
		touch(yes, 10, 10);
		only(MultipleChoiceActivity.class).findViewById(R.id.skip_button).performClick();

		RatingBar stars = next(RatingActivity.class).findViewById(R.id.ratingBar);
		// Each of the five stars takes a fifth of the bar's width, so x = 3.5 star widths falls
		// inside the fourth star.
		float star = stars.getWidth() / 5f;
		touch(stars, 3.5f * star, 3.5f * star);
		// Dragged back towards no star before the page has closed.
		touch(stars, 3.5f * star, 0);
		only(MultipleSelectionActivity.class);
		// A stored question index of 4 shows a single move past the rating page, so the drag back
		// was not taken as a new answer.
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(stars.getContext())
				.getInt(AppHelper.QUESTION_INDEX_STRING, 0));
	}

	@Test
	public void theEndPageSendsTheAnswersOnceWhenItIsRecreated() {
		ValidationEditActivity card = skipToTheValidationPage();
		ActivationTest.type((EditText) card.findViewById(R.id.comment), "gold-7788");
		card.findViewById(R.id.continue_button).performClick();
		next(FeedbackActivity.class);
		// Recreating the end page runs its setup a second time, but the answers must still be sent
		// only once.
		lastOpened.recreate();
		idle(5000);
		waitFor(() -> server.collected().size() == 1);
		only(SurveyLaunchScreen.class);
		// The 2 s wait returning false shows that no second request arrived.
		assertFalse(waitFor(() -> server.collected().size() > 1, 2000));
	}
}

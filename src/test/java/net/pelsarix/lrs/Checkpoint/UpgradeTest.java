/*
 * Checks the app's first start when the old app's WebView local storage is already on the device.
 * oldStorage writes that storage as a SQLite table of key and value blobs, and activationReply
 * gets a real activation reply from the server to store under ACTIVATION. Each test then starts
 * the app and checks which screens follow and what AppHelper holds afterwards.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;

import org.junit.Test;

/** The first start of an install that holds the old app's storage. */
public class UpgradeTest extends AppTestBase {

	/** Writes the old app's WebView local storage, a table of key and value blobs. */
	static void oldStorage(String... keysAndValues) {
		// The parent of the cache directory is the app's data directory, under which the old
		// storage file is placed.
		File dataDir = AppController.getInstance().getCacheDir().getParentFile();
		File file = new File(dataDir, "app_webview/Local Storage/file__0.localstorage");
		// SQLite does not create missing parent directories, so opening the database would fail
		// without this.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE itemTable (key BLOB, value BLOB)");
		// The arguments must come in key, value pairs; an odd count throws when the last key has
		// no value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			ContentValues row = new ContentValues();
			// Keys and values are stored as UTF-8 byte blobs, matching the BLOB columns, not as
			// text.
			row.put("key", keysAndValues[i].getBytes(StandardCharsets.UTF_8));
			row.put("value", keysAndValues[i + 1].getBytes(StandardCharsets.UTF_8));
			db.insert("itemTable", null, row);
		}
		db.close();
	}

	/** The reply that the old app got when it activated the code against the server. */
	static String activationReply(String code) throws Exception {
		// The raw reply body is returned so it can be stored as the old app's ACTIVATION value.
		return post("/api/product/activate", "{\"requestObject\":{\"deviceGuid\":\"old-app\",\"productType\":\"CHECK_POINT\",\"activationCode\":\""
				+ code + "\"}}");
	}

	@Test
	public void theOldActivationAndActiveSurveyAreCarriedOver() throws Exception {
		oldStorage("ACTIVATION", activationReply("ABC-1234-XYZ"), "ACTIVATION_KEY", "ABC-1234-XYZ",
				"ACTIVE_SURVEY_ID", "survey-quick");
		Activity first = start();
		assertEquals(SurveyLaunchScreen.class, first.getClass());
		SurveyLaunchScreen launch = (SurveyLaunchScreen) first;
		// The launch screen must finish before the next screen is awaited.
		waitFor(launch::isFinishing);
		next(CommonQuestionActivity.class);
		assertEquals("Quick check", SurveyTest.text(next(TextActivity.class), R.id.text_header));
		assertEquals("ABC-1234-XYZ", AppHelper.getActivationCode().getActivationCode());
	}

	@Test
	public void oldStorageWithoutActivationLeadsToActivation() {
		// Only the survey id is stored, with no ACTIVATION key, so the app must ask for activation
		// and hold no activation response.
		oldStorage("ACTIVE_SURVEY_ID", "survey-quick");
		start();
		next(DeviceActivation.class);
		assertNull(AppHelper.getDeviceActivationResponse());
	}
}

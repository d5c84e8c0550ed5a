package net.pelsarix.lrs.Checkpoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.SurveyAdaptor;

import stubs.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app in Robolectric as Android would: the manifest's application, then activities
 * started by the intents the app itself sends. The app's own statics outlive a test, so they are
 * put back to a fresh process's values first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	/**
	 * A new server is started for each test, so no code a previous test activated is still in use.
	 */
	protected AccountServer server;

	/** The controller of the activity opened last. */
	protected static ActivityController<? extends Activity> lastOpened;

	/**
	 * Static because open is static. endProcess empties it after every test.
	 */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@Before
	public void freshProcess() throws Exception {
		// post reaches this server through R.string.connect_url, so this port has to match that
		// URL.
		server = new AccountServer(AccountServer.DEFAULT_PORT, new File("stubs/account.json")).start();
		// OpenHelperManager keeps its helper in a static. Clearing it makes the app open a new
		// helper instead of the previous test's one.
		OpenHelperManager.setHelper(null);
		SurveyAdaptor.getInstance().setSurveyList(new ArrayList<>());
		SurveyAdaptor.getInstance().setOfflineImageMap(new HashMap<>());
		// These statics survive from test to test in the same JVM, so each is put back to the
		// value a new process starts with.
		AppHelper.questionList = null;
		AppHelper.isSelected.clear();
		AppHelper.loadedFirstSurvey = false;
		AppHelper.allSurveySaved = false;
		AppHelper.OFFLINE_STARTED = false;
		AppHelper.diaglogShown = false;
		AppHelper.isDeviceActive = false;
		// Discovery is an endless loop on UDP ports; only its own test starts it.
		AppHelper.transmitterCheckStarted = true;
	}

	/** Stops what the test left open, so that no idle timer of a question screen outlives it. */
	@After
	public void endProcess() {
		for (ActivityController<? extends Activity> controller : opened) {
			try {
				// Pause, stop, destroy is the order Android itself uses. A controller the test
				// already took down throws here and is passed over.
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// stopped by the test itself
			}
		}
		opened.clear();
		// Frees the port for the next test's server.
		server.stop();
	}

	/** Opens an activity as Android would for the intent. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, as a real launch does.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		lastOpened = controller;
		opened.add(controller);
		return controller.get();
	}

	/** Runs the main looper, without moving its clock, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Twenty seconds of real time, because replies come from a real HTTP server on other
		// threads.
		if (!waitFor(condition, 20000)) {
			throw new AssertionError("timed out waiting");
		}
	}

	/** Runs the main looper until the condition holds or the time is up; tells which came first. */
	protected static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Replies come in on other threads and post to the main looper, so the looper is
			// drained again on every round.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// Checked after the condition, so a condition that already holds returns true even
			// with 0 millis.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The real sleep gives the server and network threads time to progress between
				// drains.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper run what is due within the given time. */
	protected static void idle(long millis) {
		// Unlike waitFor, this moves the looper's clock, so posts delayed by up to millis run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Posts a call to the account server as another of its clients would; returns the reply. */
	protected static String post(String path, String body) throws Exception {
		// Goes round the app's own classes, so the app learns of the change only through its next
		// call.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				AppController.getInstance().getString(R.string.connect_url) + path).openConnection();
		// With output enabled, HttpURLConnection sends the call as a POST.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// An error status makes getInputStream throw, so a failed call fails the test.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The account that the server stand-in serves, for a test to change. */
	protected static JsonObject account() throws IOException {
		// Read afresh on every call, so a change a test makes never reaches the file or another
		// test.
		try (FileReader reader = new FileReader("stubs/account.json")) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	/** Serves the changed account from now on; the server starts afresh, with no code in use. */
	protected void serve(JsonObject account) throws IOException {
		// Written to a temporary file, so stubs/account.json stays as it was for later tests.
		File data = File.createTempFile("account", ".json");
		Files.writeString(data.toPath(), account.toString());
		server.stop();
		// Same port, so the app reaches the new server at the same URL.
		server = new AccountServer(AccountServer.DEFAULT_PORT, data).start();
	}

	/** Turns the device's connection off or back on. */
	protected static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) AppController.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what CheckInternetConnection reads as offline.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Opens the launcher activity and waits out the splash. */
	protected static Activity start() {
		open(SplashScreenActivity.class, null);
		// Moves the looper's clock by 3 seconds, so the splash's delayed start of the next screen
		// runs.
		idle(3000);
		return follow();
	}

	/** Opens the activity that the app started last, as Android would. */
	protected static Activity follow() {
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// followed only once.
		Intent intent = shadowOf(AppController.getInstance()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return open(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the next activity of the given type that the app started, passing over others. */
	protected static <T extends Activity> T next(Class<T> type) {
		Intent intent;
		// Intents passed over are consumed, so later follow or next calls do not see them.
		while ((intent = shadowOf(AppController.getInstance()).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return open(type, intent);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " was started");
	}

	/** The texts and hints that the screen shows. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A view that is not visible adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// The hint counts only while the text is empty, just as the screen shows it.
			if (textView.getText().length() > 0) {
				texts.add(textView.getText().toString());
			} else if (textView.getHint() != null) {
				texts.add(textView.getHint().toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Draws the screen into a PNG file. */
	protected static File picture(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1 by 1, because createBitmap throws on a zero size, as for a window not yet
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the parent folders so the file can be written where none exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

/*
 * Tests discovery of the pager transmitter, its settings screen, and the pages sent when an answer
 * calls for the manager. discover starts a PagerTransmitter on the loopback address and opens the
 * launch screen, which finds it. The @After method then stops the transmitter and ends the app's
 * discovery loop. openTransmitterScreen keeps the settings screen in a field, so later calls
 * reopen the transmitter screen from the same settings. assertPaged checks that one page reached
 * both the account server and the transmitter with the same message.
 */
package net.pelsarix.lrs.Checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import net.pelsarix.lrs.Checkpoint.data.Transmitter;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.carousel.AbstractWheel;

import org.junit.After;
import org.junit.Test;

import stubs.PagerTransmitter;

/** The transmitter screen, discovery and paging the manager. */
public class TransmitterTest extends AppTestBase {

	private PagerTransmitter transmitter;
	/**
	 * Set by discover, so the cleanup waits on the discovery port only when discovery was started.
	 */
	private boolean discovering;

	/** Starts the transmitter stand-in and opens the launch screen, which starts discovery. */
	private SurveyLaunchScreen discover() throws Exception {
		transmitter = new PagerTransmitter("127.0.0.1").start();
		// The flag is cleared before launching, and the cleanup later waits for it to be false
		// again once discovery has ended.
		AppHelper.transmitterCheckStarted = false;
		discovering = true;
		SurveyLaunchScreen launch = LaunchScreenTest.launch("ABC1234XYZ");
		// Waits until a transmitter is both stored and marked connected, not merely stored.
		waitFor(() -> {
			Transmitter found = AppHelper.getTransmitterCode();
			return found != null && found.isConnected();
		});
		return launch;
	}

	/**
	 * Discovery loops for as long as it can bind its port: holding the port, and waking its wait,
	 * ends it, so that it does not outlive the test.
	 */
	@After
	public void endDiscovery() throws Exception {
		// The transmitter is stopped first, so it no longer answers.
		if (transmitter != null) {
			transmitter.stop();
		}
		if (!discovering) {
			return;
		}
		DatagramSocket port = null;
		// Binding 3700 succeeds only once the app has let go of the port, so the loop retries
		// every 10 ms. Holding the port then keeps discovery from binding it again.
		while (port == null) {
			try {
				port = new DatagramSocket(3700);
			} catch (SocketException heldByTheApp) {
				Thread.sleep(10);
			}
		}
		try (DatagramSocket wake = new DatagramSocket()) {
			// A one-byte packet to port 3701 on loopback wakes the wait that discovery is blocked
			// in.
			wake.send(new DatagramPacket(new byte[1], 1, InetAddress.getLoopbackAddress(), 3701));
			waitFor(() -> !AppHelper.transmitterCheckStarted);
		} finally {
			// The port is released only after the flag has cleared, so discovery cannot bind it
			// again in between.
			port.close();
		}
	}

	@Test
	public void discoveryStoresTheTransmitterAndMarksItGoneWhenItStopsAnswering() throws Exception {
		discover();
		assertEquals("127.0.0.1", AppHelper.getTransmitterCode().getIp());
		transmitter.stop();
		transmitter = null;
		// Noticing that the transmitter has gone quiet takes time, so up to 40 s is allowed. The
		// last-connected time stays set after it is marked gone.
		assertTrue(waitFor(() -> !AppHelper.getTransmitterCode().isConnected(), 40000));
		assertNotNull(AppHelper.getTransmitterCode().getLastConnected());
		TransmitterActivity screen = openTransmitterScreen();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.wifiimage).getVisibility());
		assertTrue(SurveyTest.text(screen, R.id.connected).startsWith("Last seen:"));
	}

	private SettingsActivity settings;

	/** Opens the transmitter screen from settings, as from the start page discovery led to. */
	private TransmitterActivity openTransmitterScreen() {
		// The first call expects discover's launch screen to lead on to the common question page
		// and the start page, and later calls reuse the same settings screen.
		if (settings == null) {
			next(CommonQuestionActivity.class);
			next(TextActivity.class).findViewById(R.id.setting_button).performClick();
			settings = next(SettingsActivity.class);
		}
		settings.findViewById(R.id.transmitterLayout).performClick();
		return next(TransmitterActivity.class);
	}

	static void drag(View view, float fromY, float toY) {
		// The drag is vertical at x = 10, with the same three-event timing as SurveyTest.touch.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void theScreenShowsTransmitterAndPagersAndKeepsTheStatusId() throws Exception {
		discover();
		TransmitterActivity screen = openTransmitterScreen();
		assertEquals("127.0.0.1", SurveyTest.text(screen, R.id.ipstring));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.wifiimage).getVisibility());
		ListView pagers = screen.findViewById(R.id.pager_list);
		View row = SettingsTest.row(pagers, 0);
		// The count is checked only after row 0 exists, since rows appear once the adapter is
		// filled.
		assertEquals(1, pagers.getAdapter().getCount());
		assertEquals("Day manager", ((TextView) row.findViewById(R.id.pagername)).getText().toString());
		assertEquals("12", ((TextView) row.findViewById(R.id.pagerid)).getText().toString());
		assertEquals("(44) 5550101", ((TextView) row.findViewById(R.id.pagernumber)).getText().toString());

		int calls = server.calls().size();
		screen.findViewById(R.id.refresh_button).performClick();
		// Only calls made after the tap are searched, so an earlier list request cannot satisfy
		// the wait.
		waitFor(() -> server.calls().subList(calls, server.calls().size()).contains("/api/pageManager/getList"));
		waitFor(() -> pagers.getAdapter() != null && pagers.getAdapter().getCount() == 1);

		AbstractWheel wheel = screen.findViewById(R.id.status_id);
		// Row height is the wheel's height divided by its visible children, and it is the unit for
		// drag distances.
		int rowHeight = wheel.getHeight() / wheel.getChildCount();
		// Dragging up three rows from the bottom edge moves the wheel from item 0 to item 3.
		drag(wheel, wheel.getHeight() - 1, wheel.getHeight() - 1 - 3 * rowHeight);
		assertEquals(3, wheel.getCurrentItem());
		// Dragging down five rows from item 3 wraps past 0 to item 199.
		drag(wheel, 1, 1 + 5 * rowHeight);
		assertEquals(199, wheel.getCurrentItem());
		screen.findViewById(R.id.backButton).performClick();
		// The screen is taken through pause, stop and destroy before the stored status id is read.
		lastOpened.pause().stop().destroy();
		assertEquals(199, PreferenceManager.getDefaultSharedPreferences(screen).getInt(AppHelper.STATUS_ID_STRING, 0));

		// Reopening the screen reads the stored value back into the wheel.
		AbstractWheel reopened = openTransmitterScreen().findViewById(R.id.status_id);
		assertEquals(199, reopened.getCurrentItem());
	}

	static String number(View row) {
		return ((TextView) row.findViewById(R.id.pagernumber)).getText().toString();
	}

	@Test
	public void everyPagerOnDutyIsListedWithItsOwnNumberAndPaged() throws Exception {
		// The night manager comes on duty, with no phone number.
		JsonObject account = account();
		JsonObject night = account.getAsJsonArray("spaces").get(0).getAsJsonObject()
				.getAsJsonArray("pagers").get(1).getAsJsonObject();
		night.addProperty("status", "ACTIVE");
		night.addProperty("phoneNo", "");
		// The altered account is served before discover, which activates the device and loads it.
		serve(account);
		discover();
		TransmitterActivity screen = openTransmitterScreen();
		ListView pagers = screen.findViewById(R.id.pager_list);
		ListAdapter rows = pagers.getAdapter();
		for (int i = 0; i < 2; i++) {
			// The row of the other pager, scrolled away, is handed back for this one.
			View reused = rows.getView(i, rows.getView(1 - i, null, pagers), pagers);
			assertEquals(number(rows.getView(i, null, pagers)), number(reused));
		}
		screen.findViewById(R.id.backButton).performClick();
		lastOpened.pause().stop().destroy();

		// settings is the screen that openTransmitterScreen stored, still open behind the closed
		// transmitter screen.
		ListView surveys = settings.findViewById(R.id.survey_list);
		surveys.performItemClick(SettingsTest.row(surveys, 0), 0, 0);
		next(SurveyLaunchScreen.class);
		next(CommonQuestionActivity.class);
		next(TextActivity.class).findViewById(R.id.continue_button).performClick();
		next(SelectOptionActivity.class).findViewById(R.id.false_button).performClick();
		// Answering no pages both on-duty pagers, so the transmitter prints two requests.
		waitFor(() -> transmitter.pages().size() == 2);
	}

	/** The message the server recorded and the page requests the transmitter printed. */
	private void assertPaged(String message, String capCode) {
		// The wait succeeds only while both ends hold exactly one page.
		waitFor(() -> server.pages().size() == 1 && transmitter.pages().size() == 1);
		JsonObject recorded = server.pages().get(0);
		assertEquals(message, recorded.get("msgText").getAsString());
		assertEquals("space-harbour", recorded.get("spaceGuid").getAsString());
		PagerTransmitter.Page page = transmitter.pages().get(0);
		// The pager field joins the pager id 12 and 2 with a semicolon.
		assertEquals("12;2", page.pager);
		assertEquals(capCode, page.capCode);
		assertEquals(message, page.message);
	}

	@Test
	public void anAnswerThatPagesTheManagerReachesServerAndTransmitter() throws Exception {
		discover();
		next(CommonQuestionActivity.class);
		next(TextActivity.class).findViewById(R.id.continue_button).performClick();
		// Answering no on the found page pages the manager.
		next(SelectOptionActivity.class).findViewById(R.id.false_button).performClick();
		// Status id 0: 700000 + 8 times the pager number.
		assertPaged("Guest, Front Desk, Found it, Not found", "700096");
	}

	@Test
	public void aStatusIdFrom14AndValidationValuesShapeThePage() throws Exception {
		discover();
		TransmitterActivity screen = openTransmitterScreen();
		AbstractWheel wheel = screen.findViewById(R.id.status_id);
		int rowHeight = wheel.getHeight() / wheel.getChildCount();
		// Dragging up twenty rows from item 0 sets the status id to 20.
		drag(wheel, wheel.getHeight() - 1, wheel.getHeight() - 1 - 20 * rowHeight);
		screen.findViewById(R.id.backButton).performClick();
		lastOpened.pause().stop().destroy();

		ListView surveys = settings.findViewById(R.id.survey_list);
		// The second survey, the quick check, leads to a loyalty card page after its start page.
		surveys.performItemClick(SettingsTest.row(surveys, 1), 1, 1);
		next(SurveyLaunchScreen.class);
		next(CommonQuestionActivity.class);
		next(TextActivity.class).findViewById(R.id.continue_button).performClick();
		ValidationEditActivity card = next(ValidationEditActivity.class);
		ActivationTest.type(card.findViewById(R.id.comment), "gold-7788");
		card.findViewById(R.id.continue_button).performClick();
		next(SelectOptionActivity.class).findViewById(R.id.false_button).performClick();
		// Status id 20: 10000 + 100000 * ((20 - 14) / 9) + 10000 * ((20 - 14) % 9) + 8 * 12.
		assertPaged("Quick check, Loyalty card, Gold member, Clean, Not clean", "70096");
	}

	@Test
	public void losingTheNetworkMarksTheTransmitterNotConnected() {
		// Going online and then offline, each announced by broadcast, leaves the transmitter not
		// connected while keeping its last-connected time.
		setOnline(true);
		AppController.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		setOnline(false);
		AppController.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		assertFalse(AppHelper.getTransmitterCode().isConnected());
		assertNotNull(AppHelper.getTransmitterCode().getLastConnected());
	}
}

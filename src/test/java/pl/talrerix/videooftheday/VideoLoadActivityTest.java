/*
 * Tests VideoLoadActivity end to end against a FeedServer serving stubs/feed on port 80, with
 * AsyncTask work run inline so each load has finished when a launch or gesture returns. Gestures
 * are sent as synthetic five-event touch sequences through the activity. Results are read from its
 * public picture, date, title and offset fields, the title's URLSpan, started intents, toasts and
 * dialogs. Tests that need unusual feed answers stop the shared server and bind a one-off
 * HttpServer to the same port.
 */
package pl.talrerix.videooftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class VideoLoadActivityTest {

	private FeedServer feed;
	private VideoLoadActivity activity;

	@Before
	public void startFeed() throws IOException {
		// Each load runs on the thread that starts it, so it has ended when a launch or swipe returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		feed = new FeedServer(Paths.get("stubs/feed"), 80);
	}

	@After
	public void stopFeed() {
		feed.stop();
	}

	@Test
	public void showsTodaysEntryWithThePlayMarkOverItsPicture() {
		launch();
		// The first dialog shown during launch is a progress dialog, and it has been dismissed by
		// the time setup returns.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("2026-12-16", activity.pictureDate.getText().toString());
		assertEquals("Tatra peaks & valleys <4K>", activity.pictureTitleLink.getText().toString().trim());
		assertEquals("https://example.org/videos/tatra", links()[0].getURL());
		Bitmap shown = ((BitmapDrawable) activity.picture.getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth());
		// Pixels are sampled at a corner and at x 80, the middle of the 160 px width; their
		// colours differ, so something is drawn over the middle of the picture.
		assertEquals(Color.rgb(46, 125, 50), shown.getPixel(5, 5));
		assertEquals(Color.rgb(255, 61, 0), shown.getPixel(80, 60));
	}

	@Test
	public void swipesStepThroughEarlierDaysAndBack() {
		launch();
		// Dragging right, from x 50 to 250, moves one day back and raises offset by one.
		touch(50, 250);
		assertDay(1, "2026-12-15");
		touch(50, 250);
		assertDay(2, "2026-12-14");
		assertEquals(0, links().length);
		touch(50, 250); // the feed answers its oldest entry again: the offset steps back
		assertDay(2, "2026-12-14");
		touch(250, 50);
		assertDay(1, "2026-12-15");
		touch(50, 130); // under 100 px
		assertDay(1, "2026-12-15");
		touch(250, 50);
		touch(250, 50);
		assertDay(0, "2026-12-16");
		// With offset set far beyond the entries the feed holds, the test expects the next swipe
		// back to land on offset 1 and the second-newest day.
		activity.offset = 365;
		touch(50, 250);
		assertDay(1, "2026-12-15");
	}

	@Test
	public void tapOpensTheEntrysVideo() {
		launch();
		// Equal start and end x make a tap, which must start VideoFullScreenActivity with the
		// current entry's video URL as the video_url extra.
		touch(100, 100);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoFullScreenActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://feed.example/tatra.mp4", started.getStringExtra("video_url"));
	}

	@Test
	public void withoutNetworkTheLoadIsCancelledAndTheScreenKept() {
		launch();
		// Clearing the active network must make the next load show a toast and keep the previous
		// entry, with no progress dialog left showing.
		shadowOf((ConnectivityManager) activity.getSystemService(VideoLoadActivity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		touch(50, 250);
		assertEquals("Network connection unavailable", ShadowToast.getTextOfLatestToast());
		assertEquals("2026-12-16", activity.pictureDate.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFeedThatFailsLeavesTheScreenAsItWas() throws IOException {
		launch();
		// With the feed stopped the request fails, and the day already shown must stay.
		feed.stop();
		touch(50, 250);
		assertEquals("2026-12-16", activity.pictureDate.getText().toString());

		// This entry's date is not in yyyy-MM-dd form, and the test expects the screen to show it
		// exactly as given.
		HttpServer undated = serve("{\"date\":\"16.12.2026\",\"title\":\"Tatra\",\"link\":\"\",\"file\":\"http://feed.example/tatra.png\",\"video\":\"v.mp4\"}");
		try {
			touch(50, 250);
		} finally {
			undated.stop(0);
		}
		assertEquals("16.12.2026", activity.pictureDate.getText().toString());

		// This entry has no title, link or video. A fresh launch must then show no picture and an
		// empty date, and a tap must start nothing.
		HttpServer lacksVideo = serve("{\"date\":\"2026-12-16\",\"file\":\"http://feed.example/tatra.png\"}");
		try {
			launch();
		} finally {
			lacksVideo.stop(0);
		}
		assertNull(activity.picture.getDrawable());
		assertEquals("", activity.pictureDate.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		touch(100, 100);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Answers the feed with one entry and any other path with the sample's picture. */
	private HttpServer serve(String entry) throws IOException {
		// Binds port 80, the port the FeedServer used, so the shared server must already be
		// stopped; a backlog of 0 leaves the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", exchange -> {
			// Only the path is compared, so /feed.php with any offset gets the same entry, and
			// every other path returns the sample picture's bytes.
			byte[] body = exchange.getRequestURI().getPath().equals("/feed.php") ? entry.getBytes()
					: Files.readAllBytes(Paths.get("stubs/feed/tatra.png"));
			// The body length is sent up front, so the response has a fixed length and is not
			// chunked.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private void launch() {
		// Each call builds and sets up a new activity and replaces the field, so later assertions
		// read only the latest launch.
		activity = Robolectric.buildActivity(VideoLoadActivity.class).setup().get();
	}

	/** A touch that moves from fromX to toX in 40 ms: a fling, or a tap where the two are equal. */
	private void touch(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Five events 10 ms apart: down at i 0, moves at 1 to 3, up at 4, with x interpolated at y
		// 200. For example, 50 to 250 gives 50, 100, 150, 200, 250.
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, fromX + (toX - fromX) * i / 4, 200, 0));
		}
		// Idling the main looper runs anything the gesture posted to the main thread before the
		// caller asserts.
		shadowOf(activity.getMainLooper()).idle();
	}

	/**
	 * Checks both the activity's offset field and the date shown for it.
	 */
	private void assertDay(int offset, String date) {
		assertEquals(offset, activity.offset);
		assertEquals(date, activity.pictureDate.getText().toString());
	}

	private URLSpan[] links() {
		Spanned title = (Spanned) activity.pictureTitleLink.getText();
		return title.getSpans(0, title.length(), URLSpan.class);
	}
}

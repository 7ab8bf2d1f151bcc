/*
 * Runs VideoLoadActivity under Robolectric against a local FeedServer on port 80, waits on the
 * progress dialog its load shows, then reads the activity's date, title, link and picture views.
 * The server is stopped in a finally block, so the port is freed even when the load or a cast
 * fails.
 */
package pl.talrerix.videooftheday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.FeedServer;

/**
 * The app's start (README), not a test: serves the sample feed in stubs/feed on port 80, launches
 * VideoLoadActivity under Robolectric, lets its load finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		FeedServer feed = new FeedServer(Paths.get("stubs/feed"), 80);
		try {
			VideoLoadActivity activity = Robolectric.buildActivity(VideoLoadActivity.class).setup().get();
			Dialog progress = ShadowDialog.getLatestDialog();
			// Polls up to 500 times at 20 ms, about 10 seconds, while the dialog shows. Idling the
			// main looper on each pass runs whatever the load posted back to the main thread.
			for (int i = 0; i < 500 && progress.isShowing(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			CharSequence title = activity.pictureTitleLink.getText();
			// The title must be a Spanned; its first URLSpan, if any, holds the entry's link, and
			// an empty array prints an empty link.
			URLSpan[] links = ((Spanned) title).getSpans(0, title.length(), URLSpan.class);
			Bitmap picture = ((BitmapDrawable) activity.picture.getDrawable()).getBitmap();
			System.out.println("date:    " + activity.pictureDate.getText());
			System.out.println("title:   " + title);
			System.out.println("link:    " + (links.length > 0 ? links[0].getURL() : ""));
			System.out.println("picture: " + picture.getWidth() + "x" + picture.getHeight());
		} finally {
			feed.stop();
		}
	}
}

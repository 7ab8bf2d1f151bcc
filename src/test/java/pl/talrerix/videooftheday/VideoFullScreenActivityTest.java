/*
 * Tests VideoFullScreenActivity, opened with a video_url extra, through the CustomVideoView it
 * holds. Robolectric's shadow records the video path and listeners, so each test triggers
 * preparing, completing, starting and pausing by hand. The @Before method gives each test a
 * freshly set-up activity.
 */
package pl.talrerix.videooftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoFullScreenActivityTest {

	private static final String VIDEO = "http://feed.example/tatra.mp4";

	private VideoFullScreenActivity activity;
	private CustomVideoView video;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(VideoFullScreenActivity.class, new Intent().putExtra("video_url", VIDEO)).setup().get();
		video = activity.findViewById(R.id.video_view);
	}

	@Test
	public void playsOncePreparedAndClosesWhenTheVideoCompletes() {
		assertEquals(VIDEO, shadowOf(video).getVideoPath());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Calling the registered prepared listener by hand acts as the player becoming ready;
		// after that the loading dialog must be gone and playback running.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
		assertTrue(video.isPlaying());
		long t = SystemClock.uptimeMillis();
		// A touch on the layout must be consumed without ending the activity; only completion
		// closes it here.
		assertTrue(activity.findViewById(R.id.video_layout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertFalse(activity.isFinishing());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPauseThatLastsFiveSecondsClosesIt() throws InterruptedException {
		video.start();
		video.pause();
		// Real sleeps, not a paused clock: a one-second pause followed by five seconds of play
		// must not close it, while a pause held 5.5 s, past five seconds, must.
		Thread.sleep(1000);
		video.start();
		Thread.sleep(5000);
		assertFalse(activity.isFinishing());
		video.pause();
		Thread.sleep(5500);
		assertTrue(activity.isFinishing());
	}
}

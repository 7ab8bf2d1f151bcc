package pl.talrerix.videooftheday;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when playback starts and when it pauses, whether the
 * MediaController or code calls start and pause.
 */
public class CustomVideoView extends VideoView {

	public interface VideoEventListener {
		void onPlay();
		void onPause();
	}

	private VideoEventListener videoEventListener;

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoEventListener(VideoEventListener listener) {
		videoEventListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (videoEventListener != null) videoEventListener.onPlay();
	}

	@Override
	public void pause() {
		super.pause();
		if (videoEventListener != null) videoEventListener.onPause();
	}
}

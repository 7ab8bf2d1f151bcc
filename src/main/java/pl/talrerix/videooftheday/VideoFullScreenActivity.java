/*
 * Plays the video whose address arrives in the "video_url" intent extra, full screen, with a media
 * controller. A loading dialog stays up until the player is prepared, and then playback starts.
 * Pause and play events from the custom video view drive one timer: a pause arms a five-second
 * countdown that stops playback and finishes the activity, a resume disarms it, and reaching the
 * end of the video also finishes. Touching the layout shows the system volume control without
 * changing the volume.
 */
package pl.talrerix.videooftheday;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;

import java.util.Timer;
import java.util.TimerTask;

public class VideoFullScreenActivity extends Activity implements View.OnTouchListener {
	public static final int DIRECTION_RIGHT=1;
	public static final int DIRECTION_LEFT=2;

	CustomVideoView myVideoView;
	FrameLayout frameVideoLayout;
	LinearLayout videoLayout;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private PointF start = new PointF();
    private static ProgressDialog progressDialog=null;
    /**
     * Milliseconds the video may stay paused before the activity closes: 5*1000 = 5000, five
     * seconds.
     */
    private int videoCloseDelayTime = 5*1000; 
    
	/**
	 * Holds at most one pending close, and is replaced each time the video pauses.
	 */
	private Timer timer;
	private AudioManager audio;

	private int mode = NONE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_fullscreen);
		
		progressDialog = ProgressDialog.show(this, "", "Loading video, wait...", true);
		audio =(AudioManager) getSystemService(Context.AUDIO_SERVICE);

		frameVideoLayout = (FrameLayout ) findViewById(R.id.video_frame_layout);
		videoLayout = (LinearLayout ) findViewById(R.id.video_layout);
		videoLayout.setOnTouchListener(this);
		
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras, because getExtras returns null when none were put;
		// VideoLoadActivity's tap handler supplies this key.
		String fileURL = extras.getString("video_url"); 
		
		myVideoView = (CustomVideoView)findViewById(R.id.video_view);
		myVideoView.setVideoEventListener( new CustomVideoView.VideoEventListener() {
			
			@Override
			public void onPlay() {
				removeTimer();
			}
			
			@Override
			public void onPause() {
				startTimer();
			}
		});
		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("MEDIAPRESENTER", "####   FINISH ####");
			  finish();				
			}
		});
		
		myVideoView.setVideoPath(fileURL);
        myVideoView.requestFocus(); 
        
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(myVideoView);
        myVideoView.setMediaController(mediaController);
        // Playback starts only once preparation finishes, so the loading dialog covers the
        // buffering time.
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	
        	@Override
        	public void onPrepared(MediaPlayer mediaPlayer) {
        		progressDialog.dismiss();
        		myVideoView.start();
        	}

		});
        
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()){
		
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			start.set(event.getX(), event.getY());
			Log.i("MEDIAPRESENTER", "###### adjustStreamVolume  >>>>>>>>>>>  ");
			// Keeps the volume unchanged but shows the volume control
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

		default:
			break;
			
		}
		
		return true;
	}
	
	// Closes the activity once the video has stayed paused for the delay
	private void startTimer() {
    		// Cancelling the previous timer makes repeated pauses restart the countdown instead of
    		// stacking closes. For example, a pause at 0 s and another at 3 s close the activity
    		// at 8 s, not at 5 s.
    		if (timer != null) timer.cancel();

    		TimerTask tim = new TimerTask() {
		    @Override    
		    public void run() {
		    		// Cancelling from within the task ends the timer's thread once it has run.
		    		timer.cancel();
		    		myVideoView.stopPlayback();
		    		finish();
			}
		};
			
		// A fresh Timer is needed because a cancelled Timer cannot schedule any more tasks.
		timer = new Timer();
  	    timer.schedule(tim, videoCloseDelayTime);
	}

	@Override
	protected void onDestroy() {
		// A pending close must not outlive the activity.
		removeTimer();
		super.onDestroy();
	}

	/**
	 * The field is left set, so a later startTimer cancels it again, which has no effect on an
	 * already cancelled Timer.
	 */
	private void removeTimer() {
		if (timer!= null) {
			timer.purge();
			timer.cancel();
		}
	}

	private void videoStartStop() {
		
		if(myVideoView.isPlaying()==true) {
			Log.i("MEDIAPRESENTER", " IS PLAYING");

			myVideoView.pause();
		} else {
			Log.i("MEDIAPRESENTER", " PAUSE");

			myVideoView.start();
		}
	}

	
}

/*
 * Shows one entry of a JSON feed chosen by an offset: its picture with an icon centred on top, its
 * date, and its title as a link. A DownloadPicture task fetches the entry and its picture in the
 * background and fills the views afterwards. Horizontal flings change the offset and start a new
 * task, and a single tap opens VideoFullScreenActivity with the current entry's video address. The
 * offset and the current entry are shared by the task, the gesture handlers and onPostExecute.
 * Each task shows the activity's progress dialog before it runs and dismisses it when it finishes
 * or is cancelled.
 */
package pl.talrerix.videooftheday;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLoadActivity extends Activity {

	static final String SERVICE_URL = "http://feed.example/feed.php?offset=";

	ImageView picture;
	TextView pictureTitleLink, pictureDate, pictureUrl;
	/**
	 * An AsyncTask runs only once, so each load creates a new task and stores it here.
	 */
	DownloadPicture downloadPictureAsyncTask;
	/**
	 * Entry whose picture is on screen; it stays null until the first picture downloads.
	 */
	IconVOD iconVOD;
	ProgressDialog progressDialog;
	
	/**
	 * Sent to the feed; the fling handler and the same-date step keep it between 0 and 365.
	 */
	int offset = 0;

	private GestureDetectorCompat mDetector; 

    /**
     * Minimum horizontal distance in pixels and speed in pixels per second before a fling counts.
     */
    static final int SWIPE_THRESHOLD = 100;
    static final int SWIPE_VELOCITY_THRESHOLD = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_load);
		
		
	    mDetector = new GestureDetectorCompat(this, new SwipeGestureListener());
	
		pictureTitleLink = (TextView) findViewById(R.id.picture_title_link);
		pictureDate = (TextView) findViewById(R.id.picture_date);

				
		picture = (ImageView) findViewById(R.id.current_picture);
		
		downloadPictureAsyncTask = new DownloadPicture(picture);
		downloadPictureAsyncTask.execute(offset );


	}    
	
    @Override 
    public boolean onTouchEvent(MotionEvent event){ 
        // The detector sees every touch; its answer is ignored and the default handling decides
        // the return value.
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    
	/**
	 * True only when an active network is both available and connected; any exception gives false.
	 */
	public boolean isNetworkConnected() {
		boolean result = false;
		try{
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
				result = true;
			}
		}catch(Exception e){
		}
		return result;
	}
	
	private class DownloadPicture extends AsyncTask<Integer, Void, Bitmap> {

		/**
		 * Held weakly so a task that is still running does not keep the image view alive.
		 */
		private final WeakReference<ImageView> imageRef;
		
		public DownloadPicture(ImageView imageView) {
			imageRef = new WeakReference<ImageView>(imageView);
		}
		
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progressDialog = ProgressDialog.show(VideoLoadActivity.this, "Wait", "Downloading picture...");
	        progressDialog.setCancelable(true);
	        if(!isNetworkConnected()) {
	        	Log.i("POD", "network not ok");
	    		Toast.makeText(VideoLoadActivity.this, "Network connection unavailable", Toast.LENGTH_LONG).show();
	            // A task cancelled here still reaches doInBackground, which skips all work, and
	            // onCancelled then runs instead of onPostExecute.
	            this.cancel(true);
	        }

	    }
		
		@Override
		protected Bitmap doInBackground(Integer... off) {
			Bitmap bitmap =null;
			if (!isCancelled()) {
				// off[0] is the single offset passed to execute.
				IconVOD nextIconVOD = getPicturePOD(off[0]);
				// A feed that fails or lacks a key leaves the current entry and the screen as they are
				if (nextIconVOD == null) return null;
				// Same date as the current entry: step the offset back instead of reloading. An entry
				// whose date did not parse is never taken for the same date.
				if((iconVOD != null) && (nextIconVOD.pictureDate != null) && (iconVOD.pictureDate != null)
						&& (nextIconVOD.pictureDate.compareTo(iconVOD.pictureDate) == 0))
				{
					// For example, if offset 2 returns the date already on screen, offset becomes
					// 1 and nothing on screen changes.
					if(offset > 0) offset--;
				}
				else {
					// The current entry is replaced only once its picture has downloaded, so a tap
					// opens the video of the picture on screen.
					bitmap =null;
					try {
						URL url = new URL(nextIconVOD.pictureDownloadURL);
						URLConnection conn = url.openConnection();
						conn.connect();
						InputStream is = new BufferedInputStream(url.openStream(), 8192);
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (Exception e) {
					}
					// A failed connection or undecodable data leaves the bitmap null, so the
					// previous entry stays current.
					if (bitmap != null) iconVOD = nextIconVOD;
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			
			progressDialog.dismiss();
			if (isCancelled()) {
				bitmap = null;
				if(progressDialog!=null) progressDialog.dismiss();
			}
			if (bitmap != null) {

				// Draws the feed icon centred over the downloaded picture.
				Bitmap overlayedBitmap = overlay(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ico_mediathek));
				if (imageRef != null) {
					ImageView imageView = imageRef.get();
					imageView.setImageBitmap(overlayedBitmap);
					pictureDate.setText(iconVOD.pictureDateStr);

					// With no $ in them, the digits are minimum widths, not argument positions:
					// arguments fill in order, and a title shorter than two characters is padded
					// with a leading space, so "A" becomes " A".
					final String linkURLFormat = "<a href=\"%1s\" >%2s</a> ";
					// Encoding escapes characters such as < and & so the title is shown as text
					// and cannot add markup when Html.fromHtml parses it.
					String encodedTitle = iconVOD.pictureTitle != null ? TextUtils.htmlEncode(iconVOD.pictureTitle) : "";
					String titleLink = encodedTitle;
					if(iconVOD.pictureLink != null && iconVOD.pictureLink.length() > 0)
						titleLink = String.format(linkURLFormat, TextUtils.htmlEncode(iconVOD.pictureLink), encodedTitle);
					Log.i("POD", titleLink);
					pictureTitleLink.setText(Html.fromHtml(titleLink));
					// The movement method makes the anchor open its link when tapped.
					pictureTitleLink.setMovementMethod(LinkMovementMethod.getInstance());
				
				} else 
					Toast.makeText(VideoLoadActivity.this, "Download error", Toast.LENGTH_SHORT).show();
			}
		}
		
	    @Override
	    protected void  onCancelled() {
	        super.onCancelled();
			if(progressDialog!=null) progressDialog.dismiss();
	    }
		

		private IconVOD getPicturePOD(int offset) {
			IconVOD iconVOD_l =null;
			// For example, offset 7 gives the service address ending in "offset=7".
			String urlWithOffset =  SERVICE_URL.concat(String.valueOf(offset)); 
			String jsonString = getJSONParams(urlWithOffset);
			if (jsonString == null) return null;

			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if(jsonObj != null) {
					// The IconVOD constructor throws JSONException when any of its keys is
					// missing, and the catch below then returns null.
					iconVOD_l = new IconVOD(jsonObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				iconVOD_l = null;
			}
			return iconVOD_l;
		}

		/**
		 * Returns the body only for status 200 and null for any other status or I/O failure; the
		 * connection manager is shut down in every case. ByteArrayOutputStream.toString decodes
		 * with the platform default charset.
		 */
		private String getJSONParams(String uri) {
			HttpClient httpclient = new DefaultHttpClient();
			String responseString = null;
			HttpResponse response;
			try {
				response = httpclient.execute(new HttpGet(uri));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpclient.getConnectionManager().shutdown();
			return responseString;
		}
	}
	
	/**
	 * Holds one feed entry; all five keys are required, and the date text is kept for display and
	 * also parsed with the pattern yyyy-MM-dd.
	 */
	@SuppressLint("SimpleDateFormat")
	private class IconVOD {
		String pictureDownloadURL, pictureTitle, pictureLink, pictureDateStr, videoURL;
		Date pictureDate;

		public IconVOD(JSONObject jObj) throws JSONException{
			pictureDownloadURL = jObj.getString("file");
			pictureTitle = jObj.getString("title");
			pictureLink = jObj.getString("link");
			pictureDateStr = jObj.getString("date");
			videoURL = jObj.getString("video");
			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        try {
	            // If the text does not match the pattern, pictureDate stays null, and
	            // doInBackground then never treats this entry as having the same date.
	            pictureDate = simpleDateFormat.parse(pictureDateStr);
	            System.out.println(pictureDate);
	        } catch (ParseException ex) {
	        	ex.printStackTrace();
	        }
			
		}
	}
	
	// Draws the icon centered on top of the thumbnail
	private Bitmap overlay(Bitmap thumbnail, Bitmap icon) {
		// The result has the thumbnail's size and config. The icon offset uses integer division: a
		// 401x300 thumbnail with a 100x100 icon puts the icon at (150, 100), and an icon larger
		// than the thumbnail gets a negative offset and is clipped.
		Bitmap bmOverlay = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), thumbnail.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		Matrix mat = new Matrix();
		mat.setTranslate( (thumbnail.getWidth()-icon.getWidth()) /2, (thumbnail.getHeight()-icon.getHeight()) /2);
		// The thumbnail is drawn first, at identity, so the icon lands on top of it.
		canvas.drawBitmap(thumbnail, new Matrix(), null);
		canvas.drawBitmap(icon, mat, null);
		return bmOverlay;
	}
	
	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) { 
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	// Positive when the finger moves left, for example from x=500 to x=300 gives diffX
        	// 200, which decrements the offset.
        	float diffX = e1.getX() - e2.getX();
        	if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
        		if (diffX > SWIPE_THRESHOLD) {
        			if(offset > 0) offset--;
                }
                else if (diffX < -SWIPE_THRESHOLD) {
                	// Wraps around: 364 becomes 365, and 365 becomes 1.
                	offset%= 365; offset++;
                }
                // Any qualifying fling reloads, even when the offset did not change, as with a
                // leftward fling at offset 0.
                downloadPictureAsyncTask = new DownloadPicture(picture);
                downloadPictureAsyncTask.execute(offset );
            }
            return true;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
        	// Before any entry has loaded there is no video to open.
        	if (iconVOD == null) return false;
    		Intent videoIntent = new Intent(getApplicationContext(), VideoFullScreenActivity.class);
    		// The key must match the one VideoFullScreenActivity reads in onCreate.
    		videoIntent.putExtra("video_url", iconVOD.videoURL);
    		startActivity(videoIntent);
            return true;
        }
        
    }	

}

/*
 * Plays a tutorial video whose address arrives in the launching intent, inside this screen's
 * layout, with a media controller for play and seek. onCreate records the screen view and calls
 * initWidget, which checks the extras, fixes the screen orientation, starts playback and shows a
 * cancelable wait dialog. The player's prepared and error callbacks close that dialog, and
 * onDestroy closes it if it is still showing, so the dialog is shared through mProgressDialog.
 */
package com.briredor.snipsnapapp;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;

public class VideoTutorialActivity extends BaseActivity {
	
	/**
	 * Kept so onDestroy can reach the dialog created in initWidget; stays null if initWidget fails
	 * before creating it.
	 */
	private ProgressDialog mProgressDialog;
	
	public final static String EXTRA_VIDEO_URL = "extra_video_url";
	private static final String TAG = VideoTutorialActivity.class.getName();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure in setup, such as missing extras or a missing URL, closes the screen instead
        // of crashing it.
        try {
            initWidget();
        } catch (Exception ex) {
            finish();
        }
        
        // Runs even when setup failed and finish() was called, so the view is still counted.
        BrireDorUsersStateUtils.addScreenViewed( "Video Tutorial");
	}
	
	
	@Override
	public int getContentView() {
		return R.layout.video_tutorial_view;
	}

	
	private void initWidget() {
		
		// Both checks throw so that the catch in onCreate ends the activity.
		Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            throw new IllegalArgumentException(VideoTutorialActivity.class.getName() + " must have bundle");
        }
        
        //Retrieve the Url from the Bundle
        String url = bundle.getString(EXTRA_VIDEO_URL);
        
        if (url == null) {
        	throw new IllegalArgumentException("Url can't be null");
        }
        
        //Set the right screen mode, landscape or portrait
        initScreenMode(url);
		
		
		Uri uri = Uri.parse(url);

		if (uri == null) {
			throw new IllegalArgumentException("Can't parce: " + url);
		}
		
		final VideoView videoView = (VideoView) findViewById(R.id.videoView1);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		
		videoView.setVideoURI(uri);
		// Playback is requested at once; the video actually starts only after the player has
		// prepared the stream.
		videoView.start();
		
		
		final ProgressDialog progDailog = new ProgressDialog(this);
		mProgressDialog = progDailog;
		progDailog.setMessage("Please wait ...");
		progDailog.show();
		progDailog.setCancelable(true);
		
		
		// The dialog is dismissed once preparation completes or fails, or when the screen is
		// destroyed.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				progDailog.dismiss();
				
			}
		});
		// Returning false leaves the error to the VideoView's own handling after the dialog is
		// closed.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progDailog.dismiss();
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Closes a dialog still waiting for preparation so its window does not outlive the
		// activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Only the camera tutorial's exact URL is shown in portrait; every other URL, including small
	 * spelling differences, gets landscape.
	 */
	private void initScreenMode(String theUrl) {
		//Specific to the camera tutorial
		if( theUrl.equals("http://static.tutorial-host.example/videos/android/camera-tutorial.m4v")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}

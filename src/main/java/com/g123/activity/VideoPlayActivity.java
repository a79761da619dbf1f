/*
 * Plays the video at the URL in the "video_url_viewnsend" extra, with standard playback controls.
 * A loading dialog covers the wait until the stream is ready. The prepared callback starts
 * playback and hides the dialog, and the completion callback hides it and closes the screen.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.g123.R;

public class VideoPlayActivity extends Activity {

    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play_video);
        String videoUrl = getIntent().getStringExtra("video_url_viewnsend");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.text_loading_async));
        // Cancelable, so back can close it before the stream is prepared; the later dismiss calls
        // then do nothing.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        // Start the movie
        VideoView videoView = (VideoView) findViewById(R.id.VideoView);
        videoView.setMediaController(new MediaController(this));
        // Uri.parse throws NullPointerException when the extra is absent, so callers must always
        // supply it.
        Uri video = Uri.parse(videoUrl);
        videoView.setVideoURI(video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // videoView is effectively final, which lets the anonymous listener capture it.
                videoView.start();
                mProgressDialog.dismiss();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reaching the end of playback closes the activity and returns to the previous
                // screen.
                mProgressDialog.dismiss();
                VideoPlayActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}

/*
 * Plays one video message. onCreate reads the parcel stored under "video_data", shows its title,
 * then points a VideoView at its URL with a MediaController attached. A spinner covers the wait
 * until the player reports it is prepared, and playback then starts by itself. Rotating to
 * landscape hides the app bar and sets the fullscreen window flag, and portrait undoes both.
 */
package com.selvevo.mobile.fragments.videocast;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.Message;

public class VideoPlayerActivity extends AppCompatActivity {

    private VideoView videoView;
    private Message video;
    private MediaController mediaController;
    private TextView tvTitle;
    private ImageView ivBack;
    private ProgressBar progressBar;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Bundle bundle = getIntent().getExtras();
        // This requires that the activity was started with extras holding a parcel under
        // video_data, as VideoCastFragment does; it is read before initViews uses its title.
        video = bundle.getParcelable("video_data");
        initViews();
        initVideo();
    }

    private void initViews() {
        appBarLayout = findViewById(R.id.app_bar);
        videoView = (VideoView) findViewById(R.id.view_video);
        progressBar = findViewById(R.id.progress_bar);
        tvTitle = findViewById(R.id.tv_file_title);
        ivBack = findViewById(R.id.iv_back);

        tvTitle.setText(video.getTitle());
        ivBack.setOnClickListener(v -> onBackPressed());
    }

    private void initVideo() {

        // A parse or setup error hides the spinner and tells the user. The prepared listener below is still registered.
        try {
            mediaController = new MediaController(this);
            // Anchoring the controller to the video view places the playback controls over it.
            mediaController.setAnchorView(videoView);
            Uri uri = Uri.parse(video.getUrl());
            videoView.setVideoURI(uri);
            videoView.setMediaController(mediaController);

        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Unable to play this video", Toast.LENGTH_LONG).show();
        }

        videoView.requestFocus();
        // The spinner stays up until this listener fires, and playback then starts without any
        // user action.
        videoView.setOnPreparedListener(mp -> {
            progressBar.setVisibility(View.GONE);
            videoView.start();
        });
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped only while it is running, before the superclass tears the activity
        // down.
        if (videoView != null && videoView.isPlaying())
            videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this in place of recreating the activity only for changes the activity
        // declares it handles. Orientations other than landscape and portrait change nothing here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Code here will automatically execute when the device rotates to
            // landscape orientation
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            appBarLayout.setVisibility(View.GONE);
            // Setting the controller again re-attaches it to the video view after the layout
            // change.
            videoView.setMediaController(mediaController);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Code here will automatically execute when the device rotates to
            // portrait orientation
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            appBarLayout.setVisibility(View.VISIBLE);
            videoView.setMediaController(mediaController);
        }
    }
}

package com.lorrevia.android.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;

/**
 * Full-screen player for the URL in the "videourl" extra. A cancellable buffering dialog stays up
 * until the player is prepared.
 */
public class VideoViewActivity extends BaseActivity {

    String videoUrl;
    VideoView videoView;
    ProgressDialog bufferDialog;

    private int savedPosition;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        // requestWindowFeature must come before any content is set, or it throws
        // AndroidRuntimeException. That is why it sits ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        context = this;
        AppUtils.logScreenView(context, "Video View");

        setContentView(R.layout.activity_video_view);


        videoView = (VideoView) findViewById(R.id.videoView);
        videoUrl= getIntent().getStringExtra("videourl");
        bufferDialog = ProgressDialog.show(VideoViewActivity.this, "", "Buffering video...", true);
        bufferDialog.setCancelable(true);

        playVideo();
    }

    @Override
    protected void onPause() {
        // The position saved here is restored by seekTo in onResume. It starts at 0, so the first
        // resume seeks to the start. It is not kept in the saved-state bundle.
        videoView.pause();
        savedPosition=videoView.getCurrentPosition();
        super.onPause();
        overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
    }

    private void playVideo() {
        try {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController mediaController = new MediaController(VideoViewActivity.this);

            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(videoUrl);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only once the player is prepared, and the dialog is
                    // dismissed first.
                    bufferDialog.dismiss();
                    videoView.start();

                }
            });
        } catch (Exception e) {
            bufferDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.seekTo(savedPosition);

    }

    @Override
    protected void onDestroy() {
        bufferDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}

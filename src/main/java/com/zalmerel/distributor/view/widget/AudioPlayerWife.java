package com.zalmerel.distributor.view.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * Inline player for one audio track, driven by the views it is given: a play view, a pause view,
 * a seek bar and two time labels. The calls chain, so a player is set up in one expression. The
 * MediaPlayer is created on the first play and released when the track completes.
 */
public class AudioPlayerWife {

    private static final String TAG = "AudioPlayerWife";

    /**
     * How often, in milliseconds, the seek bar and the elapsed time follow the playback.
     */
    private static final int UPDATE_INTERVAL = 500;

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnPlayClickListener {
        void onClick(View view);
    }

    public interface OnPauseClickListener {
        void onClick(View view);
    }

    private Context context;
    private Uri uri;
    private MediaPlayer mediaPlayer;

    private View playView;
    private View pauseView;
    private SeekBar seekBar;
    private TextView runtimeView;
    private TextView totalTimeView;

    private OnCompletionListener onCompletionListener;
    private OnPlayClickListener onPlayClickListener;
    private OnPauseClickListener onPauseClickListener;

    private final Handler handler = new Handler();

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) return;
            updateProgress(mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying())
                handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public AudioPlayerWife(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public AudioPlayerWife setPlayView(View view) {
        playView = view;
        playView.setVisibility(View.VISIBLE);
        playView.setOnClickListener(v -> {
            play();
            if (onPlayClickListener != null)
                onPlayClickListener.onClick(v);
        });
        return this;
    }

    /**
     * The pause view is hidden until the track plays; it and the play view take turns.
     */
    public AudioPlayerWife setPauseView(View view) {
        pauseView = view;
        pauseView.setVisibility(View.GONE);
        pauseView.setOnClickListener(v -> {
            pause();
            if (onPauseClickListener != null)
                onPauseClickListener.onClick(v);
        });
        return this;
    }

    /**
     * Moving the bar by hand seeks the track; before the first play there is nothing to seek.
     */
    public AudioPlayerWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    updateProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return this;
    }

    public AudioPlayerWife setRuntimeView(TextView view) {
        runtimeView = view;
        runtimeView.setText(formatTime(0));
        return this;
    }

    public AudioPlayerWife setTotalTimeView(TextView view) {
        totalTimeView = view;
        return this;
    }

    public AudioPlayerWife addOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
        return this;
    }

    public AudioPlayerWife addOnPlayClickListener(OnPlayClickListener listener) {
        onPlayClickListener = listener;
        return this;
    }

    public AudioPlayerWife addOnPauseClickListener(OnPauseClickListener listener) {
        onPauseClickListener = listener;
        return this;
    }

    /**
     * Starts or resumes the track. On the first play the player is prepared from the Uri, and the
     * total time and the seek bar range are taken from its duration.
     */
    private void play() {
        if (mediaPlayer == null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(context, uri);
                player.prepare();
            } catch (IOException e) {
                Log.e(TAG, "No se pudo reproducir el audio " + uri, e);
                player.release();
                return;
            }
            player.setOnCompletionListener(this::onCompletion);
            mediaPlayer = player;

            if (seekBar != null)
                seekBar.setMax(mediaPlayer.getDuration());
            if (totalTimeView != null)
                totalTimeView.setText(formatTime(mediaPlayer.getDuration()));
        }
        mediaPlayer.start();
        showPlaying(true);
        handler.post(progressUpdater);
    }

    private void pause() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        handler.removeCallbacks(progressUpdater);
        showPlaying(false);
    }

    /**
     * At the end of the track the views go back to their initial state and the player is
     * released, so the next play starts a fresh one from the beginning.
     */
    private void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdater);
        updateProgress(0);
        showPlaying(false);
        if (onCompletionListener != null)
            onCompletionListener.onCompletion(mp);
        mp.release();
        mediaPlayer = null;
    }

    private void showPlaying(boolean playing) {
        if (playView != null)
            playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseView != null)
            pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void updateProgress(int position) {
        if (seekBar != null)
            seekBar.setProgress(position);
        if (runtimeView != null)
            runtimeView.setText(formatTime(position));
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 75000 gives "01:15".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}

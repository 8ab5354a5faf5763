package com.zalmerel.distributor.view.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one short sound from the app's assets, such as the scanner's beep. The sound is loaded
 * once in the constructor and can be replayed from the start any number of times.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    /**
     * Stays null when the asset could not be loaded; playAudio and stop then do nothing.
     */
    private MediaPlayer mediaPlayer;

    public AudioPlayer(String assetPath, Context context) {
        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.prepare();
            mediaPlayer = player;
        } catch (IOException e) {
            Log.e(TAG, "No se pudo cargar el audio " + assetPath, e);
        }
    }

    /**
     * Plays the sound from its beginning, restarting it if it is still playing.
     */
    public void playAudio() {
        if (mediaPlayer == null) return;
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }

    /**
     * Halts the sound and rewinds it. The player stays prepared, so playAudio can follow at once.
     */
    public void stop() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        mediaPlayer.seekTo(0);
    }
}

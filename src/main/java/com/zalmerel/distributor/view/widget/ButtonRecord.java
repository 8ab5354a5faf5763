/*
 * Floating action button that records microphone audio into a WAV file while it is held down. A
 * touch-down starts a recording, enlarges the button and tints it red. A touch-up or cancel stops
 * it and restores the earlier size and tint. Before any touch does anything,
 * CheckingAssignedPermissions(true) must be called. setFilePath must also be called, because
 * file() throws on an empty directory. During a recording, the IRecording listener gets the
 * elapsed "mm:ss" text for each pulled audio chunk, then the full file path once the recording
 * stops.
 */
package com.zalmerel.distributor.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalmerel.distributor.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import omrecorder.AudioChunk;
import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

public class ButtonRecord extends FloatingActionButton implements View.OnTouchListener {


    private static final int MAX_INTERVAL_TIME = 60_000;
    private static final int MIN_INTERVAL_TIME = 700;
    private Handler mVolumeHandler;
    /**
     * Copy of the layout params taken before the button is enlarged, restored when recording
     * stops.
     */
    RelativeLayout.LayoutParams params;
    Recorder recorder;
    /**
     * Wall-clock start of the current recording, subtracted from the current time to give the
     * elapsed time sent to the listener.
     */
    private long mStartTime = 0;
    boolean mRecording = false;
    /**
     * Directory for recordings; file() throws while it is still empty, so setFilePath must run
     * before the first recording.
     */
    String mFilePath = "";
    /**
     * Set by file() for each new recording; onFinish reports mFilePath + "/" + mFileName.
     */
    String mFileName = "";
    IRecording mCallBack = null;
    /**
     * Gates all touch handling: while false, every touch only shows a toast.
     */
    boolean isPermission = false;
    public ButtonRecord(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public ButtonRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public ButtonRecord(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    public void CheckingAssignedPermissions(boolean aPermission){
        isPermission = aPermission;
    }

    public void addRecordingListener(IRecording aCallBack) {
        mCallBack = aCallBack;
    }

    /**
     * Down while idle starts a recording and down while recording stops it; up or cancel also
     * stops it, so a normal press records only while held. Always returns true, consuming every
     * event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (isPermission) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!mRecording) {
                        // The copy is taken first because adjustButtonSize changes the button's
                        // own LayoutParams object in place.
                        params = new RelativeLayout.LayoutParams(getLayoutParams());
                        Log.e("width", getWidth() + "");
                        Log.e("height", getHeight() + "");
                        adjustButtonSize(this);
                        setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark)));
                        mRecording = true;
                        onRecord();
                    } else {
                        setLayoutParams(params);
                        setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent)));
                        onFinish();
                        mRecording = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mRecording) {
                        // Only the up/cancel stop path adds the centering rule before restoring
                        // the params.
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        setLayoutParams(params);
                        setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent)));
                        onFinish();
                        mRecording = false;
                    }
                    break;
            }
        } else {
            Toast.makeText(getContext(), "La APP no tiene permiso para grabar audio", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * A new recorder, and with it a new file name, is built for each recording. The start time is
     * stamped just before recording begins, so the first chunk's elapsed time is near zero.
     */
    private void onRecord() {
        // start recording
        setupRecorder();
        mStartTime = System.currentTimeMillis();

        recorder.startRecording();
    }

    /**
     * On IOException the stack trace is only printed and the listener is not told of the finished
     * file.
     */
    private void onFinish() {
        try {
            recorder.stopRecording();
            if (mCallBack != null) mCallBack.onFinish(mFilePath + "/" + mFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sizes the button to a tenth of the screen height and a fifth of its width; on a 1080x1920
     * display that gives 216 px wide and 192 px high.
     */
    public void adjustButtonSize(FloatingActionButton aButton) {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int w = displaymetrics.widthPixels;
        int h = displaymetrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = aButton.getLayoutParams();
        layoutParams.height = h / 10;
        layoutParams.width = w * 20 / 100;
        aButton.setLayoutParams(layoutParams);
    }

    /**
     * Connects a pulling transport from the microphone to a WAV recorder writing to file(); each
     * pulled chunk triggers a formatted elapsed-time update to the listener.
     */
    private void setupRecorder() {

        recorder = OmRecorder.wav(
                new PullTransport.Default(mic(), new PullTransport.OnAudioChunkPulledListener() {
                    @Override
                    public void onAudioChunkPulled(AudioChunk audioChunk) {
                        String text = getHumanTimeText(System.currentTimeMillis() - mStartTime);
                        Log.e("Time", text);
                        if (mCallBack != null) mCallBack.onTimeString(text);
                    }
                }), file());
    }

    /**
     * Microphone source at 44100 Hz, mono, 16-bit PCM.
     */
    private PullableSource mic() {
        return new PullableSource.Default(
                new AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_MONO, 44100
                )
        );
    }

    /**
     * Names the file with the current millisecond timestamp plus ".wav" and stores that name for
     * onFinish.
     */
    @NonNull
    private File file() {
        if (mFilePath.isEmpty()) {
            throw new RuntimeException("Error ruta del fichero es desconocida");
        }
        mFileName = String.valueOf(System.currentTimeMillis()) + ".wav";
        return new File(mFilePath + "/" + mFileName);
    }

    public void setFilePath(String aFilePath) {
        mFilePath = aFilePath;
    }

    /**
     * Seconds are the remainder after whole minutes, so 125000 ms gives "02:05"; minutes are not
     * capped, so 61 minutes shows "61:00".
     */
    private String getHumanTimeText(long milliseconds) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * onTimeString fires for each audio chunk with mm:ss text; onFinish fires after a successful
     * stop with the full file path.
     */
    public interface IRecording {
        void onFinish(String aFilePath);
        void onTimeString(String time);
    }
}

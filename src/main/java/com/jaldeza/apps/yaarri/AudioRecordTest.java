package com.jaldeza.apps.yaarri;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Records the voice clip of a profile with MediaRecorder. Callers create it with new and drive it
 * through onRecord; the clip is capped at 30 seconds. getAudioFilePath returns the file of the last
 * finished recording, or "" when none was made.
 */
public class AudioRecordTest {

    private static final String TAG = "AudioRecordTest";
    private static final int MAX_DURATION_MS = 30000;

    private final String fileName;
    private MediaRecorder mRecorder;
    private String recordedPath = "";

    public AudioRecordTest() {
        File dir = new File(Environment.getExternalStorageDirectory(), "yaarri/.profile_audio");
        dir.mkdirs();
        fileName = new File(dir, "voice.3gp").getAbsolutePath();
    }

    public void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    public String getAudioFilePath() {
        return recordedPath;
    }

    /**
     * Called when the screen loses focus while recording; the clip recorded so far is kept.
     */
    public void onFocusChanged() {
        stopRecording();
    }

    private void startRecording() {
        stopRecording();
        recordedPath = "";
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setMaxDuration(MAX_DURATION_MS);
            mRecorder.setOutputFile(fileName);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
            recordedPath = fileName;
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured; no clip is kept then.
            Log.e(TAG, "stop failed", e);
        }
        mRecorder.release();
        mRecorder = null;
    }
}

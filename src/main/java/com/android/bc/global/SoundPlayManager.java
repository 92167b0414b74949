package com.android.bc.global;

import android.media.MediaActionSound;

/**
 * Plays the camera shutter sound when a snapshot is taken.
 */
public class SoundPlayManager {
    private static final String TAG = "SoundPlayManager";

    private static volatile SoundPlayManager sInstance;

    private final MediaActionSound mMediaActionSound;

    private SoundPlayManager() {
        mMediaActionSound = new MediaActionSound();
        // Loaded ahead so the first capture plays without delay.
        mMediaActionSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public static SoundPlayManager getInstance() {
        if (sInstance == null) {
            synchronized (SoundPlayManager.class) {
                if (sInstance == null) {
                    sInstance = new SoundPlayManager();
                }
            }
        }
        return sInstance;
    }

    public void playCaptureSound() {
        mMediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
    }
}

package com.android.bc.playback;

/**
 * Receives the decoded cover frame of a recorded file, asked for with JniAPI.nativeGetCovers.
 * The frame comes as 4:2:0 planes (yData, uvData) of width x height.
 */
public interface GetPlaybackCoversCallBack {

    void onCoversCallback(boolean isSuccess, byte[] yData, byte[] uvData, int width, int height,
                          long pts, long extra, int repCode);
}

/*
 * Turns the Bundle events posted by ChannelPreviewObservable into calls on the per-event methods
 * of IChannelPreviewObserver, passing along the channel taken from the observable. Subclasses
 * supply those methods, and update only filters and dispatches.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;
import android.util.Log;

import java.util.Observable;

public abstract class ChannelPreviewObserver implements IChannelPreviewObserver{
    private final static String TAG = "ChannelPreviewObserver";

    @Override
    public void update(Observable observable, Object o) {

        // Events from any other Observable, a null channel, a null argument or a missing key are
        // dropped without a callback; a non-null argument that is not a Bundle fails the cast
        // below.
        if( !(observable instanceof ChannelPreviewObservable)) {
            return;
        }
        Channel channel = ((ChannelPreviewObservable)observable).getChannel();
        if(null == channel) {
            return;
        }
        Bundle bundle = (Bundle)o;
        if(null == bundle) {
            return;
        }

        String  key     = bundle.getString(ChannelPreviewObservable.PREVIEW_CHANGE_KEY);
        if(null == key) {
            return;
        }
        if(ChannelPreviewObservable.PREVIEW_VIDEO_CHANGE.equals(key)) {
            previewVideoDataChanged(channel);
        }
        else if(ChannelPreviewObservable.PREVIEW_AUDIO_CHANGE.equals(key)) {
            previewAudioDataChanged(channel);
        }
        else if(ChannelPreviewObservable.PREVIEW_STATUS_CHANGE.equals(key)) {
            previewStatusChanged(channel);
        }
        else if(ChannelPreviewObservable.PREVIEW_RECORD_STATE_CHANGE.equals(key)) {
            previewRecordStateChanged(channel);
        }
        else if(ChannelPreviewObservable.PREVIEW_STREAM_TYPE_CHANGE.equals(key)) {
            previewStreamTypeChanged(channel);
        }
        else if(ChannelPreviewObservable.PREVIEW_ALARM_REPORT_CHANGE.equals(key)) {
            previewAlarmReportChanged(channel);
        }
        else if(ChannelPreviewObservable.PREVIEW_FLOODLIGHT_REPORT_CHANGE.equals(key)) {
            // The floodlight event, raised by previewFloodlightStateChanged, arrives here as
            // previewFloodlightReportChanged.
            previewFloodlightReportChanged(channel);
        }
        else {
            // A key outside the known set is only logged and no callback runs.
            Log.e(TAG, "(update) --- error key value");
        }
    }
}

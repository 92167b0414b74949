/*
 * Broadcasts preview events for one Channel to java.util.Observer listeners. Each trigger method
 * puts a single event name under PREVIEW_CHANGE_KEY in a Bundle and sends it through
 * notifyObservers, which sets the changed flag first so that every call reaches the registered
 * observers. ChannelPreviewObserver reads that key back and picks the matching callback, so the
 * event strings here and the dispatch there must stay in step. The channel is fixed at
 * construction and handed to observers through getChannel.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;

public class ChannelPreviewObservable extends Observable{
    /**
     * Bundle key whose string value names the event; observers return early when the key is
     * missing.
     */
    public static final String PREVIEW_CHANGE_KEY    				= "PREVIEW_CHANGE_KEY";

    public static final String PREVIEW_VIDEO_CHANGE  				= "PREVIEW_VIDEO_CHANGE";
    public static final String PREVIEW_AUDIO_CHANGE  				= "PREVIEW_AUDIO_CHANGE";

    public static final String PREVIEW_STATUS_CHANGE 				= "PREVIEW_STATUS_CHANGE";
    public static final String PREVIEW_RECORD_STATE_CHANGE       	= "PREVIEW_RECORD_STATE_CHANGE";
    public static final String PREVIEW_STREAM_TYPE_CHANGE        	= "PREVIEW_STREAM_TYPE_CHANGE";
    public static final String PREVIEW_ALARM_REPORT_CHANGE        	= "PREVIEW_ALARM_REPORT_CHANGE";
    public static final String PREVIEW_FLOODLIGHT_REPORT_CHANGE     = "PREVIEW_FLOODLIGHT_REPORT_CHANGE";


    private Channel mChannel;

    public Channel getChannel() {
        return mChannel;
    }


    public ChannelPreviewObservable(Channel channel) {
        super();

        mChannel = channel;
    }

    public void previewVideoDataChanged() {
		Bundle bundle = new Bundle();
		bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_VIDEO_CHANGE);
        notifyObservers(bundle);
    }

    public void previewAudioDateChanged() {
		Bundle bundle = new Bundle();
		bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_AUDIO_CHANGE);
        notifyObservers(bundle);
    }

    public void previewStatusChanged() {
		Bundle bundle = new Bundle();
		bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_STATUS_CHANGE);
        notifyObservers(bundle);
    }

    public void previewRecordStateChanged() {
		Bundle bundle = new Bundle();
		bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_RECORD_STATE_CHANGE);
        notifyObservers(bundle);

    }

    public void previewStreamTypeChanged() {
		Bundle bundle = new Bundle();
		bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_STREAM_TYPE_CHANGE);
        notifyObservers(bundle);
    }

    /**
     * Always reports a change, so callers that query hasChanged see true even after delivery has
     * cleared the flag.
     */
    @Override
    public boolean hasChanged() {
        return true;
    }

    // java.util.Observable delivers only after setChanged(); its notifyObservers reads the field, not hasChanged().
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    /**
     * Package-private, like the floodlight trigger below, so only code in
     * com.android.bc.devicemanager can raise it.
     */
    void previewAlarmReportChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_ALARM_REPORT_CHANGE);
        notifyObservers(bundle);
    }

    void previewFloodlightStateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_FLOODLIGHT_REPORT_CHANGE);
        notifyObservers(bundle);
    }
}

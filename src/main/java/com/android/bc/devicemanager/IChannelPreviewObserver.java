package com.android.bc.devicemanager;

import java.util.Observer;

/**
 * Callbacks of a preview observer; ChannelPreviewObserver turns the Bundle that
 * ChannelPreviewObservable sends into one of these calls.
 */
public interface IChannelPreviewObserver extends Observer {
    void previewVideoDataChanged(Channel channel);

    void previewAudioDataChanged(Channel channel);

    void previewStatusChanged(Channel channel);

    void previewRecordStateChanged(Channel channel);

    void previewStreamTypeChanged(Channel channel);

    void previewAlarmReportChanged(Channel channel);

    void previewFloodlightReportChanged(Channel channel);
}

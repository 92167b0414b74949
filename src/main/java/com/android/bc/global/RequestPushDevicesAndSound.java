package com.android.bc.global;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.Map;

/**
 * Reads this phone's listener record from the push server: the devices whose alarms it receives
 * (with each device's push secret) and its default alarm sound.
 */
public class RequestPushDevicesAndSound extends GetRequest {
    private final Delegate mDelegate;
    private final String mPushServer;

    /**
     * @param pushServer base URL of the push server, e.g. "https://push.example"
     */
    public RequestPushDevicesAndSound(Delegate delegate, String pushServer) {
        mDelegate = delegate;
        mPushServer = pushServer;
    }

    @Override
    protected String getUrl() {
        return mPushServer + "/listeners/" + GlobalApplication.getInstance().get32SerialNumber();
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }
}

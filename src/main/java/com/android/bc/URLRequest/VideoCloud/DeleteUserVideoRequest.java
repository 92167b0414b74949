/*
 * Deletes cloud videos by id through a DELETE on the video API base URL with the token header. The
 * id list reaches the base class through getDeleteValueList.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.DeleteRequest;

import java.util.List;
import java.util.Map;

public class DeleteUserVideoRequest extends DeleteRequest {
    private Delegate delegate;
    private List<Long> idList;

    public DeleteUserVideoRequest(Delegate delegate, List<Long> idList) {
        this.delegate = delegate;
        this.idList = idList;
    }

    /**
     * Lets one instance be reused by replacing both the delegate and the id list, so that the next
     * send uses the new ids.
     */
    public void setParams(Delegate delegate, List<Long> idList) { // reset the params
        this.delegate = delegate;
        this.idList = idList;
    }

    @Override
    protected List<Long> getDeleteValueList() {
        return idList;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return URL_VIDEO_API;
    }

}

/*
 * Fetches a URL for one cloud video file from the video API path fileId + "/url", using the token
 * header. The type parameter chooses a download link or a play link, and owner is added only when
 * set. setFileId and setOwnerId let one instance be reused for another file or owner.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.HashMap;
import java.util.Map;

public class GetDownloadUrlRequest extends GetRequest {
    private String fileId;
    private Delegate delegate;
    private boolean isDownload;
    private String ownerId;

    // is download is true will return download type url, is false will return play type url
    public GetDownloadUrlRequest(String fileId, Delegate delegate, boolean isDownload, String ownerId) {
        this.fileId = fileId;
        this.delegate = delegate;
        this.isDownload = isDownload;
        this.ownerId = ownerId;
    }

    @Override
    protected String getUrl() {
        // fileId is appended directly after the base URL. For example, file "42" gives the base
        // URL followed by "42/url".
        return URL_VIDEO_API + fileId + "/url";
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> params = new HashMap<>();
        // Exactly one type value is always sent: "downLoad" for downloads, spelled with that
        // casing, and "play" otherwise.
        if (isDownload) {
            params.put("type", "downLoad");
        } else {
            params.put("type", "play");
        }
        if (ownerId != null) {
            params.put("owner", ownerId);
        }
        return params;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}

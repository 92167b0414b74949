/*
 * Keeps a title and a video id: the title becomes the JSON body and the id becomes the URL.
 * PatchJsonRequest sends it with the token header and hands the answer to the delegate. setParams
 * lets one object be reused for another rename. Both values are read only when the request is
 * built, so they must be set before sending.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Renames one cloud video: PATCH of the video with the body {"title": title}.
 */
public class ModifyUserVideoInfoRequest extends PatchJsonRequest {
    private Delegate mDelegate;
    private String mTitle;
    private long mFileId;

    public ModifyUserVideoInfoRequest(Delegate delegate, String title, long fileId) {
        mDelegate = delegate;
        mTitle = title;
        mFileId = fileId;
    }

    public void setParams(String title, long fileId) {
        mTitle = title;
        mFileId = fileId;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", mTitle);
        return jsonObject.toString();
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        // For example, id 42 appends "42/" to URL_VIDEO_API.
        return URL_VIDEO_API + mFileId + "/";
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }
}

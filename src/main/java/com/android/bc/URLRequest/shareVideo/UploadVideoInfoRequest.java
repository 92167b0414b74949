package com.android.bc.URLRequest.shareVideo;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads a video that the user shares from the share page: a multipart POST with the video's
 * information as JSON ("info") and the file itself ("file"). The server answers with the shared
 * video's data, which goes back to the page.
 */
public class UploadVideoInfoRequest extends PostJsonRequest {
    private static final MediaType VIDEO = MediaType.parse("video/mp4");

    private final String mPath;
    private Delegate mDelegate;

    public UploadVideoInfoRequest(String path) {
        mPath = path;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected String getJson() {
        File file = new File(mPath == null ? "" : mPath);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fileName", file.getName());
        jsonObject.addProperty("size", file.length());
        return jsonObject.toString();
    }

    /**
     * A missing file is sent as information only, so the server's refusal reaches the delegate.
     */
    @Override
    protected Request constructRequest() {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("info", getJson());
        File file = new File(mPath == null ? "" : mPath);
        if (file.isFile()) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(VIDEO, file));
        }
        Request.Builder build = new Request.Builder();
        Map<String, String> headers = getHeadersMap();
        for (String key : headers.keySet()) {
            build.header(key, headers.get(key));
        }
        return build.url(getUrl()).post(builder.build()).build();
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return URL_WP + "/shared-videos/";
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }
}

/*
 * Uploads a new avatar in two steps. First, a token-authenticated GET asks the account API for
 * upload parameters for a jpg. Then the inner Delegate passes a successful reply to upImage, which
 * posts the local file as a multipart form to the URL named in that reply. A rejected first step
 * goes straight to Callback.fail. Results of the upload reach the Callback through UIHandler.post
 * as success() or fail(code, message), where -1 marks an exception rather than an HTTP status.
 */
package com.android.bc.URLRequest.account;

import android.net.Uri;

import androidx.collection.ArrayMap;

import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.global.UIHandler;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AvatarParamsRequest extends GetRequest {
    /**
     * Receives the outcome of both steps, the parameter request and the upload.
     */
    private Callback mCallback;
    /**
     * Local image to upload; only its path is used, to open the file.
     */
    private Uri mUri;

    /**
     * @param uri       头像 Uri
     * @param callback  操作结果的回调
     */
    public AvatarParamsRequest(Callback callback, Uri uri) {
        mCallback = callback;
        mUri = uri;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> paramsMap = new ArrayMap<>();
        paramsMap.put("type", "jpg");
        return paramsMap;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return URL_ACCOUNT_API + "/users/@me/avatar/renewal-parameters/";
    }

    @Override
    protected Delegate getDelegate() {
        // A new delegate is built on each call. Its onConfirm starts the upload, so nothing is
        // posted unless the parameter request succeeds.
        return new Delegate() {
            @Override
            public void onConfirm(String json) {
                upImage(json);
            }

            @Override
            public void onReject(int errCode, String json) {
                mCallback.fail(errCode, json);
            }
        };
    }

    /**
     * 上传图片
     * @param json   获取到的上传参数
     */
    private void upImage(String json) {
        // Any failure while building the upload is caught below and reported as fail(-1, message)
        // on the calling thread without UIHandler. This covers unparsable JSON, a missing "inputs"
        // or "url", or a null Uri path.
        try {
            OkHttpClient client = HttpClientFactory.create();

            File file = new File(mUri.getPath());
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // The reply must hold an "inputs" object and a "url" string. For example,
            // {"url":"u","inputs":{"key":"a","policy":"b"}} yields form fields key=a and policy=b,
            // followed by the file.
            JSONObject jsonObject = new JSONObject(json);
            JSONObject inputObject = jsonObject.getJSONObject("inputs");
            Iterator<String> iterator = inputObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.addFormDataPart(key, inputObject.getString(key));
            }
            // The file part is added after every input field, under the name "file" with filename
            // avatar.jpg and type image/jpg.
            builder.addFormDataPart("file", "avatar.jpg", RequestBody.create(MediaType.parse("image/jpg"), file));

            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder()
                    .url(jsonObject.getString("url"))
                    .post(multipartBody)
                    .build();

            // enqueue runs the call asynchronously, and its callbacks arrive on an OkHttp thread,
            // so each result is handed to UIHandler.post before the Callback sees it.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    UIHandler.post(() -> mCallback.fail(-1, e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here, before posting. A reply that is not successful passes
                    // its HTTP status and body text to fail.
                    String msg = response.body().string();
                    UIHandler.post(() -> {
                        try {
                            if (response.isSuccessful()){
                                mCallback.success();
                            } else {
                                mCallback.fail(response.code(), msg);
                            }
                        } catch (Exception exception) {
                            mCallback.fail(-1, exception.getMessage());
                            exception.printStackTrace();
                        }
                    });
                }
            });

        } catch (Exception e) {
            mCallback.fail(-1, e.getMessage());
            e.printStackTrace();
        }
    }

    public interface Callback {
        /**
         * 上传成功
         */
        void success();

        /**
         * 上传失败
         * @param errCode       错误码
         * @param json          服务端返回内容或异常信息
         */
        void fail(int errCode, String json);
    }
}

/*
 * Finds the firmware update a smart-home device may take by borrowing URL, headers and parameters
 * from a GetLatestRomRequest of type TYPE_SMART_HOME. The reply is parsed into a
 * GetSmartHomeVerCallback call. There are no setters here, so the UID, version and callback are
 * fixed at construction.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class GetSupportSmartHomeFwVerRequest extends GetRequest {
    private GetSmartHomeVerCallback mGetSmartHomeVerCallback;
    /**
     * Built once in the constructor, and queried on every get* call by the base GetRequest.
     */
    private GetLatestRomRequest wrappedRequest;

    /**
     * @param uid           设备全球唯一 Uid
     * @param currentVer    设备当前固件版本
     * @param callback      获取固件版本后的回调
     */
    public GetSupportSmartHomeFwVerRequest(String uid, String currentVer, GetSmartHomeVerCallback callback) {
        this.mGetSmartHomeVerCallback = callback;
        this.wrappedRequest = new GetLatestRomRequest(uid, currentVer, GetLatestRomRequest.TYPE_SMART_HOME);
    }

    @Override
    protected Map<String, String> getParamsMap() {
        return wrappedRequest.getParamsMap();
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return wrappedRequest.getHeadersMap();
    }

    @Override
    protected String getUrl() {
        return wrappedRequest.getUrl();
    }

    @Override
    protected Delegate getDelegate() {
        return new Delegate() {
            @Override
            public void onConfirm(String json) {
                // A successful reply with no callback is ignored.
                if (mGetSmartHomeVerCallback == null)
                    return;

                // An empty or null reply makes Gson return null, which is reported as onFailed
                // with code 0 and an empty message.
                GetLatestRomRequest.Bean bean = new Gson().fromJson(json, GetLatestRomRequest.Bean.class);
                if (bean == null) {
                    mGetSmartHomeVerCallback.onFailed(0, "");
                    return;
                }
                List<GetLatestRomRequest.Bean.FilesBean> files = bean.getFiles();
                // Only the first listed file counts. Its size must be a decimal integer string, so
                // "2048" becomes 2048, while anything else makes Integer.parseInt throw.
                if (null != files && bean.getFiles().size() > 0) {
                    GetLatestRomRequest.Bean.FilesBean fileBean = bean.getFiles().get(0);
                    String size = fileBean.getSize();
                    String url = fileBean.getUrl();
                    String fwVer = fileBean.getVer();
                    // Any non-zero needupdate value, such as 1, means an update is needed.
                    mGetSmartHomeVerCallback.onSuccess(bean.getNeedupdate() != 0, url, Integer.parseInt(size), fwVer);
                } else {
                    // With no file list, only the flag is meaningful, and the URL, size and
                    // version are sent as "", 0 and "".
                    mGetSmartHomeVerCallback.onSuccess(bean.getNeedupdate() != 0, "", 0, "");
                }
            }

            @Override
            public void onReject(int errCode, String json) {
                mGetSmartHomeVerCallback.onFailed(errCode, json);
            }
        };
    }

    public interface GetSmartHomeVerCallback {
        /**
         * 操作成功
         * @param needUpdate    是否需要升级，即是否有可用的 fw
         * @param downUrl       可用的 fw 下载地址
         * @param fileSize      可用的 fw size
         * @param ver           可用的 fw version
         */
        void onSuccess(boolean needUpdate, String downUrl, int fileSize, String ver);

        /**
         * 操作失败
         * @param errCode       失败错误码
         * @param ex            失败异常
         */
        void onFailed(int errCode, String ex);
    }
}

/*
 * Finds the firmware update a cloud-storage device may take. The URL, headers and parameters all
 * come from a wrapped GetLatestRomRequest of type TYPE_CLOUD, while the base GetRequest runs this
 * class and parses the reply into a GetVerCallback call. setCurrentFwVer changes what the wrapped
 * request reports, so it has to be called before the request is sent to take effect.
 * setGetVerCallback swaps the receiver for replies that arrive later.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * 获取云存储设备可用的固件升级版本
 * 依赖于 GetLatestRomRequest 进行版本获取
 */

public class GetSupportCloudFwVerRequest extends GetRequest {

    private GetVerCallback mGetVerCallback;
    /**
     * Holds the device UID, current firmware version and type. Each get* override reads from it at
     * the moment the base class asks.
     */
    private GetLatestRomRequest wrappedRequest;

    /**
     * 获取可用升级版本
     * @param currentFwVer      设备当前固件版本
     * @param deviceUid         设备 uid
     * @param getVerCallback    操作回调
     */
    public GetSupportCloudFwVerRequest(String currentFwVer, String deviceUid, GetVerCallback getVerCallback) {
        this.mGetVerCallback = getVerCallback;
        this.wrappedRequest = new GetLatestRomRequest(deviceUid, currentFwVer, GetLatestRomRequest.TYPE_CLOUD);
    }

    /**
     * 重设回调
     * @param getVerCallback    获取固件版本之后的回调方法
     */
    public void setGetVerCallback(GetVerCallback getVerCallback) {
        this.mGetVerCallback = getVerCallback;
    }

    /**
     * 重设 currentFwVer
     * @param currentVer    设备当前固件版本
     */
    public void setCurrentFwVer(String currentVer) {
        this.wrappedRequest.setFwVer(currentVer);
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
        // A new delegate is made on each call and reads mGetVerCallback when a reply arrives, so a
        // callback set later is still used.
        return new Delegate() {
            @Override
            public void onConfirm(String json) {
                // With no callback, a successful reply is dropped without parsing.
                if (mGetVerCallback == null)
                    return;

                // Gson returns null for an empty or null reply, and that case is reported as
                // onFailed with code 0 and an empty message.
                GetLatestRomRequest.Bean bean = new Gson().fromJson(json, GetLatestRomRequest.Bean.class);
                if (bean == null) {
                    mGetVerCallback.onFailed(0, "");
                    return;
                }
                List<GetLatestRomRequest.Bean.FilesBean> files = bean.getFiles();
                // Only the first file entry is used. Its size string goes through
                // Integer.parseInt, so "1048576" gives fileSize 1048576, while a non-numeric size
                // throws out of onConfirm.
                if (null != files && bean.getFiles().size() > 0) {
                    GetLatestRomRequest.Bean.FilesBean fileBean = bean.getFiles().get(0);
                    String size = fileBean.getSize();
                    String url = fileBean.getUrl();
                    String fwVer = fileBean.getVer();
                    // needUpdate is true for any non-zero needupdate, for example 1 or 2.
                    mGetVerCallback.onSuccess(bean.getNeedupdate() != 0, url, Integer.parseInt(size), fwVer);
                } else {
                    // With no file list, needUpdate still follows the server flag, and the URL and
                    // version are empty with size 0.
                    mGetVerCallback.onSuccess(bean.getNeedupdate() != 0, "", 0, "");
                }
            }

            @Override
            public void onReject(int errCode, String json) {
                mGetVerCallback.onFailed(errCode, json);
            }
        };
    }

    public interface GetVerCallback {
        /**
         * 操作成功
         *
         * @param needUpdate 是否需要升级，即是否有可用的 fw
         * @param downUrl    可用的 fw 下载地址
         * @param fileSize   可用的 fw size
         * @param ver        可用的 fw version
         */
        void onSuccess(boolean needUpdate, String downUrl, int fileSize, String ver);

        /**
         * 操作失败
         *
         * @param errCode 失败错误码
         * @param ex      失败异常
         */
        void onFailed(int errCode, String ex);
    }
}

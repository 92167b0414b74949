/*
 * Sends {"uids": [...]} with no headers to URL_WP + "/warranties/" and parses the answer into Bean
 * with Gson. A parse failure, a non-zero result code or a missing uid list is routed to onReject,
 * which reports onError. A good answer is stored in the static sLastResult before the callback
 * receives the uids that still need registering. getLastResult and clearCache read and reset that
 * shared cache.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the product-registration service which of the given devices are registered. The last good
 * answer is kept for the registration pages until clearCache.
 */
public class WarrantiesRequest extends PostJsonRequest {
    private static final String TAG = "WarrantiesRequest";

    /**
     * Static, so it holds the latest good answer from any instance. It is replaced on each success
     * and left unchanged on failure.
     */
    private static Bean sLastResult;

    private final List<String> mUids;
    private final Callback mCallback;

    public WarrantiesRequest(List<String> uids, Callback callback) {
        // A null list sends an empty uids array.
        mUids = uids == null ? new ArrayList<>() : uids;
        mCallback = callback;
    }

    public static Bean getLastResult() {
        return sLastResult;
    }

    public static void clearCache() {
        sLastResult = null;
    }

    @Override
    protected String getJson() {
        JsonArray uids = new JsonArray();
        for (String uid : mUids) {
            uids.add(uid);
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("uids", uids);
        return jsonObject.toString();
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        // Null makes JsonBodyRequest add no headers, so this request carries no token.
        return null;
    }

    @Override
    protected String getUrl() {
        return URL_WP + "/warranties/";
    }

    @Override
    protected Delegate getDelegate() {
        // A new delegate on each call; it closes over mCallback and writes the static cache.
        return new Delegate() {
            @Override
            public void onConfirm(String json) {
                Bean bean;
                try {
                    // Malformed JSON makes Gson throw, and that is handled like a missing answer.
                    bean = new Gson().fromJson(json, Bean.class);
                } catch (Exception e) {
                    bean = null;
                }
                // Any missing level counts as failure, so the cache holds only beans whose
                // data.uids list exists.
                if (bean == null || bean.getResult() == null || bean.getResult().getCode() != 0
                        || bean.getData() == null || bean.getData().getUids() == null) {
                    // Failures go through onReject with code -1 and the raw json, so the callback
                    // sees only onError.
                    onReject(-1, json);
                    return;
                }
                // Cached before the callback check, so a request made with a null callback still
                // refreshes getLastResult.
                sLastResult = bean;
                if (mCallback == null) {
                    return;
                }
                // The devices still to register: those whose uid or e-mail is not registered.
                List<String> unregistered = new ArrayList<>();
                for (Bean.DataBean.UidsBean uidsBean : bean.getData().getUids()) {
                    // A device that is registered but lacks a registered e-mail is still listed;
                    // only both flags true leave it out.
                    if (!uidsBean.isRegistered() || !uidsBean.isEmailRegistered()) {
                        unregistered.add(uidsBean.getUid());
                    }
                }
                // The order follows the server's list; an empty list means every device sent is
                // fully registered.
                mCallback.onResult(unregistered);
            }

            @Override
            public void onReject(int code, String msg) {
                if (mCallback != null) {
                    mCallback.onError();
                }
            }
        };
    }

    public interface Callback {
        void onResult(List<String> list);

        void onError();
    }

    /**
     * Gson fills the private fields by reflection from the JSON names. A missing registered or
     * emailRegistered stays false, so that device counts as unregistered.
     */
    public static class Bean {
        private ResultBean result;
        private DataBean data;

        public ResultBean getResult() {
            return result;
        }

        public DataBean getData() {
            return data;
        }

        public static class ResultBean {
            private int code;
            private String message;

            public int getCode() {
                return code;
            }

            public String getMessage() {
                return message;
            }
        }

        public static class DataBean {
            private List<UidsBean> uids;

            public List<UidsBean> getUids() {
                return uids;
            }

            public static class UidsBean {
                private String uid;
                private boolean registered;
                private boolean emailRegistered;

                public String getUid() {
                    return uid;
                }

                public boolean isRegistered() {
                    return registered;
                }

                public boolean isEmailRegistered() {
                    return emailRegistered;
                }
            }
        }
    }
}

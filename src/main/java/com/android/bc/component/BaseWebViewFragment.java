/*
 * Hosts a JavaScript-bridge web view in a fragment: it loads pages, shows a progress bar, swaps to
 * a refresh layout on certain load errors and lets a page ask the app to open playback. Setters
 * called before the views exist park their values in pending fields, and findViews applies them
 * once onActivityCreated runs. When a page calls the "requestAppPlayBack" bridge handler,
 * showDeviceListDialog builds a channel list and a dialog, a row tap records its index through
 * refreshDeviceList, and onConfirm turns that index into a PlayerActivity launch. File-chooser
 * requests from the page are kept as callbacks and answered in onActivityResult.
 */
package com.android.bc.component;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.RemoteDisplayDialog;
import com.android.bc.remoteConfig.detect.RemoteDetectDialog;
import com.android.bc.util.Utility;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.List;

public class BaseWebViewFragment extends BCFragment implements RemoteDetectDialog.DetectDialogListener {
    private static final String TAG = "BaseWebViewFragment";

    public static final String WEB_URL_KEY = "WebViewActivity_URL_KEY";
    public static final String WEB_TITLE_KEY = "WebViewActivity_TITLE_KEY";

    /**
     * Sentinel for mSelectedListIndex meaning no row has been tapped; onConfirm stops when it sees
     * it.
     */
    private static final int LIST_INDEX_ERROR = -1;

    /**
     * Static, so the count is shared by every instance in the process: only the first
     * "review"/"dev" load across all of them is sent to the auth URL.
     */
    private static int access = 0;

    private BridgeWebView mWebView;
    private View mRefreshLayout;
    private ProgressBar mWebProgressBar;
    private BCNavigationBar mNavigationBar;

    /**
     * The URL a caller asked to load, kept even when the auth URL was loaded in its place; the
     * error callbacks compare failing requests against it.
     */
    private String mUrl = "";
    /**
     * Pending URL: set when a load is asked for before the web view exists, or set to the failed
     * page by the error handlers so the refresh button can retry it; cleared after a direct load.
     */
    private String mNeedLoadURL;
    private String mNeedLoadTitle;
    private WebViewCloseListener mWebViewCloseListener;
    /**
     * Zero means keep the bar's default size; findViews applies only a nonzero value.
     */
    private float mNavigationBarRightTextSize = 0;
    private boolean mIsShowZoomController = true;
    private String mConfirmText;
    private View.OnClickListener mConfirmListener;

    /**
     * Runs parallel to the dialog rows: entry n is the channel for the row whose mode index is n,
     * because showDeviceListDialog appends to both lists at the same moment.
     */
    private List<Channel> mChannelList;
    private RemoteDetectDialog mDeviceListDialog;
    // Select one device, Handle confirm
    private int mSelectedListIndex;

    /**
     * Request codes tell onActivityResult which stored file callback to answer.
     */
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_4 = 5173;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5_ABOVE = 5174;

    /**
     * At most one callback of each kind is held; onShowFileChooser answers an older one with null
     * before replacing it.
     */
    private ValueCallback<Uri> mUploadMessageAndroid4;
    private ValueCallback<Uri[]> mUploadMessageAndroid5Above;

    public BaseWebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_web_view_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Always returns true, so the back press is consumed: it steps back in web history when
     * possible, and otherwise, or before the web view exists, only notifies the close listener.
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView == null) {
            if (mWebViewCloseListener != null) {
                mWebViewCloseListener.onWebViewClose();
            }
            return true;
        }

        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (mWebViewCloseListener != null) {
                mWebViewCloseListener.onWebViewClose();
            }
        }
        return true;
    }

    /**
     * Needs getView() to be non-null, which is why it runs from onActivityCreated after
     * onCreateView has inflated the layout; the pending values are applied at its end.
     */
    private void findViews() {
        //need init cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        mWebProgressBar = getView().findViewById(R.id.web_progress);
        mWebProgressBar.setVisibility(View.GONE);
        mRefreshLayout = getView().findViewById(R.id.refresh_layout);

        mWebView = getView().findViewById(R.id.web_view);

        //set UA
        String userAgent = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(userAgent + "; mobile-android");
        //enable DOM storage and database
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        mWebView.getSettings().setAppCachePath(GlobalApplication.getInstance().getCacheDirAbsolutePath());
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The error handlers load about:blank themselves, so skipping it here keeps the
                // refresh layout visible after the swap.
                if (!"about:blank".equals(url)) {
                    mRefreshLayout.setVisibility(View.GONE);
                }
                mWebProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebProgressBar.setVisibility(View.GONE);
                // Registered again after each page finishes; the data payload is not read, and any
                // call opens the device dialog.
                mWebView.registerHandler("requestAppPlayBack", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.d(TAG, "requestAppPlayBack");
                        showDeviceListDialog();
                    }
                });
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                // Only errors whose request URL equals mUrl count, so a failing sub-resource such
                // as an image on the page does not replace the page.
                if (mUrl != null && mUrl.equals(String.valueOf(request.getUrl()))) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    int errCode = errorResponse.getStatusCode();
                    Log.e(TAG, "(onReceivedHttpError) --- code: " + errCode);
                    // 500 SEVER_ERROR
                    if (500 == errCode) {
                        // Keeps the failing page URL for the refresh button unless the view is
                        // already on about:blank, so a retry never targets the blank page.
                        if (!view.getUrl().equals("about:blank")) {
                            mNeedLoadURL = view.getUrl();
                            Log.e(TAG, "(onReceivedError) --- " + mNeedLoadURL);
                        }

                        mWebView.loadUrl("about:blank");
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mWebProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                if (mUrl != null && mUrl.equals(String.valueOf(request.getUrl()))) {
                    super.onReceivedError(view, request, error);
                    int errCode = error.getErrorCode();
                    Log.e(TAG, "(onReceivedError) --- code: " + error.getErrorCode() + " description: " + error.getDescription());
                    // Only DNS lookup failures and timeouts cause the swap to the refresh layout;
                    // other error codes are just logged.
                    if (errCode == ERROR_HOST_LOOKUP || errCode == ERROR_TIMEOUT) {
                        if (!view.getUrl().equals("about:blank")) {
                            mNeedLoadURL = view.getUrl();
                            Log.e(TAG, "(onReceivedError) --- " + mNeedLoadURL);
                        }

                        mWebView.loadUrl("about:blank");
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mWebProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mWebProgressBar.setProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                Log.d(getClass().getName(), " (onShowFileChooser) --- ");
                // An earlier chooser callback is answered with null first, so the page is not left
                // waiting on it.
                if (mUploadMessageAndroid5Above != null) {
                    mUploadMessageAndroid5Above.onReceiveValue(null);
                    mUploadMessageAndroid5Above = null;
                }
                mUploadMessageAndroid5Above = filePathCallback;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5_ABOVE);
                    } catch (ActivityNotFoundException e) {
                        mUploadMessageAndroid5Above = null;
                        return false;
                    }
                }
                return true;
            }
        });

        mNavigationBar = getView().findViewById(R.id.navigation_bar);
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.getLeftButton().setOnClickListener(v -> {
            if (mWebViewCloseListener != null) {
                mWebViewCloseListener.onWebViewClose();
            }
        });
        View refresh = getView().findViewById(R.id.refresh_button);
        if (refresh != null) {
            // Retries the URL saved by an error handler when there is one, otherwise reloads the
            // current page.
            refresh.setOnClickListener(v -> {
                if (mNeedLoadURL != null) {
                    loadWebViewWithURL(mNeedLoadURL);
                } else {
                    mWebView.reload();
                }
            });
        }

        // Applies values that setters stored while the views did not exist yet.
        if (mNeedLoadURL != null) {
            loadWebViewWithURL(mNeedLoadURL);
        }
        if (mNeedLoadTitle != null) {
            setWebViewTitle(mNeedLoadTitle);
        }
        // Both parts are needed; a text without a listener is not shown.
        if (mConfirmText != null && mConfirmListener != null) {
            mNavigationBar.showRightTextView(mConfirmText, mConfirmListener);
        }
        if (0 != mNavigationBarRightTextSize) {
            mNavigationBar.setRightTextSize(mNavigationBarRightTextSize);
        }
    }

    /**
     * Builds one row for each usable channel, skipping null devices, base stations, devices
     * without ability data or available channels, and channels marked video-lost. listIndex counts
     * only rows that were added, so it matches mChannelList: if device A is skipped and device B
     * has two usable channels, they become rows 0 and 1.
     */
    private void showDeviceListDialog() {
        ArrayList<RemoteDisplayDialog.DialogAdapter.DialogModel> dataList = new ArrayList<>();
        ArrayList<Device> deviceList = DeviceManager.getInstance().getDeviceList();
        if (deviceList == null || deviceList.size() == 0) {
            Log.d(TAG, "showDeviceListDialog() device list is null");
            Utility.showToast(Utility.getResString(R.string.device_search_page_search_failed));
            return;
        }
        // Resets the selection so a choice from an earlier dialog cannot carry over.
        mSelectedListIndex = BaseWebViewFragment.LIST_INDEX_ERROR;
        mChannelList = new ArrayList<>();
        int listIndex = 0;
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i) == null || deviceList.get(i).getIsBaseStationDevice() || !deviceList.get(i).isHasAbilityData()) {
                continue;
            }

            List<Channel> channels = deviceList.get(i).getAvailableChannelListSorted();
            if (channels == null || channels.size() == 0) {
                continue;
            }

            for (int m = 0; m < channels.size(); m++) {
                if (channels.get(m).getIsVideoLostFromSDK()) {
                    continue;
                }
                String name;
                // Devices that are neither NVR nor binocular show just the device name; the others
                // show "channel (device)" so their several channels can be told apart.
                if (!deviceList.get(i).getIsNVRDevice() && !deviceList.get(i).getIsBinocularDevice()) {
                    name = deviceList.get(i).getDeviceName();
                } else {
                    name = channels.get(m).getChannelName() + " (" + deviceList.get(i).getDeviceName() + ")";
                }

                // Copies the index into a final local because the click listener captures it while
                // listIndex keeps changing.
                final int finalListIndex = listIndex;
                RemoteDisplayDialog.DialogAdapter.DialogModel one = new RemoteDisplayDialog.DialogAdapter.DialogModel(
                        name, "", false, listIndex, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDeviceListDialog.setConfirmButtonState(true);
                        refreshDeviceList(dataList, finalListIndex);
                    }
                });
                dataList.add(one);
                mChannelList.add(channels.get(m));
                listIndex++;
            }
        }
        if (dataList.size() == 0) {
            Log.d(TAG, "no device");
            Utility.showToast(Utility.getResString(R.string.device_search_page_search_failed));
            return;
        }

        mDeviceListDialog = new RemoteDetectDialog.Builder(getContext())
                .setTitle(Utility.getResString(R.string.device_scene_help_page_scene_select_device))
                .setConfirmText(Utility.getResString(R.string.common_continue))
                .setRecyclerViewAdapter(dataList)
                .create();
        // Confirm stays disabled until a row tap enables it in the row's click listener.
        mDeviceListDialog.setConfirmButtonState(false);
        mDeviceListDialog.show();
        // Routes the dialog's confirm and cancel buttons to onConfirm and onCancel below.
        mDeviceListDialog.setDetectDialogListener(this);
    }

    /**
     * Marks only the row whose mode index equals selectedIndex, which relies on the mode index
     * being the listIndex given when the row was built, then records the index for onConfirm.
     */
    private void refreshDeviceList(ArrayList<RemoteDisplayDialog.DialogAdapter.DialogModel> listData, int selectedIndex) {
        if (listData == null || listData.size() == 0) {
            Log.d(TAG, "refreshDeviceList() device list is null");
            return;
        }
        RemoteDisplayDialog.DialogAdapter.DialogModel _dataModel;
        for (int i = 0; i < listData.size(); i++) {
            _dataModel = listData.get(i);
            _dataModel.setIsSelected(_dataModel.getModeIndex() == selectedIndex);
        }
        mSelectedListIndex = selectedIndex;
        mDeviceListDialog.notifyDataSetChanged();
    }

    /**
     * Dismisses first, then maps the recorded row index to its channel and opens PlayerActivity
     * for that one channel with ACTION 3 and the playback-from-web flag.
     */
    @Override
    public void onConfirm() {
        mDeviceListDialog.dismiss();
        if (mSelectedListIndex == BaseWebViewFragment.LIST_INDEX_ERROR
                || mChannelList == null
                || mChannelList.size() == 0) {
            Log.d(TAG, "onConfirm() No device selected");
            return;
        }

        Channel channel = mChannelList.get(mSelectedListIndex);
        if (channel == null) {
            return;
        }
        int[] channels = new int[]{channel.getChannelId()};
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("ACTION", 3);
        intent.putExtra("DEVICE_ID", channel.getDeviceId());
        intent.putExtra("CHANNELS", channels);
        intent.putExtra("OPEN_PLAYBACK_FROM_WEB", true);

        startActivity(intent);
        // getActivity() can return null once the fragment is detached; the exception is only
        // logged, after the player has already been started.
        try {
            getActivity().finish();
        } catch (Exception ex) {
            Log.e(TAG, "getActivity().finish() error");
        }
    }

    @Override
    public void onCancel() {
        if(mDeviceListDialog != null) {
            mDeviceListDialog.dismiss();
        }
    }

    /**
     * Routes by request code to the matching stored callback, answers it once and clears it so a
     * later result cannot reach it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getName(), "fortest (onActivityResult) --- ");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_4) {
            if (null == mUploadMessageAndroid4) {
                return;
            }
            // Passes null when the pick was cancelled or returned no data.
            Uri result = data == null || resultCode != getActivity().RESULT_OK ? null : data.getData();

            mUploadMessageAndroid4.onReceiveValue(result);
            mUploadMessageAndroid4 = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5_ABOVE) {
            if (null == mUploadMessageAndroid5Above) {
                return;
            }
            parseResultCode5(mUploadMessageAndroid5Above, resultCode, data);
            mUploadMessageAndroid5Above = null;
        }
    }

    private void parseResultCode5(ValueCallback<Uri[]> filePathCallback, int resultCode,
                                  Intent intent) {
        // FileChooserParams.parseResult turns the result code and intent into the Uri array the
        // page expects.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
    }

    /**
     * Null or empty URLs are ignored. With the web view ready it loads at once, otherwise the URL
     * waits in mNeedLoadURL for findViews.
     */
    public void loadWebViewWithURL(String url) {
        if (null == url || url.isEmpty()) {
            return;
        }

        if (mWebView != null) {
            CookieManager.getInstance().acceptCookie();
            // the first review/dev page goes through the auth URL
            String loadUrl = url;
            // Matches any URL containing "review" or "dev" as a substring. The post-increment
            // tests the old value, so only the first match loads BaseRequest.URL_AUTH and later
            // ones load directly, while every match still raises the counter.
            if (url.contains("review") || (url.contains("dev"))) {
                if ((access++) == 0) {
                    loadUrl = BaseRequest.URL_AUTH;
                }
            }
            mWebView.loadUrl(loadUrl);
            // Records the requested URL rather than the auth URL, so the error callbacks match
            // against what the caller asked for.
            mUrl = url;
            mNeedLoadURL = null;
        } else {
            // load once the views are ready
            mNeedLoadURL = url;
        }

    }

    public void loadUrlWithLanguage(String url, String language) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        // The language cookie is set even when the web view is not ready yet; for example,
        // language "en" stores "REO_LANGUAGE=en" for this URL.
        CookieManager.getInstance().setCookie(url,"REO_LANGUAGE=" + language);
        if (mWebView != null) {
            CookieManager.getInstance().acceptCookie();
            // the first review/dev page goes through the auth URL
            String loadUrl = url;
            if (url.contains("review") || (url.contains("dev"))) {
                if ((access++) == 0) {
                    loadUrl = BaseRequest.URL_AUTH;
                }
            }
            mWebView.loadUrl(loadUrl);
            mUrl = url;
            mNeedLoadURL = null;
        } else {
            // load once the views are ready
            mNeedLoadURL = url;
        }
    }

    /**
     * Sets the title now if the navigation bar exists, otherwise keeps it for findViews.
     */
    public void setWebViewTitle(String title) {
        if (mNavigationBar != null) {
            mNavigationBar.setTitle(title);
            mNeedLoadTitle = null;
        } else {
            // set once the views are ready
            mNeedLoadTitle = title;
        }
    }

    public interface WebViewCloseListener {
        void onWebViewClose();
    }

    public void setWebViewCloseListener(WebViewCloseListener listener) {
        mWebViewCloseListener = listener;
    }

    public void setWebViewDisplayZoomControls(boolean displayZoomControls){
        mIsShowZoomController = displayZoomControls;
    }

    /**
     * Shows the button now if the navigation bar exists, otherwise keeps both values for
     * findViews.
     */
    public void setNavigationConfirmText(String text, View.OnClickListener listener) {
        if (mNavigationBar != null) {
            mNavigationBar.showRightTextView(text, listener);
            mConfirmText = null;
            mConfirmListener = null;
        } else {
            mConfirmText = text;
            mConfirmListener = listener;
        }
    }

    /**
     * Only stored; findViews reads it once, so the size takes effect only if it is set before the
     * views are created.
     */
    public void setNavigationBarRightTextSize(float textSize){
        mNavigationBarRightTextSize = textSize;
    }
}

package com.android.bc.deviceconfig;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Chrome client of the share-video page: shows the page's loading progress and lets the page pick
 * a file (the chooser's answer comes back through the activity's result handler).
 */
public class DefaultWebChromeClient extends WebChromeClient implements ShareVideoFragment.ResultHandler {
    protected final Activity mActivity;
    private final ProgressBar mProgressBar;
    private ValueCallback<Uri> mUploadMessage;

    public DefaultWebChromeClient(Activity activity, ProgressBar progressBar) {
        mActivity = activity;
        mProgressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(newProgress);
        mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    /**
     * The chooser call of older web views, which hand back a single file.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        startChooser(acceptType);
    }

    protected void startChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        mActivity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_RESULTCODE);
    }

    @Override
    public void onActivityResultInternal(int resultCode, Intent data) {
        if (mUploadMessage == null) {
            return;
        }
        Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }
}

package com.android.bc.deviceconfig;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The chrome client for web views from Android 5 on, whose file chooser hands back a list of files.
 */
public class WebChromeClientAboveFive extends DefaultWebChromeClient {
    private ValueCallback<Uri[]> mFilePathCallback;

    public WebChromeClientAboveFive(Activity activity, ProgressBar progressBar) {
        super(activity, progressBar);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A chooser still open from before is answered with nothing, as the web view requires.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        startChooser(types != null && types.length > 0 ? types[0] : null);
        return true;
    }

    @Override
    public void onActivityResultInternal(int resultCode, Intent data) {
        if (mFilePathCallback == null) {
            super.onActivityResultInternal(resultCode, data);
            return;
        }
        Uri[] results = FileChooserParams.parseResult(resultCode, data);
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
    }
}

// Stand-in for the jsbridge library (com.github.lzyzsd.jsbridge), which no registry here serves.
package com.github.lzyzsd.jsbridge;

/**
 * Carries the answer of a call between the app and the page.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}

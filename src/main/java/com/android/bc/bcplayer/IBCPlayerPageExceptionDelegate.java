/*
 * Callbacks for taps on a page's password-error, data-traffic and not-initialized prompts, each
 * given the page index.
 */
package com.android.bc.bcplayer;

public interface IBCPlayerPageExceptionDelegate {

    void pagePasswordErrorClick(int index);

    void pageDataTrafficClick(int index);

    void pageNotInitClick(int index);

}

package com.android.bc.global;

/**
 * Told by GlobalApplication when the whole app moves between foreground and background.
 */
public interface IBackgroundListener {
    void onApplicationGotoForegroud();

    void onApplicationGotoBackgroud();
}

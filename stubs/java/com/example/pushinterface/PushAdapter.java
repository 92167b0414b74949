// Stand-in for the push SDK's adapter interface (com.example.pushinterface), which no registry serves.
package com.example.pushinterface;

import android.content.Context;

/**
 * What the app needs from a push SDK: start it, the token the push server sends to, and the name
 * of the push channel the token belongs to.
 */
public interface PushAdapter {
    void initPushSdk(Context context);

    String getToken(Context context);

    String getType();
}

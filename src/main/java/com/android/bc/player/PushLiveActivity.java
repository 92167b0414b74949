/*
 * Has no view of its own. On each launch or new intent it reads the push extras, starts
 * PlayerActivity with them under the player's keys, and then finishes itself. The channel array is
 * passed on as given, and a missing device ID becomes -1.
 */
package com.android.bc.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.bc.BaseActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;

/**
 * Opened from an alarm push: shows the live view of the channels that raised the alarm. The
 * extras are DEVICE_ID and ALARM_CHANNELS_IDS; the live view itself is the player's.
 */
public class PushLiveActivity extends BaseActivity {
    private static final String TAG = "PushLiveActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLive(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openLive(intent);
    }

    private void openLive(Intent pushIntent) {
        Bundle extras = pushIntent == null ? null : pushIntent.getExtras();
        // An intent without extras names no device, so the activity just closes.
        if (extras == null) {
            Log.e(TAG, "(openLive) --- no extras");
            finish();
            return;
        }
        int deviceId = extras.getInt("DEVICE_ID", -1);
        int[] channelIds = extras.getIntArray("ALARM_CHANNELS_IDS");

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID", deviceId);
        if (channelIds != null) {
            intent.putExtra("CHANNELS", channelIds);
        }
        // CLEAR_TOP together with SINGLE_TOP reuses a PlayerActivity that is already at the top of
        // the stack, which gets this as a new intent instead of a second copy being opened.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.player_activity_in, R.anim.main_out);
        // Finishes after starting the player, so going back from the player does not return to
        // this empty screen.
        finish();
    }
}

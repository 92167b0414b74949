/*
 * Hosts one AlbumFragment inside the settings layout's container. onCreate builds the fragment and
 * adds it. Back presses are passed to the fragment. The activity finishes when the fragment calls
 * its close listener.
 */
package com.android.bc;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.android.bc.album.AlbumFragment;
import com.android.bc.component.BCFragment;

public class AlbumActivity extends BaseActivity {
    private static final String TAG = "AlbumActivity";
    AlbumFragment mAlbumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initFragments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        parseIntent();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the fragment and super is not called, so the default back action never
        // runs here.
        this.mAlbumFragment.onBackPressed();
    }

    protected void initFragments() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager == null) {
            return;
        }
        this.mAlbumFragment = new AlbumFragment();
        // This listener is the link from the fragment closing to this activity finishing.
        this.mAlbumFragment.setAlbumCloseListener(new AlbumFragment.AlbumCloseListener() {
            @Override
            public void onAlbumClose() {
                AlbumActivity.this.finish();
            }
        });
        BCFragment.addFragmentToContainer(supportFragmentManager, R.id.settings_container, this.mAlbumFragment);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.getExtras() == null) {
        }
    }
}

/*
 * Shows the folders used for captures and recordings and for downloads, read-only, with both paths
 * taken from GlobalApplication. Views are looked up in onActivityCreated, after onCreateView has
 * inflated the layout. The navigation bar's left button and the system back both leave through
 * onBackPressed.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;

public class StorageFragment extends BCFragment {

    private static final String TAG = "StorageFragment";

    // UI related variables
    protected ImageView mLeftButton;
    private BCNavigationBar mBCNavigationBar;

    private TextView mCaptureRecordPathItem;
    private TextView mDownloadPathItem;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.storage_path_page_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
    }

    public void findViews() {
        mBCNavigationBar = getView().findViewById(R.id.navigation_bar);
        mLeftButton = mBCNavigationBar.getLeftButton();
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mBCNavigationBar.setTitle(R.string.help_config_storage_page_title);
        mCaptureRecordPathItem = getView().findViewById(R.id.capture_record_path_text);
        mCaptureRecordPathItem.setText(GlobalApplication.getInstance().getAppUserCaptureFolder());
        // Clears any click listener so tapping a path does nothing.
        mCaptureRecordPathItem.setOnClickListener(null);
        mDownloadPathItem = getView().findViewById(R.id.download_path_text);
        mDownloadPathItem.setText(GlobalApplication.getInstance().getDownloadFolder());
        mDownloadPathItem.setOnClickListener(null);
        setListener();
    }

    private void setListener() {
        // Routes the left button through onBackPressed so both exits behave the same.
        mLeftButton.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    @Override
    public boolean onBackPressed() {
        // Runs the base class's back handling before leaving; returning true marks back as
        // handled.
        super.onBackPressed();
        backToLastFragment();
        return true;
    }

}

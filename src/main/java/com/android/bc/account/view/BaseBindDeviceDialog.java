/*
 * Shared shell for full-screen device-binding dialogs. onCreate sets up an untitled, transparent,
 * full-screen window with the add_cloud_device_dialog layout. onStart finds the views, wires the
 * two dismiss targets, attaches a new adapter and calls the subclass's refreshUi. Row taps come in
 * through onItemClick and go to doBindDevice with the adapter position, while bindFail and
 * bindLoading rewrite one row's status and error text. mVisible is true only between onStart and
 * onStop, so subclass callbacks can drop late results.
 */
package com.android.bc.account.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.deviceList.BCItemDecor;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public abstract class BaseBindDeviceDialog extends Dialog implements BCRecyclerAdapter.OnItemClickListener {
    protected boolean mVisible;

    /**
     * Failure types passed to bindFail; a subclass may map more of them than this base does.
     */
    protected static final int FAILED_TYPE_BIND_FAILED = 1;
    protected static final int FAILED_TYPE_NEED_UPGRADE = 2;
    protected static final int FAILED_TYPE_ALREADY_BOUND = 3;
    protected static final int FAILED_TYPE_NEED_INITIAL = 4;
    protected static final int FAILED_TYPE_FAILED_BOUND = 5;

    protected static final int FAILED_TYPE_NEED_PASSWORD = 123;

    /**
     * Devices behind the rows; subclasses keep it in the same order as the adapter data, so a row
     * position indexes its device.
     */
    final ArrayList<Device> mDevices = new ArrayList<>();

    protected LoadDataView mLoadDataView;

    protected TextView mTvSeats;

    protected BCRecyclerAdapter mRecyclerAdapter;
    protected DeviceAuthRequest deviceAuthRequest;

    protected RecyclerView mRecyclerView;

    /**
     * Plan seats still free; subclasses set it and count it down as devices are added.
     */
    protected int mSeatsLeft;

    View.OnClickListener mDismissTrigger = v -> dismiss();

    protected BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();

    BaseBindDeviceDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must run before setContentView, because Android rejects feature requests
        // once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_cloud_device_dialog);
        // A transparent background, so only the layout itself draws.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVisible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisible = true;
        mTvSeats = findViewById(R.id.tv_seats);
        View td = findViewById(R.id.v_holder);
        td.setOnClickListener(mDismissTrigger);

        View cancel = findViewById(R.id.im_cancel);
        cancel.setOnClickListener(mDismissTrigger);

        mLoadDataView = findViewById(R.id.load_data_view);
        mLoadDataView.setTextVisible(false);
        mLoadDataView.setRetryListener(v -> refreshUi());

        mRecyclerView = findViewById(R.id.rcy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new BCItemDecor(10, 1));

        mRecyclerAdapter = new BCRecyclerAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        refreshUi();
    }

    @Override
    public void onItemClick(View clickView, int pos) {
        doBindDevice(pos);
    }

    protected abstract void doBindDevice(int pos);

    protected abstract void doUpgrade(int pos);

    /**
     * Status values used here: 0 after a plain bind failure or an unknown type, 3 for upgrade and
     * 1 for already bound. The row is redrawn at once through setItem.
     */
    protected void bindFail(int type, int pos) {
        String error;
        int status;
        switch (type) {
            case FAILED_TYPE_BIND_FAILED:
                error = Utility.getResString(R.string.common_bind_ipc_failed);
                status = 0;
                break;
            case FAILED_TYPE_NEED_UPGRADE:
                error = Utility.getResString(R.string.common_view_upgrade_button);
                status = 3;
                break;
            case FAILED_TYPE_ALREADY_BOUND:
                error = Utility.getResString(R.string.cloud_store_settings_page_bind_by_others);
                status = 1;
                break;
            default:
                status = 0;
                error = "";
                break;
        }

        AddDeviceItem1 addDeviceItem = (AddDeviceItem1) mRecyclerAdapter.getData().get(pos);
        addDeviceItem.setError(error);
        addDeviceItem.setAddStatus(status);

        mRecyclerAdapter.setItem(pos, addDeviceItem);
    }

    /**
     * Status 4 marks the row as in progress until a later failure or success rewrites it.
     */
    protected void bindLoading(int pos) {
        AddDeviceItem1 addDeviceItem = (AddDeviceItem1) mRecyclerAdapter.getData().get(pos);
        addDeviceItem.setAddStatus(4);
        mRecyclerAdapter.setItem(pos, addDeviceItem);
    }

    protected abstract void refreshUi();
}

/*
 * Card view that shows a device's name, its number of bound cameras against the maximum, and
 * storage use as a progress bar and text. getData queues two tasks on a MultiTaskUIHandler, one
 * sending the bind-info request and one sending the HDD config request. Each task's result handler
 * updates the fields and calls refreshBaseCard, which redraws through UIHandler. setDevice must be
 * called before getData. removeCallback cancels pending work. The delegate gets the combined
 * result, and it gets loadFailed when the bind-info task does not succeed.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

public class BaseCard extends LinearLayout {

    interface BaseCardDelegate {
        void onBaseCardLoadDataResult(boolean successFlag);

        void goToBaseSettingFragment();

        void loadFailed();
    }

    private Device mSelDevice;
    private TextView cameraTitleTv;
    private View mDetailContainer;
    private TextView baseNameTv;
    private ProgressBar progressBar;
    private TextView storageTv;

    /**
     * Storage values are sums over every entry in the device's HDD list and are recomputed on each
     * HDD result.
     */
    private long mBaseUsedSpace;
    private long mBaseFreeSpace;
    private long mBaseCapacity;
    private BaseCardDelegate baseCardDelegate;
    private MultiTaskUIHandler mMultiTaskUIHandler;
    /**
     * Stays at -1 until a bind-info result arrives, so a refresh triggered first by the HDD result
     * shows "-1/-1".
     */
    private int hadBindNumber = -1;
    private int totalNumber = -1;

    public BaseCard(Context context) {
        this(context, null);
    }

    public BaseCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.base_card, this);
        findViews();
    }

    private void findViews() {
        cameraTitleTv = findViewById(R.id.camera_title);
        mDetailContainer = findViewById(R.id.camera_detail_container);
        baseNameTv = findViewById(R.id.base_name);
        progressBar = findViewById(R.id.base_card_storage);
        storageTv = findViewById(R.id.storage_Textview);

        findViewById(R.id.base_card_setting_button).setOnClickListener(v -> {
            baseCardDelegate.goToBaseSettingFragment();
        });

        TextView title = findViewById(R.id.storage_title);
        title.setText(getResources().getString(R.string.common_view_storage) + ":");
    }

    public void setDevice(Device device, BaseCardDelegate baseCardDelegate) {
        mSelDevice = device;
        this.baseCardDelegate = baseCardDelegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    private final Runnable measureAndLayout = () -> {
        // Both specs are EXACTLY the current width and height, so the view keeps its size while
        // its children are measured and placed again.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    public void getData() {
        // With no device the card only shows the error tag; no task is created and the delegate is
        // not called.
        if (mSelDevice == null) {
            Utility.showErrorTag();
            return;
        }

        // The details stay hidden until the bind-info result succeeds.
        mDetailContainer.setVisibility(INVISIBLE);

        //1.NasGetBindCamera 获取绑定摄像机列表
        mMultiTaskUIHandler = new MultiTaskUIHandler();
        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, mSelDevice, 8, () -> {
                    // The task lambda reports only whether the request could be sent; the reply
                    // comes back through the result handler below.
                    int error = mSelDevice.remoteGetBaseBindInfo();
                    return !BC_RSP_CODE.isFailedNoCallback(error);
                }, (e, result) -> {
                    // Any result other than SUCCEED, including a cancel, calls loadFailed and
                    // leaves the details hidden.
                    if (MultiTaskUIHandler.TASK_RESULT.SUCCEED != result) {
                        baseCardDelegate.loadFailed();
                        return;
                    }
                    //Update Bind camera number
                    setHadBindNumber(mSelDevice.getBasebindInfo().getBindingList().size());
                    setTotalNumber(mSelDevice.getBaseMaxBindNum());
                    refreshBaseCard();
                    mDetailContainer.setVisibility(View.VISIBLE);
                }
        );
        //2.GetHddConfig 获取Hdd信息
        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mSelDevice, 20, () -> {
                    int error = mSelDevice.remoteGetHddJni();
                    return !BC_RSP_CODE.isFailedNoCallback(error);
                }, (e, result) -> {
                    if (MultiTaskUIHandler.TASK_RESULT.SUCCEED != result) {
                        return;
                    }

                    // Reset before summing so that repeated getData calls do not add on top of
                    // earlier totals.
                    mBaseCapacity = 0;
                    mBaseFreeSpace = 0;
                    for (int i = 0; i < mSelDevice.getHDDList().size(); i++) {
                        mBaseCapacity += mSelDevice.getHDDList().get(i).getHDDCapacity();
                        mBaseFreeSpace += mSelDevice.getHDDList().get(i).getHDDFreeSpace();
                    }

                    // For example, capacity 1000 and free space 250 give 750 used, which
                    // refreshBaseCard draws as 75 percent.
                    mBaseUsedSpace = mBaseCapacity - mBaseFreeSpace;

                    refreshBaseCard();
                    Log.d(getClass().toString(), "mBaseCapacity=" + mBaseCapacity + " mBaseFreeSpace=: " + mBaseFreeSpace);
                }
        );
        // The posted runnable checks that the field still holds this handler, so if removeCallback
        // or a newer getData ran in the meantime, this batch is never started.
        final MultiTaskUIHandler handler = mMultiTaskUIHandler;
        mSelDevice.post(() -> {
            if (mMultiTaskUIHandler != handler) {
                return;
            }
            handler.start(result -> {
                if (baseCardDelegate != null) {
                    baseCardDelegate.onBaseCardLoadDataResult(result);
                }
            });
        });
    }

    public void removeCallback() {
        // Setting the field to null also makes a start that is still queued from getData see a
        // mismatch and skip.
        if (mMultiTaskUIHandler != null) {
            mMultiTaskUIHandler.cancel();
            mMultiTaskUIHandler = null;
        }
    }

    public void refreshBaseCard() {
        UIHandler.post(() -> {
            // A capacity of 0 sets progress to 0 and hides the text, which also avoids dividing by
            // zero.
            if (mBaseCapacity != 0) {
                storageTv.setVisibility(View.VISIBLE);
                // Integer division truncates: 333 used of 1000 gives progress 33.
                int progress = (int) (mBaseUsedSpace * 100 / mBaseCapacity);
                progressBar.setProgress(progress);

            } else {
                progressBar.setProgress(0);
                storageTv.setVisibility(INVISIBLE);
            }

            // Both values are multiplied by 1024 before Utility.convertCapacity formats them.
            String text = Utility.convertCapacity(mBaseUsedSpace * 1024) + "/" + Utility.convertCapacity(mBaseCapacity * 1024);
            storageTv.setText(text);

            baseNameTv.setText(mSelDevice.getDeviceName());

            setCameraNumberTv();
        });
    }

    public void setCameraNumberTv() {
        // Shows bound versus maximum, for example "3/4".
        cameraTitleTv.setText(String.format("%d/%d", hadBindNumber, totalNumber));
    }

    public void setHadBindNumber(int hadBindNumber) {
        this.hadBindNumber = hadBindNumber;
    }

    private void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }
}

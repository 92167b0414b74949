/*
 * Section view for one base device: a title, the list of its bound cameras through
 * BaseCameraListRecyclerAdapter, a loading view, an error tip panel, and two add-device entries,
 * one for when no camera is bound and one for when some are. The host calls setDevice first,
 * onLoading while data loads, refreshContainItem once bind info is available, and setByErrorIndex
 * or showErrorUI on failure, and each call switches which parts are visible. Navigation and retry
 * clicks go to the BaseGuideRefreshDelegate, and row clicks go to the adapter delegate. The
 * adapter is created on the first refreshRecyclerView, so setDelegate and setClickAble need a
 * refresh to have happened first.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.util.Utility;

public class BaseGuideContainItem extends LinearLayout {
    /**
     * Codes accepted by showErrorUI, and NO_ERROR (-1) only hides the error layout.
     */
    public static final int PASSWORD_ERROR = 0;
    public static final int UNINITIALIZED = 1;
    public static final int SD_CARD_NEED_FORMAT = 2;
    public static final int NO_SD_CARD = 3;
    public static final int OTHER_ERROR = 4;
    public static final int NO_ERROR = -1;

    public interface BaseGuideRefreshDelegate {
        void openDeviceAgain();

        void gotoDeviceInitFragment(Device device);

        void gotoHddFragment();

        void gotoLoginFragment();

        void gotoAddDeviceFragment();
    }

    /**
     * False until refreshContainItem completes; while false, refreshRecyclerView builds a new
     * adapter.
     */
    private boolean isHadRefresh = false;
    private View titleView;
    private View errorLayout;
    private TextView title;
    private RecyclerView recyclerView;
    private LoadDataView loadDataView;
    private BaseGuideRefreshDelegate delegate;
    private BaseCameraListRecyclerAdapter baseCameraListRecyclerAdapter;
    private BaseCameraListRecyclerAdapter.BaseCameraListDelegate adapterDelegate;
    private View errorTipLayout;
    private TextView errorTextView;
    private View errorButton;
    private Device mSelDevice;
    private TextView noDeviceBindTV;
    private View addDeviceLayoutWhenNoDevice;
    private View addDeviceLayoutWhenHadDevice;

    /**
     * Re-measures at EXACTLY the current size and lays out at the current bounds, and
     * requestLayout posts it each time.
     */
    private final Runnable measureAndLayout = () -> {

        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());

    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    public BaseGuideContainItem(Context context) {
        this(context, null);
    }

    public BaseGuideContainItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseGuideContainItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.base_guide_contain_ltem, this);
        init(context);
    }

    /**
     * Must run before refreshContainItem and before any click, because those paths read mSelDevice
     * and delegate without null checks.
     */
    public void setDevice(Device mSelDevice, BaseGuideRefreshDelegate baseGuideRefreshDelegate, BaseCameraListRecyclerAdapter.BaseCameraListDelegate baseCameraListRecyclerAdapter) {
        this.mSelDevice = mSelDevice;
        delegate = baseGuideRefreshDelegate;
        adapterDelegate = baseCameraListRecyclerAdapter;
    }

    private void init(Context context) {
        titleView = findViewById(R.id.base_guide_title_container);
        title = findViewById(R.id.base_guide_contain_title);
        loadDataView = findViewById(R.id.base_guide_contain_item_loadview);
        errorLayout = findViewById(R.id.error_Layout);
        errorTipLayout = findViewById(R.id.error_tip_container);
        errorTextView = findViewById(R.id.error_tip_text);
        errorButton = findViewById(R.id.error_tip_button);
        recyclerView = findViewById(R.id.base_carmera_list);
        noDeviceBindTV = findViewById(R.id.bind_camera_btn_tip);
        addDeviceLayoutWhenNoDevice = findViewById(R.id.add_device_layout_when_no_device);
        addDeviceLayoutWhenHadDevice = findViewById(R.id.add_device_layout_when_had_device);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row except the first gets a dp_4 gap above it, which gives spacing only
                // between rows.
                if (parent.getChildLayoutPosition(view) > 0) {
                    outRect.top = (int) getResources().getDimension(R.dimen.dp_4);
                }
            }
        });

        addDeviceLayoutWhenNoDevice.setOnClickListener(v -> {
            delegate.gotoAddDeviceFragment();
        });
        addDeviceLayoutWhenHadDevice.setOnClickListener(v -> {
            delegate.gotoAddDeviceFragment();
        });

        // init runs from the constructor before setDevice, so mSelDevice is still null here and
        // the tip text is filled in by showNoDeviceUI.
        if(null != mSelDevice){
            noDeviceBindTV.setText(String.format(Utility.getResString(R.string.base_home_page_bind_camera_btn_tip), mSelDevice.getName()));
        }
    }

    public BaseCameraListRecyclerAdapter getBaseCameraListRecyclerAdapter() {
        return baseCameraListRecyclerAdapter;
    }

    /**
     * Writes into the adapter directly, so this throws if called before the first
     * refreshRecyclerView has created it.
     */
    public void setDelegate(BaseCameraListRecyclerAdapter.BaseCameraListDelegate delegate) {
        baseCameraListRecyclerAdapter.delegate = delegate;
    }

    public void refreshRecyclerView(BaseBindInfoList baseBindInfoList, BaseCameraListRecyclerAdapter.BaseCameraListDelegate baseCameraListDelegate) {
        // Only the first refresh creates the adapter and attaches a delegate; later calls keep
        // that delegate and only swap the data.
        if (!getIsHadRefresh()) {
            baseCameraListRecyclerAdapter = new BaseCameraListRecyclerAdapter();
            recyclerView.setAdapter(baseCameraListRecyclerAdapter);
            baseCameraListRecyclerAdapter.delegate = baseCameraListDelegate;
        }
        baseCameraListRecyclerAdapter.setBaseBindInfo(baseBindInfoList);
        // Rebinds every row so the new list and the current clickable flag are shown.
        baseCameraListRecyclerAdapter.notifyDataSetChanged();
    }

    public boolean getIsHadRefresh() {
        return isHadRefresh;
    }

    public void setIsHadRefresh(boolean isHadRefresh) {
        this.isHadRefresh = isHadRefresh;
    }

    public LoadDataView getLoadDataView() {
        return loadDataView;
    }

    public void setErrorLayoutVisible(boolean isVisible) {
        errorLayout.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Only a password-error state gets the password error panel; every other state, including
     * unknown values, gets the connection-failed state with a retry.
     */
    public void setByErrorIndex(int errorIndex) {
        BC_DEVICE_STATE_E e = BC_DEVICE_STATE_E.getEnumByValue(errorIndex);
        switch (e) {
            case BC_DEVICE_STATE_PASSWORD_ERROR:
                showErrorUI(PASSWORD_ERROR);
                break;
            default:
                retryLoad();
                break;
        }
    }

    public void retryLoad() {
        loadDataView.setLoadFailedState(R.string.common_connection_failed);
        // Retry asks the host to open the device again; this view does not reload anything itself.
        loadDataView.setRetryListener(view -> delegate.openDeviceAgain());
    }

    /**
     * Dims the title and list to 0.3 alpha when disabled, and rebinds all rows so their click
     * listeners are removed or restored.
     */
    public void setClickAble(boolean clickAble) {
        if (clickAble) {
            title.setAlpha(1);
            recyclerView.setAlpha(1);
            baseCameraListRecyclerAdapter.setClickable(true);
            baseCameraListRecyclerAdapter.notifyDataSetChanged();

        } else {
            title.setAlpha(0.3f);
            recyclerView.setAlpha(0.3f);
            baseCameraListRecyclerAdapter.setClickable(false);
            baseCameraListRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public void refreshContainItem() {
        getLoadDataView().loadSuccess();
        getLoadDataView().setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);

        // The empty check uses the size of the bind info list, while the limit check below uses
        // getBindingSize.
        if (mSelDevice.getBasebindInfo().getBindInfoList().size() == 0) {
            showNoDeviceUI();
        } else {
            showHaveDeviceUI();
        }

        // Reaching the maximum hides the add entry that showHaveDeviceUI may have just shown; for
        // example, a maximum of 4 with 4 bindings hides it.
        if (mSelDevice.getBasebindInfo().getBindingSize() >= mSelDevice.getBaseMaxBindNum()) {
            addDeviceLayoutWhenHadDevice.setVisibility(GONE);
        }

        // Must come before setIsHadRefresh(true) so the first call creates the adapter, and before
        // setClickAble, which needs that adapter.
        refreshRecyclerView(mSelDevice.getBasebindInfo(), adapterDelegate);
        setIsHadRefresh(true);
        setClickAble(true);
        setErrorLayoutVisible(false);
    }

    public void showNoDeviceUI() {
        addDeviceLayoutWhenNoDevice.setVisibility(VISIBLE);
        addDeviceLayoutWhenHadDevice.setVisibility(GONE);

        // Puts the device name into the bind-camera tip string.
        if(null != mSelDevice){
            noDeviceBindTV.setText(String.format(Utility.getResString(R.string.base_home_page_bind_camera_btn_tip), mSelDevice.getName()));
        }
    }

    public void showHaveDeviceUI() {
        addDeviceLayoutWhenNoDevice.setVisibility(GONE);
        addDeviceLayoutWhenHadDevice.setVisibility(VISIBLE);
    }

    /**
     * NO_ERROR makes the error layout INVISIBLE, so it still takes space, and returns without
     * touching other views; any other code hides the title and both add entries before choosing a
     * message.
     */
    public void showErrorUI(int error) {
        if (error == NO_ERROR) {
            errorLayout.setVisibility(INVISIBLE);
            return;
        } else {
            titleView.setVisibility(GONE);
            errorLayout.setVisibility(VISIBLE);
            addDeviceLayoutWhenNoDevice.setVisibility(GONE);
            addDeviceLayoutWhenHadDevice.setVisibility(GONE);
        }
        switch (error) {
            case PASSWORD_ERROR:
                loadDataView.loadSuccess();
                errorTipLayout.setVisibility(VISIBLE);
                errorTextView.setText(R.string.common_password_error);
                errorButton.setVisibility(VISIBLE);

                // Stores the device as the edit device in GlobalAppManager before asking the host
                // to open the login screen.
                errorTipLayout.setOnClickListener(v -> {
                    Log.d(getClass().toString(), "onClick:  to password error fragment");
                    GlobalAppManager.getInstance().setEditDevice(mSelDevice);
                    delegate.gotoLoginFragment();
                });
                break;
            case UNINITIALIZED:
                loadDataView.loadSuccess();
                errorTipLayout.setVisibility(VISIBLE);
                errorTextView.setText(R.string.common_not_init);
                errorButton.setVisibility(VISIBLE);

                errorTipLayout.setOnClickListener(v -> {
                    Log.d(getClass().toString(), "onClick:  to UNINITIALIZED error fragment");
                    // Unlike the other cases, the device is handed to the delegate directly
                    // instead of through GlobalAppManager.
                    delegate.gotoDeviceInitFragment(mSelDevice);
                });
                break;
            case SD_CARD_NEED_FORMAT:
                loadDataView.loadSuccess();
                errorTipLayout.setVisibility(VISIBLE);
                errorTextView.setText(R.string.remote_playback_enter_not_format_sdcard);
                errorButton.setVisibility(VISIBLE);

                errorTipLayout.setOnClickListener(v -> {
                    Log.d(getClass().toString(), "onClick:  to SD_CARD_NEED_FORMAT error fragment");
                    GlobalAppManager.getInstance().setEditDevice(mSelDevice);
                    delegate.gotoHddFragment();
                });
                break;
            // Shows a message with the button hidden, and this case sets no click listener.
            case NO_SD_CARD:
                loadDataView.loadSuccess();
                errorTipLayout.setVisibility(VISIBLE);
                errorTextView.setText(R.string.base_device_list_base_no_storage_tip);
                errorButton.setVisibility(GONE);
                break;
            case OTHER_ERROR:
                // The tip panel is hidden, and the load view's failed state, with an empty
                // message, carries a retry that reopens the device.
                errorTipLayout.setVisibility(GONE);
                loadDataView.setLoadFailedState(R.string.nothing);
                loadDataView.setRetryListener(view -> delegate.openDeviceAgain());
                break;
        }
    }

    public void setRecyclerViewVisibility(boolean isVisibility) {
        recyclerView.setVisibility(isVisibility ? VISIBLE : GONE);
    }

    /**
     * Hides everything except the loading view, then ends with showErrorUI(NO_ERROR) so an earlier
     * error panel does not stay visible.
     */
    public void onLoading() {
        titleView.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        loadDataView.setVisibility(VISIBLE);
        loadDataView.setLoading(R.string.nothing);
        addDeviceLayoutWhenNoDevice.setVisibility(GONE);
        addDeviceLayoutWhenHadDevice.setVisibility(GONE);
        showErrorUI(BaseGuideContainItem.NO_ERROR);
    }
}

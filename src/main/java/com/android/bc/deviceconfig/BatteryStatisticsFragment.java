/*
 * Shows a device's battery header and a 28-day bar chart, behind a remote on/off flag for
 * statistics. The caller's arguments are drawn first through one of the two setData overloads.
 * checkPermitted then reads the flag over HTTP, and a true flag leads to getBatteryInfo. That
 * method asks the current channel for battery data and redraws the header and the graph when the
 * subscribed reply arrives. The permit button and the close popup both call switchPermitToShow,
 * which writes the flag and changes the view mode only on success. The loadingDialog field is
 * shared between the confirmation dialog that opens it and the request callbacks that dismiss it.
 */
package com.android.bc.deviceconfig;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.barGraph.BarGraph;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.GoBatteryView;
import com.android.bc.component.LoadingDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.IrcutData;
import com.android.bc.util.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryStatisticsFragment extends BCFragment
{
    /**
     * View states for setViewMode: a permission prompt, a visible graph, a failure panel with
     * retry, and a loading panel.
     */
    private static final int MODE_NOT_PERMITTED = 0;
    private static final int MODE_PERMITTED = 1;
    private static final int MODE_LOAD_FAIL = 2;
    private static final int MODE_LOADING = 3;

    private ImageView mImChargeMode;
    private View mImCharging;
    private BCNavigationBar mNav;
    private GoBatteryView mImBattery;
    private TextView mTvHeadPercentage;
    private TextView mTvHeadCharging;
    private ImageView mImHead;
    private TextView mTvTitle;
    private TextView mTvContent;
    private BCLoadButton mBtnPermit;
    private BarGraph mGraph;
    private View mImClose;
    private LoadDataView mLoadView;
    private View mRlLowPower;
    /**
     * Only the close-confirmation dialog creates this. When the permit button sends the request,
     * it can still be null, so the request callbacks null-check it before dismissing.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.battery_statistics_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mRlLowPower = view.findViewById(R.id.rl_low_power);
        view.findViewById(R.id.tv_how_extend).setOnClickListener(v -> {
            howToExtendBatteryClicked();
        });
        mLoadView = view.findViewById(R.id.load_view);
        // Retry restarts the whole sequence from the flag read, which shows the loading panel
        // again.
        mLoadView.setRetryListener(v -> {
            checkPermitted();
        });
        mImClose = view.findViewById(R.id.im_close);
        mImClose.setOnClickListener(v -> {
            showPopup();
        });
        mGraph = view.findViewById(R.id.bar_graph);

        mBtnPermit = view.findViewById(R.id.btn_permit);
        // The permit button writes the flag as true; the flag is only written as false through the
        // close popup.
        mBtnPermit.setOnClickListener(v -> switchPermitToShow(true));

        mImCharging = view.findViewById(R.id.im_charging);
        mImChargeMode = view.findViewById(R.id.im_charge_mode);
        mImBattery = view.findViewById(R.id.im_battery);
        mTvHeadPercentage = view.findViewById(R.id.tv_head_go);
        mTvHeadCharging = view.findViewById(R.id.tv_head_go_charging);
        mImHead = view.findViewById(R.id.im_head_go);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);

        mNav = view.findViewById(R.id.nav_go);
        mNav.hideRightButton();
        mNav.setTitle(R.string.common_Battery);
        mNav.setLeftClickListener(v -> backToLastFragment());

        //先显示充电状态
        if (getArguments() != null)
        {
            Bundle bundle = getArguments();
            // Chargeable devices pass charging state, plug type and percentage; others pass only a
            // low-power flag. Missing keys read as false or 0. For example, a chargeable bundle
            // without PERCENTAGE draws 0% while not charging, which is at or below 10, so the
            // low-power layout appears.
            if (bundle.getBoolean("CHARGEABLE"))
            {
                int pluginType = bundle.getInt("PLUGIN_TYPE");
                int percentage = bundle.getInt("PERCENTAGE");
                setData(bundle.getBoolean("IS_CHARGING"), pluginType, percentage);
            }
            else
            {
                setData(bundle.getBoolean("LOW_POWER"));
            }
        }

        // The flag check starts after the header is drawn from the arguments, so the passed-in
        // status is visible while the network request is pending.
        checkPermitted();
    }

    private void howToExtendBatteryClicked()
    {
        goToSubFragment(new ExtendBatteryLifeFragment());
    }

    /**
     * Non-chargeable devices report only low or normal. Low maps to 5% and normal to 100%, not
     * charging and with plug type 0. So low (5 <= 10) shows the low-power layout, and normal shows
     * the regular header.
     */
    private void setData(boolean lowPower)
    {
        setData(false, 0, lowPower?5:100);

        //设置电池低电量还是普通电量的文字
        mTvHeadPercentage.setText(lowPower?R.string.common_low_battery:R.string.common_battery_normal);
    }

    /**
     * Anchors a transparent popup under the close icon. Tapping its content dismisses it and asks
     * for confirmation, and only the OK button shows the loading dialog and writes the flag as
     * false.
     */
    private void showPopup(){
        //造一个假的，让气泡指到上方，并显示提示
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_not_allow,null,false);
        // The focusable flag, together with the non-null background set next, lets a touch outside
        // the popup dismiss it.
        PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.getContentView().setOnClickListener(v -> {
            //隐藏气泡
            popupWindow.dismiss();

            new BCDialogBuilder(getContext())
                    .setTitle(R.string.battery_page_statistics_allow_dialog_title)
                    .setMessage(R.string.battery_page_statistics_close_dialog_message)
                    .setNegativeButton(R.string.common_dialog_cancel_button,null)
                    .setPositiveButton(R.string.common_dialog_ok_button,(dialog, which) -> {
                        //弹一个loading
                        loadingDialog = new LoadingDialog(getContext());
                        // Kept in the field so that switchPermitToShow's request callbacks can
                        // dismiss it whether the request succeeds or fails.
                        loadingDialog.show();
                        //不让显示
                        switchPermitToShow(false);
                    })
                    .show();
        });
        popupWindow.showAsDropDown(getView().findViewById(R.id.im_close),0,0);
    }

    /**
     * Reports an analytics event, then PUTs {"flag": permit} to the same per-device endpoint that
     * checkPermitted reads. On success, true switches to the graph mode and fetches battery data,
     * while false brings back the permission prompt. On rejection the view mode is left unchanged
     * and the server message is toasted.
     */
    private void switchPermitToShow(boolean permit)
    {
        reportEvent("RemoteConfig    ",permit?"remoteBatteryStatisticsTurnOn":"remoteBatteryStatisticsTurnOff");
        new PutJsonRequest(){

            @Override
            protected String getUrl()
            {
                return "https://api.vendor.example/v9.9/devices/"+GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceUid()+"/statistics/flag";
            }

            @Override
            protected BaseRequest.Delegate getDelegate()
            {
                return new BaseRequest.Delegate()
                {
                    @Override
                    public void onConfirm(String jsonString)
                    {
                        if (loadingDialog != null)
                        {
                            loadingDialog.dismiss();
                        }
                        // permit is the enclosing method's parameter, captured by this anonymous
                        // callback, so the reply is handled by the value that was sent.
                        if (permit){
                            setViewMode(MODE_PERMITTED);
                            //联网去拿电池信息
                            getBatteryInfo();
                        }else {
                            setViewMode(MODE_NOT_PERMITTED);
                        }
                    }

                    @Override
                    public void onReject(int code, String message)
                    {
                        if (loadingDialog != null)
                        {
                            loadingDialog.dismiss();
                        }
                        Utility.showToast(message);
                    }
                };
            }

            @Override
            protected String getJson()
            {
                //{"flag":true}
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("flag",permit);
                    return jo.toString();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected Map<String, String> getHeadersMap()
            {
                return null;
            }
        }.sendRequestAsync();
    }

    /**
     * Shows the loading panel, then GETs the flag and expects a body shaped like
     * {"data":{"flag":...}}. False shows the prompt. True chains into getBatteryInfo, and the
     * loading panel stays up until the battery reply switches modes. A rejected request shows the
     * failure panel.
     */
    private void checkPermitted(){
        //开始先读远程开关的状态
        setViewMode(MODE_LOADING);
        new GetRequest(){
            @Override
            protected Map<String, String> getHeadersMap()
            {
                return null;
            }

            @Override
            protected Map<String, String> getParamsMap()
            {
                return null;
            }

            @Override
            protected String getUrl()
            {
                return "https://api.vendor.example/v9.9/devices/"+GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceUid()+"/statistics/flag";
            }

            @Override
            protected BaseRequest.Delegate getDelegate()
            {
                return new BaseRequest.Delegate()
                {
                    @Override
                    public void onConfirm(String jsonString)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // getJSONObject and getBoolean throw JSONException when a key is
                            // missing or has the wrong type. So a malformed body ends in the catch
                            // below with a toast and the failure panel.
                            boolean flag = jsonObject.getJSONObject("data")
                                    .getBoolean("flag");

                            if (!flag)
                            {
                                setViewMode(MODE_NOT_PERMITTED);
                                return;
                            }
                            //联网去拿电池信息
                            getBatteryInfo();

                        }
                        catch (JSONException e)
                        {
                            Utility.showToast(e.getMessage());
                            setViewMode(MODE_LOAD_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReject(int code, String message)
                    {
                        setViewMode(MODE_LOAD_FAIL);
                    }
                };
            }
        }.sendRequestAsync();
    }

    /**
     * Sends the battery request on the current channel and subscribes a handler for that command's
     * reply. A non-OK code, or a reply whose sender is not this channel, shows the failure panel.
     * On success the header is redrawn from the channel's fields and the analysis bean is turned
     * into the chart.
     */
    private void getBatteryInfo(){
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        channel.requestBatteryInfo();
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP,channel, (sender, code, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != code)
            {
                setViewMode(MODE_LOAD_FAIL);
                return;
            }

            // The sender is compared by identity with the channel captured when the request was
            // sent.
            if (sender == channel){
                //成功
                setViewMode(MODE_PERMITTED);
                if (channel.getIsChargeableCamera())
                {
                    setData(channel.mIsCharging, channel.getBatteryPluginType(), channel.getBatteryPercent());
                }
                else
                {
                    setData(channel.isLowPowerNotCharging());
                }

                BatteryAnalysisBean bean = channel.getBatteryAnalysisBean();
                // A null at any level, or an empty day map, shows the no-data state instead of
                // bars.
                if (bean == null || bean.getData() == null || bean.getData().getIrcut() == null || bean.getData().getIrcut().keySet().size() == 0){
                    //显示没有数据的页面
                    mGraph.setNoData();
                }else {

                    // One slot per day of a 28-day window. Day keys go into slot key-1, so keys
                    // must lie between 1 and 28.
                    int[] mCountList = new int[28];
                    for (int i = 0; i < mCountList.length; i++)
                    {
                        mCountList[i] = 0;
                    }
                    //把bean的数据换一下放进去
                    HashMap<Integer, List<IrcutData>> ircut = bean.getData().getIrcut();
                    int maxValue = 0;
                    //累加每天的时长，同时求最大值
                    for (Integer key :
                            ircut.keySet())
                    {
                        List<IrcutData> list = ircut.get(key);
                        int sum = 0;
                        for (IrcutData data :
                                list)
                        {
                            // Durations within a day are summed, then divided by 1000 when stored.
                            // For example, entries of 1500 and 2700 sum to 4200 and are stored as
                            // 4 after integer division.
                            sum += data.getDuration();
                        }
                        // The maximum is kept in raw units and scaled by the same division when
                        // passed to the graph. A largest day of 4200 therefore gives a maximum of
                        // 4, matching that day's bar.
                        maxValue = Math.max(maxValue,sum);
                        mCountList[key-1] = sum/1000;
                    }

                    Calendar calendar = Calendar.getInstance();
                    // Moves the calendar back 27 days, so the 28-day span starting there includes
                    // today.
                    calendar.add(Calendar.DAY_OF_YEAR, -27);

                    mGraph.setData(28, mCountList,maxValue/ 1000,calendar);
                }
            }else {
                setViewMode(MODE_LOAD_FAIL);
            }
        });
    }

    /**
     * The prompt and graph modes set the title and content texts, swap between the permit button
     * and the graph with its close icon, and hide the load view. The failure and loading modes
     * only show the load view in that state and leave the other views as they were. Any other
     * value changes nothing.
     */
    private void setViewMode(int viewMode){
        switch (viewMode)
        {
            case MODE_NOT_PERMITTED:
                mTvContent.setText(R.string.battery_page_statistics_allow_dialog_message);
                mTvTitle.setText(R.string.battery_page_statistics_allow_dialog_question);
                mImClose.setVisibility(View.GONE);
                mLoadView.setVisibility(View.GONE);
                mBtnPermit.setVisibility(View.VISIBLE);
                mGraph.setVisibility(View.GONE);
                break;
            case MODE_PERMITTED:
                mTvTitle.setText(R.string.battery_page_statistics_title);
                mTvContent.setText(R.string.battery_page_statistics_title_des);
                mImClose.setVisibility(View.VISIBLE);
                mLoadView.setVisibility(View.GONE);
                mBtnPermit.setVisibility(View.GONE);
                mGraph.setVisibility(View.VISIBLE);
                break;
            case MODE_LOAD_FAIL:
                mLoadView.setVisibility(View.VISIBLE);
                mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                break;
            case MODE_LOADING:
                mLoadView.setVisibility(View.VISIBLE);
                mLoadView.setLoading(R.string.common_loading_info);
                break;
        }
    }
    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return true;
    }

    /**
     * Draws the header. The low-power layout replaces the percentage and charging texts only when
     * the device is not charging and is at 10% or less. For example, 10% unplugged shows it, but
     * 11%, or any level while charging, does not.
     */
    private void setData(boolean isCharging,int pluginType,int percent){
        if (!isCharging && percent <= 10){
            //低电量了，显示低电量布局。
            mRlLowPower.setVisibility(View.VISIBLE);
            mTvHeadCharging.setVisibility(View.GONE);
            mTvHeadPercentage.setVisibility(View.GONE);
        }else {
            //显示常规布局
            mRlLowPower.setVisibility(View.GONE);
            mTvHeadCharging.setVisibility(View.VISIBLE);
            mTvHeadPercentage.setVisibility(View.VISIBLE);
        }

        // Starts from the common background. Plug type 1 (adapter) or 2 (solar), per the comments
        // below, replaces it while charging; only 2 replaces it when not charging, and any other
        // type keeps this default.
        mImHead.setImageResource(R.drawable.battery_analysis_adapter_common_bg);
        if (isCharging)
        {
            if (pluginType == 1){
                //适配器
                mImHead.setImageResource(R.drawable.battery_analysis_adapter_charge_bg);
            }else if (pluginType == 2){
                //太阳能
                mImHead.setImageResource(R.drawable.battery_analysis_solar_charge_bg);
            }
        } else {
            if (pluginType == 2){
                //太阳能
                mImHead.setImageResource(R.drawable.battery_analysis_solar_common_bg);
            }
        }

        mImCharging.setVisibility((isCharging)? View.VISIBLE:View.INVISIBLE);
        // Plug type 0 hides the mode icon. Type 1 gets the adapter icon, and any other nonzero
        // type gets the solar icon.
        mImChargeMode.setVisibility((pluginType == 0)?View.INVISIBLE:View.VISIBLE);
        if (pluginType != 0){
            mImChargeMode.setImageResource(((pluginType == 1)?R.drawable.battery_analysis_adapter_icon:R.drawable.battery_analysis_solar_icon));
        }

        //电池左边距
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mImBattery.getLayoutParams();
        // The margin reads the visibilities set just above, so this must run after them. If either
        // icon is visible the margin is dp_45; if both are hidden it is dp_37.
        layoutParams.leftMargin = (int) Utility.getResDimention((mImCharging.getVisibility() == View.VISIBLE
                || mImChargeMode.getVisibility() == View.VISIBLE)?R.dimen.dp_45:R.dimen.dp_37);
        mImBattery.setLayoutParams(layoutParams);

        mImBattery.setBatteryPercentage(percent);

        // 如果电量是100%，就不显示正在充电
        String chargeStatusStr = "";
        // The charging text appears only below 100%. For example, 100% while charging shows just
        // "100%" and an empty charging line.
        if (percent != 100 && isCharging)
        {
            chargeStatusStr = Utility.getResString(R.string.battery_for_go_page_charging);
        }
        mTvHeadCharging.setText(chargeStatusStr);
        mTvHeadPercentage.setText(percent + "%");
    }
}

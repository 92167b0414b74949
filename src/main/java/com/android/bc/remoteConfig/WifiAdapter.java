/*
 * Builds the list rows of a Wi-Fi setup page from the temporary device's Wi-Fi info. The rows are
 * a current-network header, the stored SSID, an editable password, a header with a refresh button,
 * one row per scanned network, and a final row for typing in any other network. getCount sets
 * mTotalItemCount, which decides where that final row falls, and each getView call fetches the
 * device again. Picking a scanned network opens a password dialog, and the Other row opens a
 * dialog for both SSID and password. Either dialog's OK writes the values into the Wi-Fi info and
 * refreshes the list; typing in the password row writes each change through at once, and a refresh
 * tap goes to the WifiDelegate.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCClearEditView;
import com.android.bc.component.BaseEditDialogControl;
import com.android.bc.deviceconfig.WifiOtherDialogControl;
import com.android.bc.deviceconfig.WifiPasswordDialogControl;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class WifiAdapter extends RemoteBaseAdapter {

    private final static String TAG = "WifiAdapter";

    /**
     * Number of row view types returned by getViewTypeCount. Every type from getItemViewType must
     * lie from 0 up to this count minus one, which holds for 0, 1 and SSID_ITEM_TYPE.
     */
    public final static int ITEM_VIEW_TYPE = 3;

    /**
     * Fixed positions of the first four rows; scanned networks start at position 4, right after
     * CHOOSE_NETWORK_LAYOUT_POSITION.
     */
    public final static int CURRENT_WIFI_SECTION_POSITION = 0;
    public final static int CURRENT_SSID_POSITION = 1;
    public final static int CURRENT_PASSWORD_POSITION = 2;
    public final static int CHOOSE_NETWORK_LAYOUT_POSITION = 3;
    public final static int SSID_ITEM_TYPE = 2;

    /**
     * Last SSID and password shown or entered; getView reloads them from the Wi-Fi info each time
     * the SSID and password rows are bound.
     */
    private String mSSID = "";
    private String mPassword = "";

    private WifiDelegate mWifiDelegate;
    private WifiPasswordDialogControl mPasswordDialog;
    private WifiOtherDialogControl mOtherDialogControl;
    /**
     * When false, the header at position 0 is hidden.
     */
    private boolean mIsShowFirstSection;

    public WifiAdapter(Context context) {
        super(context);
        mDevice = getTmpDevice();
        findViews();
        setListener();
    }

    private void findViews(){
        mPasswordDialog = new WifiPasswordDialogControl(mContext);
        mOtherDialogControl = new WifiOtherDialogControl(mContext);
        mIsShowFirstSection = true;
    }

    private void setListener() {
        mPasswordDialog.setEditDialogDelegate(new BaseEditDialogControl.EditDialogDelegate() {
            @Override
            public void okClick(View view) {
                // The device is looked up again on each click rather than kept from construction.
                mDevice = getTmpDevice();
                if(null == mDevice){
                    Utility.showErrorTag();
                    return;
                }
                if(null != mDevice.getDeviceRemoteManager().getWifiInfo()){
                    // The dialog's data is the SSID set from the tapped row in getView, and its
                    // first edit field holds the password.
                    mSSID = (String) mPasswordDialog.getData();
                    mPassword = mPasswordDialog.getEditText1().getText().toString();
                    BCWifiInfo mWifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
                    mWifiInfo.setSSid(mSSID);
                    mWifiInfo.setPassword(mPassword);
                    // getView draws the selection mark only on the first scanned row, position 4,
                    // and only when its SSID equals the current one.
                    mWifiInfo.putSelectedSSIDToFirst();
                    notifyDataSetChanged();
                }else{
                    Log.e(TAG, "(okClick) --- null == mDevice.getDeviceRemoteManager().getWifiInfo()");
                }
                mPasswordDialog.hideDialog();
            }

            @Override
            public void cancelClick(View view) {
                mPasswordDialog.hideDialog();
            }

        });

        mOtherDialogControl.setEditDialogDelegate(new BaseEditDialogControl.EditDialogDelegate() {
            @Override
            public void okClick(View view) {
                try{
                    String ssid = mOtherDialogControl.getEditText1().getText().toString();
                    // An empty SSID keeps the dialog open and shows a hint in its description
                    // text; an empty password is accepted.
                    if(TextUtils.isEmpty(ssid)){
                        mOtherDialogControl.getDescriptTextView().setText(R.string.wifi_config_other_dialog_ssid_empty);
                    }else{
                        mDevice = getTmpDevice();
                        if(null == mDevice){
                            Utility.showErrorTag();
                            return;
                        }
                        mSSID = ssid;
                        mPassword = mOtherDialogControl.getEditText2().getText().toString();
                        // Without Wi-Fi info the typed values stay only in mSSID and mPassword,
                        // yet the dialog still closes.
                        if (null != mDevice.getDeviceRemoteManager().getWifiInfo()) {
                            mDevice.getDeviceRemoteManager().getWifiInfo().setSSid(mSSID);
                            mDevice.getDeviceRemoteManager().getWifiInfo().setPassword(mPassword);
                            notifyDataSetChanged();
                        }
                        mOtherDialogControl.hideDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancelClick(View view) {
                mOtherDialogControl.hideDialog();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // 0: section title, 1: plain item, SSID_ITEM_TYPE: scanned network
        int type = SSID_ITEM_TYPE;

        // Positions 0 and 3 are section headers, 1, 2 and the last position are plain rows, and
        // everything between them is a scanned network. For example, with 3 networks getCount
        // gives 8, so positions 4 to 6 are networks and 7 is the Other row.
        if(position == CHOOSE_NETWORK_LAYOUT_POSITION
                || position == CURRENT_WIFI_SECTION_POSITION){
            type = 0;
        }else if(position == CURRENT_SSID_POSITION
                || position == CURRENT_PASSWORD_POSITION
                || position == getManualInputItemPos()){
            type = 1;
        }

        return type;
    }

    /**
     * Depends on mTotalItemCount from the latest getCount; when getCount returned 0, this gives
     * -1, which matches no position.
     */
    private int getManualInputItemPos(){
        return mTotalItemCount - 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The current-Wi-Fi header is not clickable; all other rows fall back to the base adapter.
        if(position == CURRENT_WIFI_SECTION_POSITION){
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View baseItemLayout = null;
        RemoteItemLayout remoteItemLayout;
        RemoteWifiItemLayout wifiItemLayout;
        mDevice = getTmpDevice();
        // getCount returns 0 in this same case; if a bind still happens, an empty placeholder is
        // returned instead of a row.
        if(null == mDevice || null == mDevice.getDeviceRemoteManager().getWifiInfo()) {
            Utility.showErrorTag();
            return new RelativeLayout(mContext);
        }
        final BCWifiInfo mWifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();

        int type = getItemViewType(position);

        switch (type){
            case 1:
                if(null == convertView){
                    remoteItemLayout = new RemoteItemLayout(mContext);
                    convertView = remoteItemLayout;
                }else{
                    remoteItemLayout = (RemoteItemLayout) convertView;
                }

                BCClearEditView clearEditView = (BCClearEditView) remoteItemLayout.getEditText();
                // A recycled row may still carry the PassWordTextWatcher from the password
                // position. Clearing it first stops the row from writing another row's text into
                // the Wi-Fi password, and stops watchers piling up over repeated binds.
                clearEditView.clearTextChangedListeners();

                // Reset colours and the selection background, since a recycled row may come from a
                // differently styled position.
                remoteItemLayout.setDefaultMode();
                remoteItemLayout.getTextView().setTextColor(mContext.getResources().getColor(R.color.black));
                remoteItemLayout.getSelText().setTextColor(mContext.getResources().getColor(R.color.black));
                remoteItemLayout.getSelView().setBackgroundDrawable(null);

                if(position == CURRENT_SSID_POSITION){
                    remoteItemLayout.setClickable(false);
                    // The assignment inside the call keeps mSSID in step with what is displayed.
                    remoteItemLayout.setSysInfoModeWithParams(
                            R.drawable.wifi_ssid_icon,
                            null,
                            mSSID = mWifiInfo.getSSid());
                    remoteItemLayout.setDiverMode(0);
                }else if(position == CURRENT_PASSWORD_POSITION){
                    remoteItemLayout.setClickable(false);
                    remoteItemLayout.setEditModeWithParams(
                            R.drawable.wifi_password,
                            null,
                            mPassword = mWifiInfo.getPassword(),
                            getResourceString(R.string.device_edit_page_please_input_placeholder));
                    requestEditTextFocusInListView(remoteItemLayout);
                    remoteItemLayout.setDiverMode(2);
                    // Password length is capped at 64 characters and the input is masked.
                    remoteItemLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                    remoteItemLayout.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    // The watcher is added after the text is set above, so loading the stored
                    // password writes nothing back; each later keystroke is saved to the Wi-Fi
                    // info.
                    remoteItemLayout.getEditText().addTextChangedListener(new PassWordTextWatcher());
                }else if(position == getManualInputItemPos()){
                    remoteItemLayout.setHasSubModeWithParams(Utility.getResString(R.string.wifi_config_page_network_list_other), null);
                    remoteItemLayout.setDiverMode(2);
                    // Clicking this row opens the dialog for entering an SSID and password by
                    // hand.
                    remoteItemLayout.setOnClickListener(v -> mOtherDialogControl.showDialog());
                }

                break;
            case SSID_ITEM_TYPE:

                if(null == convertView){
                    wifiItemLayout = new RemoteWifiItemLayout(mContext);
                    convertView = wifiItemLayout;
                }else{
                    wifiItemLayout = (RemoteWifiItemLayout) convertView;
                }

                // Position minus 4 is the index into the scanned list; the first network gets
                // divider mode 0 and the rest get mode 1.
                if((position - 4) == 0){
                    wifiItemLayout.setDiverMode(0);
                }else{
                    wifiItemLayout.setDiverMode(1);
                }

                // A row beyond the list, or one with a null entry, is only logged and is returned
                // without network data.
                if(!Utility.isInList(position - 4, mWifiInfo.getUdidList().size())){
                    Log.e(TAG, "(getView) --- wifiInfo.getUdidList() out of index");
                    break;
                }
                if(null == mWifiInfo.getUdidList().get(position - 4)){
                    Log.e(TAG, "(getView) --- wifiInfo.getUdidList().get(wifiPosition) is null");
                    break;
                }
                mWifiInfo.getUdidList().get(position - 4).getSignal();
                int connectSignal = mWifiInfo.getUdidList().get(position - 4).getSignalMode();
                int netIconId = R.drawable.setting_netword_wifiicon_1;
                // Signal modes 0, 1 and 2 map to icons 4, 3 and 2; any other mode keeps icon 1.
                if(connectSignal == 0){
                    netIconId = R.drawable.setting_netword_wifiicon_4;
                }else if(1 == connectSignal){
                    netIconId = R.drawable.setting_netword_wifiicon_3;
                }else if(2 == connectSignal){
                    netIconId = R.drawable.setting_netword_wifiicon_2;
                }
                BCUdid udId = mWifiInfo.getUdidList().get(position - 4);
                final String udid = udId.getUdid();
                String currentSSID = mWifiInfo.getSSid();
                boolean showSelImg = false;
                // Only the first scanned entry can show the selection mark, and only if the
                // current SSID is non-empty and equals its name.
                if((position - 4) == 0
                        && (null != udid && null != currentSSID
                            && !TextUtils.isEmpty(currentSSID))
                        && currentSSID.equals(udid)){
                    showSelImg = true;
                }
                // The hint icon appears for networks that support encryption and do not report
                // that no password is needed.
                boolean showHintImage = udId.isSupportEncrypt()
                        && !udId.isUdidNoNeedPw();
                wifiItemLayout.setParmas(
                        udid,
                        netIconId,
                        showHintImage,
                        showSelImg);

                // Opens the password dialog tagged with this network's SSID. If it is already the
                // current network, the stored password is filled in and the cursor placed at its
                // end.
                wifiItemLayout.setOnClickListener(v -> {
                    {
                        mPasswordDialog.setTipKey(udid);
                        mPasswordDialog.setData(udid);
                        mPasswordDialog.showDialog();
                        if (udid != null && udid.equals(mWifiInfo.getSSid())) {
                            mPasswordDialog.getEditText1().setText(mWifiInfo.getPassword());
                            if (mPasswordDialog.getEditText1().getText() != null) {
                                mPasswordDialog.getEditText1().setSelection(mPasswordDialog.getEditText1()
                                        .getText().length());
                            }
                        }
                    }
                });

                break;
            case 0:
                WifiRefreshTitleHolder holder;
                // Header views keep their holder in the view's tag, so the tag lookup below works
                // for both new and recycled views.
                if(convertView == null){
                    holder = new WifiRefreshTitleHolder();
                    baseItemLayout = mLayoutInflater.inflate(
                            R.layout.wifi_fragment_refresh_item, null);
                    holder.titleText = baseItemLayout.findViewById(R.id.title_text);
                    holder.refreshButton = baseItemLayout.findViewById(R.id.refresh_button);
                    holder.itemLayout = baseItemLayout.findViewById(R.id.refresh_item_layout);

                    baseItemLayout.setTag(holder);

                    convertView = baseItemLayout;
                }

                holder = (WifiRefreshTitleHolder) convertView.getTag();

                // Position 0 is the current-Wi-Fi header, shown without a refresh button and
                // hidden entirely when mIsShowFirstSection is false. The other header, position 3,
                // is the network list title, whose refresh button calls the delegate.
                if(position == 0){
                    if(mIsShowFirstSection){
                        holder.itemLayout.setVisibility(View.VISIBLE);
                        holder.titleText.setText(R.string.wifi_config_page_wifi_current_section_title);
                        holder.refreshButton.setVisibility(View.GONE);
                    }else{
                        holder.itemLayout.setVisibility(View.GONE);
                    }
                }else{
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.titleText.setText(R.string.wifi_config_page_network_list_title);
                    holder.refreshButton.setVisibility(View.VISIBLE);
                    holder.refreshButton.setOnClickListener(v -> {
                        // A refresh tap with no delegate set only shows the error tag.
                        if(null == mWifiDelegate){
                            Utility.showErrorTag();
                            return;
                        }
                        mWifiDelegate.refreshClick();
                    });
                }

                break;
            default:
                Log.e(TAG, "(getView) --- ITEM_TYPE is illegal");
        }

        return convertView;
    }

    @Override
    public int getCount() {
        int count;
        // Resetting mTotalItemCount here keeps getManualInputItemPos, which reads it, in step with
        // the latest count.
        mTotalItemCount = 0;
        Device device = getTmpDevice();
        if(null == device
                || null == device.getDeviceRemoteManager().getWifiInfo()) {
            return mTotalItemCount;
        }
        final BCWifiInfo mWifiInfo = device.getDeviceRemoteManager().getWifiInfo();
        int listSize;
        // Uses the smaller of the reported list size and the actual list length, so no row indexes
        // past the list; for example, a reported 10 with 6 entries gives 6.
        if(mWifiInfo.getListSize() < (mWifiInfo.getUdidList().size())){
            listSize = mWifiInfo.getListSize();
        }else{
            listSize = mWifiInfo.getUdidList().size();
        }
        count = listSize;
        // Adds the five fixed rows: two headers, SSID, password and Other. With 6 networks the
        // count is 11 and the Other row sits at position 10.
        count += 5;
        mTotalItemCount = count;
        return mTotalItemCount;
    }

    public void setWifiDelegate(WifiDelegate wifiDelegate) {
        mWifiDelegate = wifiDelegate;
    }

    class WifiRefreshTitleHolder{
        TextView titleText;
        ImageView refreshButton;
        RelativeLayout itemLayout;
    }

    class AddButtonHold {
        public LinearLayout addButtonLayout;
        public Button addButton;

        @Override
        public String toString() {
            return "AddButtonHold";
        }
    }

    public interface WifiDelegate {
        void refreshClick();
    }

    /**
     * Writes every change of the password field straight into the device's Wi-Fi info, fetching
     * the device again on each change.
     */
    public class PassWordTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mDevice = getTmpDevice();
            mDevice.getDeviceRemoteManager().getWifiInfo().setPassword(s.toString());
        }
    }

    public boolean isShowFirstSection() {
        return mIsShowFirstSection;
    }

    /**
     * Takes effect on the next bind of position 0, so the caller must refresh the list to see the
     * change.
     */
    public void setIsShowFirstSection(boolean isShowFirstSection) {
        mIsShowFirstSection = isShowFirstSection;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE;
    }
}

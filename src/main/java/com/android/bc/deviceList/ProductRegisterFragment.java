/*
 * Collects warranty registration details (an email, a country, and one or more orders, each with a
 * platform and selected products) and posts them as one JSON body, with an optional separate
 * subscription request. onViewCreated builds the views and seeds the first order entry from a
 * product-selection callback. It also fills the country list, first from a bundled raw file and
 * then from a network copy, both parsed by setCountry. The registers list is the shared state: the
 * recycler adapter shows it, fetchItemsAfterAdd and the row callbacks change it, and validation,
 * the request body and the exit analytics read it. Submission records a preference value,
 * validates, then posts; on success it appends the registered uids to a stored list and finishes
 * the activity.
 */
package com.android.bc.deviceList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.WarrantiesRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.WebViewActivity;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.azlist.AZItemEntity;
import com.android.bc.azlist.ChooseCountryFragment;
import com.android.bc.azlist.LettersComparator;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.LoadingDialog;
import com.android.bc.deviceList.bean.RegisterBean;
import com.android.bc.deviceList.viewholder.RegisterHolder;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductRegisterFragment extends BCFragment implements View.OnClickListener {
    /**
     * Shared by every instance and read only by reportSuccess: 0 reports the sider entry, 1 the
     * old-user tip, and any other value the new-user tip.
     */
    public static int enterWay;

    private DeviceListRecyclerAdapter mRecyclerAdapter;
    private RecyclerView recycler;
    private TextView tvWar;
    private EditText mEditEmail;
    private View mCheckSubscripView;
    private View mDividerEmail;
    private TextView mTvLackEmail;
    private View mTitleView;
    private NestedScrollView mScrollView;
    /**
     * Becomes true only when the success dialog's button is pressed; onDestroy then skips all of
     * its exit analytics.
     */
    private boolean mRegSuccess;
    /**
     * True between onFragmentInVisible and onFragmentVisible; while it is set, product-selection
     * results are ignored.
     */
    private boolean mIsInvisible;

    /**
     * One entry per order row, numbered from 1 in list order; reLoadItems restores the numbering
     * after removals. Index 0 is the entry that the initial product selection can fill.
     */
    private ArrayList<RegisterBean> registers = new ArrayList<>();

    /**
     * Stays empty until a bundled or downloaded country matches the user's locale country, or
     * until the user picks one. It is sent as the user's "country" field.
     */
    private String mCountryCode = "";
    private List<AZItemEntity<String>> countryList = new ArrayList<>();

    /**
     * Uids of every product in the last request body; submit clears it, getJson fills it, and a
     * successful response appends it to the stored registered-device list.
     */
    private ArrayList<String> mRegistedUis = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_regiseter_fragment, container, false);

    }

    @Override
    public boolean onBackPressed() {
        // Writes the same value as the Cancel button of the network-error dialog; submit writes
        // the device count under this key instead.
        Utility.setShareFileData(getContext(),
                "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW",
                Integer.MAX_VALUE);
        getActivity().finish();
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored list only grows when a registration succeeds, so an absent or empty list
        // means none has succeeded in this app.
        List list = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_REGISTERED_DEVICE");
        if (list == null || list.size() == 0) {

            reportEvent("Warranty", "enterWarrantyPageNeverRegister");
        }
        mTitleView = view.findViewById(R.id.fr_title);
        view.findViewById(R.id.im_back1).setOnClickListener(this);
        mScrollView = view.findViewById(R.id.scroll_view);
        // The scroll offset is converted from pixels to dip, so the compact title appears only
        // once the page has scrolled past 250 dip and hides again above that.
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            float titleHeight = Utility.px2dip(scrollY);
            mTitleView.setVisibility(titleHeight > 250 ? View.VISIBLE : View.GONE);
        });

        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // fetchItemsAfterAdd creates the first order entry, so the list starts with one row and no
        // delete button.
        mRecyclerAdapter = new DeviceListRecyclerAdapter(fetchItemsAfterAdd());
        recycler.setAdapter(mRecyclerAdapter);

        // Defaults to true when never stored, and the "already registered" link stays hidden while
        // it is true.
        boolean isNewUser = Utility.getShareFileData(getContext(), "SHARE_IS_SHOW_PRODUCT_REGISTRATION", true);
        TextView tvRegistered = view.findViewById(R.id.tv_registered);

        tvRegistered.setVisibility(isNewUser ? View.GONE : View.VISIBLE);
        Paint paint = tvRegistered.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
        tvRegistered.setOnClickListener(this);

        tvWar = view.findViewById(R.id.tv_war);
        setWarrantyUrl();

        view.findViewById(R.id.tv_add_more_order).setOnClickListener(this);
        mEditEmail = view.findViewById(R.id.ed_order_email);
        // Validates the email when the field loses focus. An empty value shows the blank-mailbox
        // message, a malformed one shows the format hint, and a valid one restores the neutral
        // divider color and hides the message. The divider and message views are looked up further
        // down, before any focus change can fire this.
        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String email = mEditEmail.getText().toString().trim();

                    if (TextUtils.isEmpty(email)) {
                        mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
                        mTvLackEmail.setVisibility(View.VISIBLE);
                        String message = Utility.getResString(R.string.warranty_page_required_item_tip);
                        String mailbox = Utility.getResString(R.string.common_mailbox_mailbox_description);
                        message = String.format(message, mailbox);
                        mTvLackEmail.setText(R.string.common_mailbox_can_not_be_blank);
                        return;
                    }
                    if (!Utility.isEmailAddress(email)) {
                        mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
                        mTvLackEmail.setVisibility(View.VISIBLE);

                        mTvLackEmail.setText(R.string.warranty_page_email_hint);

                        return;
                    } else {
                        mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                        mTvLackEmail.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Prefills the field with the account email when it has one, so the user can submit
        // without typing.
        AccountBean.Email e = AccountManager.getInstance().getEmail();
        if (e != null && !TextUtils.isEmpty(e.getAddress())) {
            mEditEmail.setText(e.getAddress());
        }

        mCheckSubscripView = view.findViewById(R.id.im_sub);

        // Preselected unless the locale country or the SIM country is in ofLimtCountry's list.
        mCheckSubscripView.setSelected(!ofLimtCountry());
        mCheckSubscripView.setOnClickListener(this);
        TextView tvAgree = view.findViewById(R.id.tv_agree);
        setUpTerms(tvAgree);

        view.findViewById(R.id.rl_select_country).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        mDividerEmail = view.findViewById(R.id.v_divider_email);
        mTvLackEmail = view.findViewById(R.id.tv_lack_email);

        // Sends the request asynchronously; its result reaches setCountry only through the
        // delegate.
        initCountryData();
        // The bundled country file is parsed at once. The network copy is parsed later by the same
        // method, which replaces the contents of countryList.
        String countryStr = readLocalCountry(getContext());
        setCountry(countryStr);

        // Starts product selection, whose callback may fill the first order entry created above.
        initDefaultRegisters();

        TextView tvFx = view.findViewById(R.id.tv_fx);
        // Shows the tv_fx notice as soon as any device's hardware features report reproduced == 1,
        // and stops checking further devices.
        for (Device d : GlobalAppManager.getInstance().getDeviceList()) {
            if (d != null && d.getProfileDeviceInfo() != null && d.getProfileDeviceInfo().hwFeatures != null) {
                if (1 == d.getProfileDeviceInfo().hwFeatures.reproduced) {
                    tvFx.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on every destroy, including after a successful registration.
        WarrantiesRequest.clearCache();

        // A completed registration is not an abandoned page, so none of the exit events are sent.
        if (mRegSuccess) {
            return;
        }

        reportEvent("Warranty", "exitPage");
        if (Utility.isEmailAddress(mEditEmail.getText().toString().trim())) {
            reportEvent("Warranty", "emailFilledWhenExit");
        }

        boolean hasPtf = false;
        boolean hasDevice = false;
        boolean hasOrder = false;

        // Each flag becomes true if at least one entry has the item, so each event is sent at most
        // once however many rows qualify.
        for (int i = 0; i < registers.size(); i++) {
            RegisterBean bean = registers.get(i);

            if (!TextUtils.isEmpty(bean.platform)) {
                hasPtf = true;
            }

            if (bean.productList != null && bean.productList.size() > 0) {
                hasDevice = true;
            }
            if (!TextUtils.isEmpty(bean.orderEdt.getText())) {
                hasOrder = true;
            }
        }
        if (hasPtf) {
            reportEvent("Warranty", "platformSelectedWhenExit");
        }
        if (hasDevice) {
            reportEvent("Warranty", "deviceSelectedWhenExit");
        }
        if (hasOrder) {
            reportEvent("Warranty", "orderNoFilledWhenExit");
        }

    }


    private void initDefaultRegisters() {
        // The selection callback fills only the first entry, and only when that entry has no
        // products yet, so products the user picked are never overwritten. Empty or null
        // selections, and results that arrive while this fragment is invisible, change nothing.
        SelectProductFragment selectProductFragment = new SelectProductFragment();
        selectProductFragment.setCallback(new SelectProductFragment.Callback() {
            @Override
            public void onQuit(ArrayList<SelectProductFragment.ProductInfoBean> selectMap,
                               boolean submit) {
                if (!mIsInvisible && !(selectMap == null || selectMap.size() == 0)) {
                    RegisterBean bean = registers.get(0);

                    if (bean.productList == null || bean.productList.size() == 0) {
                        bean.productList = selectMap;
                    }
                    mRecyclerAdapter.loadData(registers);
                }
            }
        });

        selectProductFragment.setData();
    }

    private void initCountryData() {
        new GetRequest() {
            @Override
            protected String getUrl() {
                return String.format("%s/wp-content/assets/json/countries.json", "");
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onReject(int responseCode, String content) {
                    }

                    @Override
                    public void onConfirm(String jsonContent) {
                        setCountry(jsonContent);
                    }
                };
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }
        }.sendRequestAsync();
    }

    /**
     * Parses a JSON array of objects with "name" and "code", then clears and rebuilds countryList,
     * giving each item the upper-cased first letter of its name as its sort letter. When a code
     * matches the user's country ignoring case, that name is shown and the code is stored as it
     * appears in the JSON. For example, a user country of "us" and an entry code "US" store "US".
     * A string that is not a JSON array throws before the clear, so the previous list survives.
     */
    private void setCountry(String jsonContent) {
        if (isDetached()) {
            return;
        }
        try {
            JSONArray arr = new JSONArray(jsonContent);
            countryList.clear();
            boolean hasSelectedDefaultCountry = false;

            String localizationCountryCode = Utility.getUserCountry();
            String defaultName = "";

            for (int i = 0; i < arr.length(); i++) {
                JSONObject jItem = arr.getJSONObject(i);
                AZItemEntity<String> bean = new AZItemEntity<>();
                String name = jItem.getString("name");
                bean.setValue(name);
                String code = jItem.getString("code");

                bean.setCode(code);

                // If several entries match, the last one wins, because every match overwrites
                // defaultName.
                if (code.equalsIgnoreCase(localizationCountryCode)) {
                    hasSelectedDefaultCountry = true;
                    defaultName = name;
                    localizationCountryCode = code;
                }
                bean.setSortLetters(name.substring(0, 1).toUpperCase());
                countryList.add(bean);
            }

            if (hasSelectedDefaultCountry && !TextUtils.isEmpty(defaultName)) {
                // Without a view there is no label to update, so the method returns before
                // sorting.
                if (getView() == null) {
                    return;
                }
                TextView tvSelectCountry = getView().findViewById(R.id.tv_select_country);
                tvSelectCountry.setText(defaultName);
                mCountryCode = localizationCountryCode;
            }
            // Sorts by sort letter so the country picker can group items alphabetically.
            Collections.sort(countryList, new LettersComparator());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes the trailing warranty text of the formatted string clickable. The range assumes the
     * template ends with the inserted text followed by one more character. For example, a
     * 30-character result with a 10-character inserted text spans indexes 19 to 29.
     */
    private void setWarrantyUrl() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String warranty = Utility.getResString(R.string.warranty_page_device_warranty_detail_entry);
        String tem = Utility.getResString(R.string.warranty_page_warranty_detail_entry);
        String format = String.format(tem, warranty);
        int start = format.length() - warranty.length() - 1;
        int end = format.length() - 1;
        ssb.append(format);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                Intent i = new Intent(getActivity(), WebViewActivity.class);

                if (!AppClient.getIsReolinkCNClient()) {
                    // The URL extra is added only for clients other than the CN client.
                    i.putExtra("WebViewActivity_URL_KEY", "");
                }

                i.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.warranty_page_device_warranty_detail_entry));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so neither the link color nor the span's own underline is
                // applied; the UnderlineSpan on the same range draws the underline.
                ds.setUnderlineText(false);
            }

        };
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvWar.setText(ssb);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        tvWar.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Appends an entry numbered one past the current size and then shows delete buttons on all
     * entries only when there are two or more. It returns the same list instance the adapter
     * already holds. The notifier removes index number - 1, so numbers must stay consecutive from
     * 1, which reLoadItems maintains after each removal.
     */
    private List fetchItemsAfterAdd() {
        RegisterBean mode = new RegisterBean(registers.size() + 1, new RegisterHolder.InvalidNotifier() {
            @Override
            public void notifyInvalid(int number) {
                registers.remove(number - 1);
                reLoadItems(false);
            }

            @Override
            public void notifyDeviceInvalid() {
                reLoadItems(false);
            }
        }, registers);
        mode.fragment = this;
        registers.add(mode);

        for (int i = 0; i < registers.size(); i++) {
            registers.get(i).setShowDelete(registers.size() > 1);
        }
        return registers;
    }

    @Override
    protected void onFragmentInVisible() {
        // Hides the keyboard when the page is covered, for example by the country or product
        // picker.
        mIsInvisible = true;
        hideSoftInput();
        super.onFragmentInVisible();
    }

    @Override
    protected void onFragmentVisible() {
        mIsInvisible = false;
        super.onFragmentVisible();
    }

    /**
     * Renumbers every entry from 1, recomputes delete visibility, and passes afterSubmit to each
     * entry. It is true only when called from failed validation, before the adapter reloads the
     * list.
     */
    private void reLoadItems(boolean afterSubmit) {
        for (int i = 0; i < registers.size(); i++) {
            registers.get(i).setNumber(i + 1);
            registers.get(i).setShowDelete(registers.size() > 1);
            registers.get(i).setAfterSubmit(afterSubmit);
        }
        mRecyclerAdapter.loadData(registers);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_more_order) {
            reportEvent("Warranty", "clickAddMoreOrder");
            // Adds a new row and reloads the same list so the adapter shows it.
            mRecyclerAdapter.loadData(fetchItemsAfterAdd());
        } else if (v.getId() == R.id.tv_registered) {
            reportEvent("Warranty", "openAlreadyRegisterTip");

            new BCDialogBuilder(getContext()).
                    setMessageWithLeftAlign(Utility.getResString(R.string.warranty_page_tip_for_registered_user))
                    .setPositiveButton(R.string.common_i_got_it_button, null).show();
        } else if (v == mCheckSubscripView) {
            // Compared by reference, since this view is kept in a field; toggling decides whether
            // submit also sends a subscription.
            mCheckSubscripView.setSelected(!mCheckSubscripView.isSelected());
        } else if (v.getId() == R.id.rl_select_country) {
            ChooseCountryFragment chooseCountryFragment = new ChooseCountryFragment();
            // The picked name replaces the label and the code replaces mCountryCode, which the
            // request body reads when submit builds it.
            chooseCountryFragment.setCallback(new ChooseCountryFragment.Callback() {
                @Override
                public void countrySelected(String country, String countryCode) {
                    TextView tvSelectCountry = getView().findViewById(R.id.tv_select_country);

                    tvSelectCountry.setText(country);
                    mCountryCode = countryCode;
                }
            });
            // Hands the picker the current list and code, which may still be the bundled set if
            // the network copy has not arrived.
            chooseCountryFragment.setSortList(countryList, mCountryCode);
            goToSubFragment(chooseCountryFragment);
        } else if (v.getId() == R.id.btn_submit) {
            reportEvent("Warranty", "clickRegister");
            submit();
        } else if (v.getId() == R.id.im_back1) {
            onBackPressed();
        }
    }

    /**
     * Posts the email with a fixed subject to the subscriptions endpoint. The delegate is null, so
     * the response is never handled and does not affect the warranty request. A staff cookie
     * header is added only when the base URL contains "sandbox" or "develop".
     */
    private void doSubscript() {
        new PostJsonRequest() {
            @Override
            protected String getUrl() {
                return URL_WP + "/subscriptions/";
            }

            @Override
            protected String getJson() {
                JSONObject j = new JSONObject();
                try {
                    j.put("email", mEditEmail.getText().toString().trim());
                    j.put("subject", "Subscribe-for-business");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return j.toString();
            }

            @Override
            protected Map<String, String> getHeadersMap() {

                ArrayMap<String, String> headerMap = new ArrayMap<>();
                if (URL_WP.contains("sandbox") || URL_WP.contains("develop")) {
                    headerMap.put("Cookie", "reolink_internal_staff=yes");
                }
                return headerMap;
            }

            @Override
            protected Delegate getDelegate() {
                return null;
            }
        }.sendRequestAsync();
    }

    /**
     * Order of steps: send the subscribe event, clear collected uids, record the device count,
     * validate, show loading, optionally subscribe, then post the warranty body. Validation
     * failures return before any network call, but after the preference write.
     */
    private void submit() {
        if (mCheckSubscripView.isSelected()) {
            reportEvent("Warranty", "subscribeWhenRegisterProduct");
        }
        // getJson appends to this list while building the body, so clearing it here keeps a retry
        // from adding the same uids twice.
        mRegistedUis.clear();
        Utility.setShareFileData(getContext(),
                "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW",
                GlobalAppManager.getInstance().getDevicesCount());

        if (!checkBeforeSubmit()) {
            return;
        }

        // Dismissed in both delegate callbacks, so it stays up until the warranty post answers.
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), true);
        loadingDialog.show();

        if (mCheckSubscripView.isSelected()) {
            doSubscript();
        }

        new PostJsonRequest() {
            @Override
            protected String getUrl() {
                return URL_WP + "/products/warranties";
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onReject(int responseCode, String content) {
                        loadingDialog.dismiss();
                        // Retry reruns submit from the start, repeating validation and the
                        // subscription request. Cancel records the same preference value as
                        // leaving with back.
                        new BCDialogBuilder(getContext())
                                .setTitle(R.string.warranty_page_network_error)
                                .setPositiveButton(R.string.common_dialog_retry_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                submit();
                                            }
                                        }).setNegativeButton(R.string.common_dialog_cancel_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Utility.setShareFileData(getContext(),
                                                "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW",
                                                Integer.MAX_VALUE);
                                        dialog.dismiss();
                                    }
                                }, true).show();
                    }

                    @Override
                    public void onConfirm(String content) {
                        // Read only to choose between the new-user and old-user success events; it
                        // is not changed here.
                        boolean prevNewUserTipState =
                                Utility.getShareFileData(getContext(),
                                        "SHARE_IS_SHOW_PRODUCT_REGISTRATION",
                                        true);

                        reportEvent("Warranty", prevNewUserTipState
                                ? "newUserWarrantyRegisterSuccess"
                                : "oldUserWarrantyRegisterSuccess");

                        loadingDialog.dismiss();
                        // Resets the stored warranty request time to 0 after a successful
                        // registration.
                        Utility.setShareFileData(getContext(),
                                "WARRANTY_REQUEST_TIME", 0);

                        // Checked before appending, so a first success is detected from the list
                        // as it was before this registration.
                        List<String> list = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_REGISTERED_DEVICE");
                        if (list == null || list.size() == 0) {
                            reportEvent("Warranty", "registerSuccessFirstTime");
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // Appends without removing duplicates, so registering a uid again adds it
                        // a second time.
                        list.addAll(mRegistedUis);
                        Utility.setShareFileData(getContext(),
                                "SHARE_FILE_KEY_REGISTERED_DEVICE", list);

                        new BCDialogBuilder(getContext()).setTitle(R.string.warranty_page_register_success).setPositiveButton(R.string.common_i_got_it_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Set before finishing so the onDestroy that follows skips the
                                // exit events.
                                mRegSuccess = true;
                                reportSuccess();
                                getActivity().finish();
                            }
                        }).show();

                    }
                };
            }

            @Override
            protected String getJson() {
                // Builds {user:{name:{last:""},email,country},
                // orders:[{no,date:"",from,items:[{id?,product,uid}]}], platform:"Android"} with
                // one order per entry in list order.
                try {
                    JSONObject base = new JSONObject();
                    JSONObject user = new JSONObject();
                    JSONObject name = new JSONObject();
                    name.put("last", "");

                    user.put("name", name);
                    user.put("email", mEditEmail.getText().toString().trim());
                    user.put("country", mCountryCode);
                    base.put("user", user);

                    JSONArray orders = new JSONArray();
                    for (int i = 0; i < registers.size(); i++) {
                        JSONObject orderBase = new JSONObject();
                        RegisterBean bean = registers.get(i);
                        // All spaces are removed from the order number, so "12 34" is sent as
                        // "1234".
                        String s = bean.orderEdt.getText().toString().replace(" ", "");
                        orderBase.put("no", s);
                        orderBase.put("date", "");
                        String ptf = bean.platform;
                        // Platform "others" (any case) sends the user's free-text platform
                        // instead.
                        if ("others".equalsIgnoreCase(ptf)) {
                            ptf = bean.platformEdt.getText().toString();
                        }
                        orderBase.put("from", ptf);

                        JSONArray items = new JSONArray();
                        // checkBeforeSubmit has already rejected entries whose product list is
                        // null or empty.
                        for (int j = 0; j < bean.productList.size(); j++) {
                            SelectProductFragment.ProductInfoBean info = bean.productList.get(j);
                            JSONObject item = new JSONObject();
                            if (!TextUtils.isEmpty(info.id)) {
                                // The id is sent as a JSON number, and only when it is non-empty.
                                item.put("id", Integer.valueOf(info.id));
                            }
                            item.put("product", info.model);
                            item.put("uid", info.uid);
                            mRegistedUis.add(info.uid);
                            items.put(item);
                        }
                        orderBase.put("items", items);
                        orders.put(orderBase);
                    }
                    base.put("orders", orders);
                    base.put("platform", "Android");

                    return base.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                ArrayMap<String, String> headerMap = new ArrayMap<>();
                if (URL_WP.contains("sandbox") || URL_WP.contains("develop")) {
                    headerMap.put("Cookie", "reolink_internal_staff=yes");
                }
                return headerMap;
            }
        }.sendRequestAsync();
    }

    /**
     * Sends one event for the entry route, then one more if any entry has a platform, stopping at
     * the first such entry.
     */
    private void reportSuccess() {
        switch (enterWay) {
            case 0:
                reportEvent("Warranty", "registerSuccessViaSider");
                break;
            case 1:
                reportEvent("Warranty", "registerSuccessViaOldUserTip");
                break;
            default:
                reportEvent("Warranty", "registerSuccessViaNewUserTip");
                break;
        }
        for (int i = 0; i < registers.size(); i++) {
            if (!TextUtils.isEmpty(registers.get(i).platform)) {
                reportEvent("Warranty", "selectPlatformWhenRegisterSuccess");
                break;
            }
        }
    }

    /**
     * Checks the email first: empty shows the formatted required-item message, and a non-empty
     * value is checked for format. Entries are then checked in order. A platform is required
     * unless the app marks it optional, "others" also needs free text, and every entry needs at
     * least one product. The loop stops at the first invalid entry. An email error does not stop
     * the entry checks, and any failure reloads rows with afterSubmit true.
     */
    private boolean checkBeforeSubmit() {
        String error;
        boolean result = true;
        String email = mEditEmail.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            result = false;
            mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
            mTvLackEmail.setVisibility(View.VISIBLE);
            error = Utility.getResString(R.string.warranty_page_required_item_tip);
            String mailbox = Utility.getResString(R.string.common_mailbox_mailbox_description);
            error = String.format(error, mailbox);
            mTvLackEmail.setText(error);
        }
        if (result) {

            if (!Utility.isEmailAddress(email)) {
                result = false;
                mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
                mTvLackEmail.setVisibility(View.VISIBLE);

                mTvLackEmail.setText(R.string.warranty_page_email_hint);

            } else {
                mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                mTvLackEmail.setVisibility(View.GONE);
            }
        }


        for (int i = 0; i < registers.size(); i++) {
            RegisterBean bean = registers.get(i);

            if (!GlobalApplication.getInstance().isPlatformOptional()) {
                String ptf = bean.platform;
                if (!GlobalApplication.getInstance().isPlatformOptional()) {
                    if (TextUtils.isEmpty(ptf) || ("others".equals(ptf) && TextUtils.isEmpty(bean.platformEdt.getText()))) {

                        result = false;
                        break;
                    }
                }
            }
            if (bean.productList == null || bean.productList.size() == 0) {
                result = false;

                break;
            }
        }

        if (!result) {
            reLoadItems(true);
        }
        return result;
    }

    // Countries where the subscription checkbox is not preselected
    private static boolean ofLimtCountry() {
        String[] limtCountryArray = new String[]{
                "AL", "VA", "NO", "IE", "FI", "PT", "EE", "GG", "SE", "AD", "NL", "CH", "AT", "CZ", "RS", "ME",
                "BY", "HR", "SM", "BG", "LV", "SK", "BE", "LT", "SI", "IS", "LI", "UA", "BA", "LU", "ES", "PL",
                "RO", "GR", "DK", "MT", "HU", "DE", "MK", "IT", "RU", "IM", "GB", "FR", "MD", "JE", "FO", "MC",
                "GI"
        };

        // Matches when either the locale country or the SIM country equals a listed code, ignoring
        // case.
        for (int i = 0; i < limtCountryArray.length; i++) {
            if (limtCountryArray[i].equalsIgnoreCase(Utility.getUserCountry())
                    || (limtCountryArray[i].equalsIgnoreCase(Utility.getUserSimCountry()))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the agreement sentence from the register, terms and policy labels and makes the terms
     * and policy labels clickable. If either URL is empty it returns before changing the text, so
     * the layout's own text stays. Each span starts at the first occurrence of its label in the
     * formatted sentence.
     */
    private void setUpTerms(TextView agreeTv) {
        String policyUrl = ProductRelatedInfo.GetPolicyURL();
        String termsURL = ProductRelatedInfo.GetTermsURL();
        if (TextUtils.isEmpty(policyUrl) || TextUtils.isEmpty(termsURL)) {
            return;
        }
        String privacyPolicy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
        String terms = Utility.getResString(R.string.help_config_page_terms_item_label);
        String agree_items = Utility.getResString(R.string.warranty_page_agree_items);
        String string = Utility.getResString(R.string.warranty_page_register);
        String agreeStr = String.format(agree_items, string, terms, privacyPolicy);
        SpannableStringBuilder ssb = new SpannableStringBuilder(agreeStr);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    // The URL is read again at click time rather than reusing the value checked
                    // above.
                    activity.gotoWebViewActivity(ProductRelatedInfo.GetPolicyURL


                            (), Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Utility.getResColor(R.color.preview_selected));
                ds.setUnderlineText(true);
            }
        }, agreeStr.indexOf(privacyPolicy), agreeStr.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.gotoWebViewActivity(ProductRelatedInfo.GetTermsURL(), Utility.getResString(R.string.help_config_page_terms_item_label));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Utility.getResColor(R.color.preview_selected));
                ds.setUnderlineText(true);
            }
        }, agreeStr.indexOf(terms), agreeStr.indexOf(terms) + terms.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        agreeTv.setText(ssb);
        agreeTv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Reads the bundled country JSON as UTF-8, adding a newline after each line. On an I/O error
     * it returns "", which setCountry fails to parse as an array, so the country list stays as it
     * was.
     */
    public static String readLocalCountry(Context c) {
        InputStream is = null;
        try {
            is = c.getResources().openRawResource(R.raw.z_country_code);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}

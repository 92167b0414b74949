/*
 * Builds the warranty product-selection list. Administered devices are split into
 * already-registered items and still-registrable items, then shown in a RecyclerView or, without
 * one, reported straight to the callback. setData uses the cached WarrantiesRequest result or
 * fetches one, then queryDeviceActiveTime fills in missing activation times. Each finished query
 * lowers unsolvedRequest and calls setDataAfterGet, which only proceeds at zero. It builds
 * oldProducts, then products, whose builder calls loadSubModels to fetch the shared
 * model-to-product map and then showList. onBackPressed turns the selected items into
 * ProductInfoBean values for Callback.onQuit.
 */
package com.android.bc.deviceList;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.WarrantiesRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.bean.BlankItem1;
import com.android.bc.deviceList.bean.OldProductItem;
import com.android.bc.deviceList.bean.OneLineTextItem;
import com.android.bc.deviceList.bean.ProductItem;
import com.android.bc.deviceList.bean.RegisterBean;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.LightControlFragment;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProductFragment extends BCFragment {

    /**
     * Both spans use 365-day years in milliseconds: one year is 31,536,000,000 ms, so this is
     * 63,072,000,000.0 as a double.
     */
    private static final double TWO_YEARS = 365L * 24 * 60 * 60 * 1000 * 2.0;
    /**
     * This is 94,608,000,000 ms. setDataAfterGet compares the age of a device's activation time
     * against it to decide whether an unregistered device may still be offered.
     */
    private static final long THREE_YEARS = 365L * 24 * 60 * 60 * 1000 * 3;
    /**
     * Products already in the order being edited. getSelectListItems matches them by uid to mark
     * items as in the current order and to take an NVR's model.
     */
    private ArrayList<ProductInfoBean> productList;
    private BCNavigationBar nav;
    private RecyclerView rcyToSelect;
    private DeviceListRecyclerAdapter mSelectRecyclerAdapter;
    /**
     * Other orders. onBackPressed removes a selected device's entry from these lists in place, so
     * the caller sees the change through the same list objects.
     */
    private ArrayList<RegisterBean> registers;
    private LoadDataView mLoadDataView;

    /**
     * Both lists are assigned by reference, not copied, so later removals act on the caller's
     * lists.
     */
    public static SelectProductFragment newInstance(ArrayList<ProductInfoBean> pl, ArrayList<RegisterBean> register) {
        SelectProductFragment fragment = new SelectProductFragment();
        fragment.registers = register;
        fragment.productList = pl;
        return fragment;
    }
    /**
     * 尚未完成的激活时间查询请求个数，全部完成后才进行排版
     */
    private int unsolvedRequest;
    /**
     * 可供选择的设备列表存储处，用于展示给UI
     */
    ArrayList<ProductItem> products = new ArrayList<>();
    /**
     * Rows for registered devices. getRegisteredListItems rebuilds them before getSelectListItems
     * runs, because showList, reached from that second call, appends this list and would throw if
     * it were still null.
     */
    private ArrayList<Viewable> oldProducts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_product_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nav = view.findViewById(R.id.nav);
        rcyToSelect = view.findViewById(R.id.rcy_to_select);
        // A layout without the list skips all setup and leaves the adapter and load view unset. If
        // setData is later called directly, showList sees the null list and reports through
        // feedBackData.
        if (rcyToSelect == null){
            return;
        }

        rcyToSelect.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty; showList supplies the rows through loadData.
        mSelectRecyclerAdapter = new DeviceListRecyclerAdapter(null);
        rcyToSelect.setAdapter(mSelectRecyclerAdapter);

        setNav(view);
        mLoadDataView = view.findViewById(R.id.load_data_view);
        mLoadDataView.setTextVisible(false);
        // Retry reruns the whole load, which also resets unsolvedRequest to zero.
        mLoadDataView.setRetryListener(v -> refreshUi());
        mLoadDataView.setVisibility(View.VISIBLE);
        // Loading starts only after the load view exists, since the request callbacks report
        // failures through it.
        setData();
    }

    private void refreshUi() {
        setData();
    }

    private void setNav(View view) {
        BCNavigationBar nav = view.findViewById(R.id.nav);
        nav.setTitle(Utility.getResString(R.string.warranty_page_select_product));
        Button rightButton = nav.getRightButton();
        int padding5 = (int) Utility.getResDimention(R.dimen.dp_5);
        rightButton.setPadding(padding5, padding5, padding5, padding5);
        rightButton.setBackgroundResource(R.drawable.select_products_help_layer);
        nav.setLeftClickListener(v -> onBackPressed());

        nav.setRightClickListener(v -> goToSubFragment(new ProductRegHelpFragment()));
    }

    /**
     * There are two paths. With a successful cached query, only admin devices that have ability
     * data and no activation time need a profile lookup. Otherwise a fresh registration query is
     * sent first, and every uid not registered in both respects is looked up.
     */
    public void setData() {
        if (mLoadDataView != null) mLoadDataView.setLoading();
        unsolvedRequest = 0;
        WarrantiesRequest.Bean lastQueryResult = WarrantiesRequest.getLastResult();
        if (lastQueryResult != null && lastQueryResult.getResult().getCode() == 0) {
            //已有查询结果，只需查询未激活设备的激活时间
            List<WarrantiesRequest.Bean.DataBean.UidsBean> uids = lastQueryResult.getData().getUids();
            ArrayList<Device> uidsNeedAdmin = new ArrayList<>();
            for (int i = 0; i < uids.size(); i++) {
                Device device = GlobalAppManager.getInstance().getDeviceByUID(uids.get(i).getUid());
                if (device != null && device.getHasAdminPermission() && device.isHasAbilityData() && device.getActivatedAt() == 0) {
                    uidsNeedAdmin.add(device);
                }
            }
            // With nothing to query the lists are built at once; unsolvedRequest is zero here, so
            // the loop below does not run.
            if (uidsNeedAdmin.size() == 0){
                setDataAfterGet();
            }
            // The counter is set before any query is sent, so a query that resolves immediately
            // cannot let setDataAfterGet lay out early. Example: three devices set it to 3, and
            // layout happens on the third completion.
            unsolvedRequest = uidsNeedAdmin.size();
            for (int i = 0; i < uidsNeedAdmin.size(); i++) {
                queryDeviceActiveTime(uidsNeedAdmin.get(i).getDeviceUid());
            }
            return;
        }
        //无可用的查询结果，先查询注册状态，再查询激活时间
        new WarrantiesRequest(getQueryList(), new WarrantiesRequest.Callback() {//本地无，server查
            @Override
            public void onResult(List<String> deviceList) {
                // A response arriving after the fragment left is ignored, so its views are not
                // touched.
                if (isDetached()) {
                    return;
                }
                // The result is read back from the request's static cache rather than from the
                // deviceList argument.
                WarrantiesRequest.Bean.DataBean res = WarrantiesRequest.getLastResult().getData();
                ArrayList<String> needQueryUids = new ArrayList<>();
                for (int i = 0; i < res.getUids().size(); i++) {
                    // A uid is settled only when both the device and the email are registered; any
                    // other uid needs its activation time to judge the three-year window.
                    if (!res.getUids().get(i).isRegistered() || !res.getUids().get(i).isEmailRegistered()) {
                        needQueryUids.add(res.getUids().get(i).getUid());
                    }
                }
                if (needQueryUids.size() == 0){
                    setDataAfterGet();
                    return;
                }
                unsolvedRequest = needQueryUids.size();
                for (int i = 0; i < needQueryUids.size(); i++) {
                    String uid = needQueryUids.get(i);
                    queryDeviceActiveTime(uid);
                }
            }

            @Override
            public void onError() {
                // The failure state offers retry, which calls setData again.
                if (mLoadDataView != null) mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }).sendRequestAsync();
    }

    /**
     * 设备列表中有能力数据、有管理员权限且UID非空的设备UID
     */
    private List<String> getQueryList() {
        // Get uids in the device list
        ArrayList<String> uidsNeedQuery = new ArrayList<>();
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device alreadyRegistered = deviceList.get(i);
            if (alreadyRegistered.isHasAbilityData() && alreadyRegistered.getHasAdminPermission() && (!TextUtils.isEmpty(alreadyRegistered.getDeviceUid()))) {
                uidsNeedQuery.add(alreadyRegistered.getDeviceUid());
            }
        }
        return uidsNeedQuery;
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        hideSoftInput();
        reportEvent("Warranty", "enterProductSelectPage");
    }

    /**
     * 为了能保证排序不错乱，需要保证所有数据请求完毕后再操作
     */
    private void setDataAfterGet() {
        // Returns while queries are outstanding; each completion calls back in, so the last one
        // does the layout.
        if (unsolvedRequest > 0) {
            return;
        }
        if (WarrantiesRequest.getLastResult() == null) {
            return;
        }
        List<WarrantiesRequest.Bean.DataBean.UidsBean> uids = WarrantiesRequest.getLastResult().getData().getUids();
        ArrayList<Device> registerDevices = new ArrayList<>();
        //未注册或者已注册邮箱不存在列表
        ArrayList<Device> selectDevices = new ArrayList<>();
        // Uids recorded locally as registered, stored under this key.
        List<String> alreadyRegisteredInWA = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_REGISTERED_DEVICE");
        // An empty server answer falls back to the local record, matched case-insensitively. No
        // activation window is applied here, so every queried device without a local match becomes
        // selectable.
        if (uids.size() == 0) {//无查询结果时，按本地已注册记录划分设备
            List<String> uidsNeedQuery = getQueryList();
            for (int i = 0; i < uidsNeedQuery.size(); i++) {
                String uid = uidsNeedQuery.get(i);
                Device alreadyRegistered = GlobalAppManager.getInstance().getDeviceByUID(uid);
                boolean registered = false;
                for (int j = 0; j < alreadyRegisteredInWA.size(); j++) {
                    if (alreadyRegisteredInWA.get(j).equalsIgnoreCase(uid)) {
                        registered = true;
                        break;
                    }
                }
                if (registered) {//本地记录已注册，加入已注册列表
                    registerDevices.add(alreadyRegistered);
                } else {
                    selectDevices.add(alreadyRegistered);
                }
            }
        } else {//有查询结果时，按查询结果划分设备
            for (int i = 0; i < uids.size(); i++) {
                Device device = GlobalAppManager.getInstance().getDeviceByUID(uids.get(i).getUid());
                // Unknown devices, and those without admin permission or ability data, go into
                // neither list.
                if (device != null && device.getHasAdminPermission() && device.isHasAbilityData()) {
                    //UID和邮箱均已注册，或本地记录已注册，加入已注册列表
                    boolean idRegisted = uids.get(i).isEmailRegistered() && uids.get(i).isRegistered();
                    // Here the local record is matched with case-sensitive contains, unlike the
                    // fallback branch above.
                    if (idRegisted || alreadyRegisteredInWA.contains(uids.get(i).getUid())) {
                        registerDevices.add(device);
                    } else if (device.getActivatedAt() == 0 || //无激活时间
                            System.currentTimeMillis() - device.getActivatedAt() < THREE_YEARS) {//可注册三年
                        selectDevices.add(device);
                    }
                }
            }
        }
        //已注册列表
        getRegisteredListItems(registerDevices);
        //可注册列表
        getSelectListItems(selectDevices);
    }

    private void queryDeviceActiveTime(String uid) {
        Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
        // Unknown devices and ones with a known activation time count as resolved at once, so the
        // counter still reaches zero.
        if (device == null || device.getActivatedAt() > 0) {
            unsolvedRequest--;
            setDataAfterGet();
            return;
        }
        //查询激活时间，用于判断该设备是否还可以注册
        new GetRequest() {
            @Override
            protected String getUrl() {
                // Profile endpoint on the account API, keyed by the device uid.
                return String.format("%s/devices/%s/profile", URL_ACCOUNT_API, uid);
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String json) {
                        if (isDetached()) {
                            return;
                        }
                        Log.d(this.getClass().toString(), "onConfirm: json = " + json);
                        try {
                            Gson gson = new Gson();
                            long activatedAt = gson.fromJson(json, ProfileDeviceInfoBean.class).getP2p().getActivatedAt();
                            // The time is stored on the shared Device object, so once it is
                            // non-zero later loads skip the lookup for this device.
                            device.setActivatedAt(activatedAt);
                            unsolvedRequest--;
                            setDataAfterGet();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mLoadDataView != null) mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                        }
                    }

                    @Override
                    public void onReject(int code, String errorMsg) {
                        if (isDetached()) {
                            return;
                        }
                        if (mLoadDataView != null) mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                    }
                };
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                // This lookup sends no extra headers or parameters.
                return null;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }
        }.sendRequestAsync();
    }

    @Override
    public boolean onBackPressed() {
        // Without a callback nothing is reported, but the fragment still goes back.
        if (callback != null) {
            ArrayList<ProductInfoBean> ret = new ArrayList<>();
            boolean needToRefreshUI = false;
            for (int i = 0; i < products.size(); i++) {
                ProductItem productItem = products.get(i);
                if (!productItem.isSelect()) {
                    continue;
                }
                // An item claimed by another order is moved. Its bean is removed from the first
                // register list holding the uid, and the labelled break ends both loops after that
                // single removal.
                if (productItem.isInOtherOrder() && registers != null) {
                    outer:
                    for (int j = 0; j < registers.size(); j++) {
                        RegisterBean item = registers.get(j);
                        ArrayList<ProductInfoBean> pib = item.productList;
                        for (int k = 0; pib != null && k < pib.size(); k++) {
                            ProductInfoBean pb = pib.get(k);
                            if (pb.uid.equals(productItem.getUid())) {
                                // Removing while indexing is safe only because the break follows
                                // immediately.
                                pib.remove(pb);
                                needToRefreshUI = true;
                                break outer;
                            }
                        }
                    }
                }
                String id = "0";
                String model = productItem.getModel();
                if (productItem.getNVR()) {//NVR类型获取主设备型号处理方式不一致
                    // Null products means showList attached no model-map entry, so the NVR falls
                    // back to id "0" and the device model. Otherwise the item's own id and the
                    // model copied from the current order are used.
                    if (productItem.getProducts() == null) {
                        ret.add(new ProductInfoBean("0", model, productItem.getUid()));
                    } else {
                        ret.add(new ProductInfoBean(productItem.getID(), productItem.getNVRModel(), productItem.getUid()));
                    }
                } else {
                    try {
                        // Other devices take id and product name from the first entry of the
                        // model's array, falling back to id "0" and the device model. A
                        // JSONException leaves the item out of the result.
                        JSONArray productIds = getProductArrayOfModel(productItem.getModel());
                        if (productIds != null) {
                            JSONObject jsonObject = productIds.getJSONObject(0);
                            id = jsonObject.getString("id");
                            model = jsonObject.getString("product");
                        }
                        ret.add(new ProductInfoBean(id, model, productItem.getUid()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // needToRefreshUI tells the caller that another order's list was changed.
            callback.onQuit(ret, needToRefreshUI);
        }
        // Back to last fragment.
        backToLastFragment();
        // Returning true marks the back press as handled here.
        return true;
    }

    /**
     * Used when there is no list to show. Every product, selected or not, is mapped as in
     * onBackPressed, but a single NVR makes it report an empty list instead.
     */
    private void feedBackData() {
        if (callback != null) {
            // Feed data back through the callback.
            ArrayList<ProductInfoBean> ret = new ArrayList<>();
            for (int i = 0; i < products.size(); i++) {
                ProductItem productItem = products.get(i);
                if (productItem.getNVR()) {
                    //含NVR时回传空列表
                    ret.clear();
                    callback.onQuit(ret, false);
                    return;
                }
                try {
                    String id = "0";
                    String model = productItem.getModel();
                    JSONArray productIds = getProductArrayOfModel(productItem.getModel());
                    if (productIds != null) {
                        JSONObject jsonObject = productIds.getJSONObject(0);
                        id = jsonObject.getString("id");
                        model = jsonObject.getString("product");
                    }
                    ret.add(new ProductInfoBean(id, model, productItem.getUid()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callback.onQuit(ret, false);
        }
    }

    /**
     * Static, so the model map is fetched once and shared by all instances in the process. It maps
     * a model name to a JSON array whose entries carry id and product fields.
     */
    private static JSONObject modelsData;

    /**
     * Returns null when the model is missing or not an array, since getJSONArray throws
     * JSONException in those cases.
     */
    private JSONArray getProductArrayOfModel(String model) {
        try {
            return modelsData.getJSONArray(model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void loadSubModels() {
        // With the map already cached, no request is made and showList runs synchronously.
        if (modelsData != null) {
            showList();
            return;
        }
        new GetRequest() {
            @Override
            protected String getUrl() {
                return URL_WP + "/models/products";
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String json) {
                        if (isDetached()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject result = jsonObject.getJSONObject("result");
                            // Only a result code of 0 fills the cache. Any other code, or a parse
                            // error, shows the failure state and leaves modelsData null for the
                            // next attempt.
                            if (result.getInt("code") == 0) {
                                modelsData = jsonObject.getJSONObject("data");
                                showList();
                            } else {
                                if (mLoadDataView == null) {
                                    return;
                                }
                                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mLoadDataView != null) mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                        }
                    }

                    @Override
                    public void onReject(int code, String errorMsg) {
                        if (isDetached()) {
                            return;
                        }

                        if (mLoadDataView == null) {
                            return;
                        }
                        mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                // The current products' models are sent as one comma-separated value; models X and
                // Y give models=X,Y, and an empty product list gives an empty string.
                ArrayMap<String, String> params = new ArrayMap<>();
                StringBuilder models = new StringBuilder();
                for (int i = 0; i < products.size(); i++) {
                    models.append(products.get(i).getModel());
                    if (i != products.size() - 1) {
                        models.append(",");
                    }
                }
                params.put("models", models.toString());
                return params;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                ArrayMap<String, String> headers = new ArrayMap<>();
                //review或develop环境添加内部Cookie
                if (URL_WP.contains("review") || URL_WP.contains("develop")) {
                    headers.put("Cookie", "reolink_internal_staff=yes");
                }
                return headers;
            }
        }.sendRequestAsync();

    }

    private void showList() {
        // No list view means setup was skipped, so the data goes straight to the callback.
        if (rcyToSelect == null) {
            feedBackData();
            return;
        }
        // Each item gets its model's product array, or null when the model is unknown;
        // onBackPressed relies on that null to choose the NVR fallback.
        for (int i = 0; i < products.size(); i++) {
            JSONArray productIds = getProductArrayOfModel(products.get(i).getModel());
            products.get(i).setProducts(productIds);
        }
        List<Viewable> data = new ArrayList<>();
        boolean productCanReg = products.size() > 0;
        // The stored flag defaults to true, so the same-order note appears only after false has
        // been stored and at least one product exists.
        boolean ifNeverShowRegisterInSameOrder = Utility.getShareFileData(getContext(), "SHARE_IS_SHOW_PRODUCT_REGISTRATION", true);
        if (productCanReg && !ifNeverShowRegisterInSameOrder) {
            data.add(new OneLineTextItem(Utility.getResString(R.string.warranty_page_register_in_same_oder), 11));
        }
        String devicePurchase = Utility.getResString(R.string.warranty_page_device_bought_within_2years);
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        // Any device marked with reproduced == 1 appends the refurbished notice once; the loop
        // stops at the first match.
        for (Device device : deviceList) {
            if (device.getProfileDeviceInfo() != null && device.getProfileDeviceInfo().hwFeatures.reproduced == 1) {
                devicePurchase += Utility.getResString(R.string.warranty_refurbished_products_register_within_time);
                break;
            }
        }
        data.add(new OneLineTextItem(devicePurchase, 11));
        data.add(new BlankItem1(Utility.getResDimention(R.dimen.dp_20)));
        // Row order: notes, spacer, selectable products, usage note when there are products,
        // registered rows with their header, and a trailing spacer when either list is non-empty.
        data.addAll(products);
        if (products.size() > 0) {
            data.add(new OneLineTextItem(Utility.getResString(R.string.warranty_page_uid_model_usage), 11));
        }
        data.addAll(oldProducts);
        if (products.size() > 0 || oldProducts.size() > 0) {
            data.add(new BlankItem1());
        }
        mSelectRecyclerAdapter.loadData(data);
        // The adapter is loaded even if the view is gone; only the view lookups below need the
        // view.
        if (getView() == null) return;
        // The empty-state text depends only on selectable products, not on registered ones.
        getView().findViewById(R.id.tv_no_device).setVisibility(productCanReg ? View.GONE : View.VISIBLE);

        mLoadDataView.setVisibility(View.GONE);
    }

    /**
     * Pass over on registered devices list.
     *
     * @param devices Device list fro device manager.
     */
    private List getRegisteredListItems(ArrayList<Device> devices) {
        // A fresh list on each call keeps repeated loads from duplicating rows; the header goes in
        // only when at least one device is registered.
        oldProducts = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            Device uid = devices.get(i);
            String model = uid.getModel();
            OldProductItem oldProductItem = new OldProductItem(null, uid.getName(), model, uid.getDeviceUid());
            oldProductItem.setNvr(uid.getIsNVRDevice());
            oldProducts.add(oldProductItem);
        }
        if (oldProducts.size() > 0) {
            oldProducts.add(0, new OneLineTextItem(Utility.getResString(R.string.warranty_page_registered_products)));
        }
        return products;
    }

    /**
     * 生成可注册列表
     *
     * @param devices Device list fro device manager.
     */
    private List getSelectListItems(ArrayList<Device> devices) {
        // Cleared in place, because this is the list showList displays and onBackPressed reads.
        products.clear();
        for (int i = 0; i < devices.size(); i++) {
            Device uid = devices.get(i);
            String model = uid.getModel();
            // This model string is rewritten to the shorter form before any lookup, so both
            // variants share one model-map entry.
            if ("RLN8-410-E".equalsIgnoreCase(model)) {
                model = "RLN8-410";
            }
            boolean isInCurrentOrder = false;
            String nvrModel = "";
            // A uid found in the current order marks the item; for an NVR, that order's model is
            // kept as its NVR model.
            if (productList != null) {
                for (int j = 0; j < productList.size(); j++) {
                    ProductInfoBean pb = productList.get(j);
                    if (pb.uid.equals(uid.getDeviceUid())) {
                        isInCurrentOrder = true;
                        if (uid.getIsNVRDevice()) {
                            nvrModel = pb.model;
                        }
                        break;
                    }
                }
            }
            boolean isInOtherOrder = false;
            // Other orders are checked only when the device is not in the current one, so an item
            // is never flagged for both.
            if (!isInCurrentOrder && registers != null) {
                for (int j = 0; j < registers.size(); j++) {
                    RegisterBean rb = registers.get(j);
                    ArrayList<ProductInfoBean> pib = rb.productList;
                    if (pib != null) {
                        for (int k = 0; k < pib.size(); k++) {
                            ProductInfoBean pb = pib.get(k);
                            if (pb.uid.equals(uid.getDeviceUid())) {
                                isInOtherOrder = true;
                                break;
                            }
                        }
                    }
                    if (isInOtherOrder) {
                        break;
                    }
                }
            }
            String deviceImageUrl = LightControlFragment.getImageUrl(uid, 0);

            ProductItem productItem = new ProductItem(deviceImageUrl, uid.getName(), isInOtherOrder, model, uid.getDeviceUid(), isInCurrentOrder, uid.getIsNVRDevice());
            productItem.setNVRModel(nvrModel);
            products.add(productItem);
        }
        // The model map is fetched last, since showList reads the finished products list.
        loadSubModels();
        return products;
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * onQuit receives the chosen products and whether any other order's list was changed.
     */
    public interface Callback {
        void onQuit(ArrayList<ProductInfoBean> productList, boolean needToRefreshUI);
    }

    /**
     * A product as reported to the callback; id is "0" when no product entry was found for its
     * model.
     */
    public static class ProductInfoBean {
        public String id;
        public String model;
        public String uid;

        public ProductInfoBean(String id, String model, String uid) {
            this.id = id;
            this.model = model;
            this.uid = uid;
        }
    }
}

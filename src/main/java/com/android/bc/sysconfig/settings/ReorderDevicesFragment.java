/*
 * Lets the user drag devices into a new order and stores that order when leaving through the
 * navigation bar's back button. Rows are built from GlobalAppManager's device list plus a trailing
 * blank row, while mSortedDevices holds DeviceManager's list. Each drag swaps the same positions
 * in both, so they must line up index by index. saveIndexMap turns the result into a
 * dash-separated string, saves it to shared preferences and hands it to
 * DeviceManager.buildDeviceOrder.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.InjectUtil.BCInjectFragment;
import com.android.bc.InjectUtil.ContentView;
import com.android.bc.InjectUtil.FindView;
import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCItemDecor;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem1;
import com.android.bc.deviceList.bean.ReorderItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ContentView(R.layout.reorder_device_fragment)
public class ReorderDevicesFragment extends BCInjectFragment {
    @FindView(R.id.nav)
    BCNavigationBar mNav;
    @FindView(R.id.rcy)
    RecyclerView mRcy;

    private BCRecyclerAdapter adapter;
    List listItems;
    LinearLayoutManager mLayoutManager;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNav.setTitle(Utility.getResString(R.string.sidebar_settings_page_device_order));
        mNav.getLeftButton().setVisibility(View.VISIBLE);
        mNav.getRightButton().setVisibility(View.GONE);
        // Leaves first, then saves the order from the current mSortedDevices.
        mNav.setLeftClickListener(v -> {
            backToLastFragment();
            saveIndexMap();
        });

        // onMove swaps entries in this list object in place.
        mSortedDevices = DeviceManager.getInstance().getDeviceList();

        listItems = getListItems();
        adapter = new BCRecyclerAdapter(listItems);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRcy.setLayoutManager(mLayoutManager);
        mRcy.setAdapter(adapter);
        mRcy.addItemDecoration(new BCItemDecor(10, 1));
        // Attaches the drag behaviour defined by callback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRcy);
    }

    /**
     * Writes the device count, then, for each device in original order, its position in
     * mSortedDevices, joined by dashes. With originals A, B, C and sorted order B, A, C the string
     * is 3-1-0-2. A device missing from mSortedDevices gives -1, which produces a double dash.
     */
    private void saveIndexMap() {
        List<Device> originalDevices = DeviceManager.getInstance().getOriginDeviceList();
        StringBuilder sb = new StringBuilder();
        sb.append(mSortedDevices.size());
        for (Device device : originalDevices) {
            sb.append("-");
            sb.append(mSortedDevices.indexOf(device));
        }
        Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_DEVICE_ORDER", sb.toString());
        DeviceManager.getInstance().buildDeviceOrder(sb.toString());
    }


    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    /**
     * One ReorderItem per device name, then a BlankItem1, so the list has one more row than there
     * are devices.
     */
    private List getListItems() {
        List listItems = new ArrayList();
        List<Device> data = GlobalAppManager.getInstance().getDeviceList();
        for (Device curr : data) {
            ReorderItem item = new ReorderItem(curr.getDeviceName());
            listItems.add(item);
        }
        listItems.add(new BlankItem1());
        return listItems;
    }


    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Rows drag vertically only; swipe flags are 0, so no row can be swiped.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int start = viewHolder.getAdapterPosition();
            int end = target.getAdapterPosition();
            // Rejects moves from or onto the trailing blank row or past it.
            if (mSortedDevices.size() <= end || mSortedDevices.size() <= start) return false;
            // Dragging row 0 onto row 1 swaps both lists at 0 and 1. With 3 devices, position 3 is
            // the blank row and such moves were refused above.
            Collections.swap(listItems, start, end);
            Collections.swap(mSortedDevices, start, end);
            adapter.notifyItemMoved(start, end);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long press on any row starts a drag; onMove refuses moves that touch the blank
            // row.
            return true;
        }
    };


    /**
     * Device list in on-screen order, read by saveIndexMap.
     */
    private List<Device> mSortedDevices;
}

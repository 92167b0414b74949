/*
 * Shows a country list in a RecyclerView with a letter side bar for jumping between sections,
 * marks the entry whose code matches the one passed in, and hands a tapped entry's name and code
 * to the registered Callback. The caller must call setSortList before the view is created, because
 * initView builds the adapter from those fields. A tap goes from ItemAdapter's callback through
 * the lambda in initView to Callback.countrySelected. The first scroll reads the static selection
 * index that the adapter's constructor has just set.
 */
package com.android.bc.azlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.UIHandler;

import java.util.List;

public class ChooseCountryFragment extends BCFragment {
    private BCNavigationBar navigationBar;

    private RecyclerView mRecyclerView;
    private ItemAdapter mAdapter;
    private AZSideBarView mBarList;
    private Callback callback;
    /**
     * Null until setSortList runs; the ItemAdapter constructor iterates it, so it must be set
     * before onViewCreated.
     */
    private List<AZItemEntity<String>> sortList;
    private String mCountryCode;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_center_hit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
        reportEvent("Warranty", "enterWarrantyCountry");
    }

    private void initView(View view) {
        navigationBar = view.findViewById(R.id.nav);
        navigationBar.setTitle(R.string.warranty_page_contry);
        navigationBar.getRightButton().setVisibility(View.GONE);
        navigationBar.setLeftClickListener(v -> backToLastFragment());
        mRecyclerView = view.findViewById(R.id.recycler_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new AZTitleDecoration(new AZTitleDecoration.TitleAttributes(getContext())));
        mBarList = view.findViewById(R.id.bar_list);
        // The lambda reads callback when a row is tapped, not when the adapter is built, so
        // setCallback may also be called after the view exists.
        mAdapter = new ItemAdapter(sortList, (itemName, itemCode) -> {
            if (callback != null) {
                callback.countrySelected(itemName, itemCode);
            }
        }, mCountryCode);
        mRecyclerView.setAdapter(mAdapter);
        //Scrolling to select items
        UIHandler.postDelayed(() -> {
            if (ItemAdapter.sSelPos != -1) {
                int selPos = ItemAdapter.sSelPos + 7;
                int targetPos = (selPos) > sortList.size() ? ItemAdapter.sSelPos : selPos;
                mRecyclerView.scrollToPosition(targetPos);
            }
        }, 80);
    }

    private void initEvent() {
        // getSortLettersFirstPosition returns -1 when no entry has that letter, and then nothing
        // scrolls. With a LinearLayoutManager, offset 0 puts the first matching row at the top
        // instead of just bringing it into view.
        mBarList.setOnLetterChangeListener(letter -> {
            int pos = mAdapter.getSortLettersFirstPosition(letter);
            if (pos != -1) {
                if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                } else {
                    mRecyclerView.getLayoutManager().scrollToPosition(pos);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * countryCode decides which entry is shown as selected; a code that matches no entry leaves
     * every row unmarked.
     */
    public void setSortList(List<AZItemEntity<String>> sortList, String countryCode) {
        this.sortList = sortList;
        this.mCountryCode = countryCode;
    }

    public interface Callback {
        void countrySelected(String countryName, String countryCode);
    }
}

/*
 * Shows a scrollable list of country names read from the Country.json asset, with a letter index
 * beside it, and lets the user pick one country. onActivityCreated builds the views and adapters
 * first and attaches the listeners second, because every listener uses those objects. The two
 * lists stay in step both ways: tapping a letter scrolls to the first country with that initial,
 * and scrolling highlights the letter of the top visible country. Tapping a country shows it in
 * the text view and stores it in mCountryName. Done hands that stored name to the confirm listener
 * and goes back.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectFragment extends BCFragment {

    /**
     * Argument key for a country name to preselect when the page opens.
     */
    public static final String INTENT_COUNTRY_NAME = "INTENT_COUNTRY_NAME";

    /**
     * Names in the order the adapter receives them. The click and scroll handlers read this list
     * by adapter position, so it must keep that same order.
     */
    private List<String> mCountryNameList;

    private BCNavigationBar mBar;
    private RecyclerView mCountryRecycler;
    private RecyclerView mAlphaRecycler;
    private CountrySelectAdapter mCountryAdapter;
    private AlphaAdapter mAlphaAdapter;
    private TextView mCountryText;
    /**
     * Stays null until a country is tapped or preselected, and Done passes it on unchanged, so the
     * value sent can be null.
     */
    private String mCountryName;
    private OnCountryConfirmListener mOnCountryConfirmListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.country_select_layout, container, false);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must run first: setListeners reads mBar, mAlphaAdapter, mCountryRecycler and
        // mCountryAdapter, which are still null until findViews sets them.
        findViews();
        setListeners();
    }

    private void setListeners() {
        mBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Jump to the first country starting with the tapped letter
        mAlphaAdapter.setOnItemClickListener((view, itemName) -> {
            // Linear scan in which the first match wins. For example, with [Albania, Canada,
            // Chile], tapping "C" scrolls to position 1. The comparison is an exact,
            // case-sensitive char match.
            for (int i = 0; i < mCountryNameList.size(); i++) {
                String countryName = mCountryNameList.get(i);
                if (countryName.length() <= 0) {
                    continue;
                }
                if (itemName.length() <= 0) {
                    continue;
                }
                char countryFirLetter = countryName.charAt(0);
                char alphaLetter = itemName.charAt(0);
                if (countryFirLetter == alphaLetter) {
                    mCountryRecycler.scrollToPosition(i);
                    break;
                }
            }
        });

        mBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, but the page goes back either way, so Done with no
                // listener just closes the page.
                if (mOnCountryConfirmListener != null) {
                    mOnCountryConfirmListener.onSave(mCountryName);
                }
                onBackPressed();
            }
        });

        mCountryRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because findViews installs a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // findFirstVisibleItemPosition returns -1 when no row is visible, so the range
                // check skips that case.
                if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < mCountryNameList.size()) {
                    String countryName = mCountryNameList.get(firstVisibleItemPosition);
                    if (countryName.length() <= 0) {
                        return;
                    }

                    char countryFirLetter = countryName.charAt(0);
                    String alphaLetter = String.valueOf(countryFirLetter);
                    // Maps the top row's initial to its index in the letter list, so the highlight
                    // follows the scroll.
                    int selectedItem = mAlphaAdapter.mAlphaList.indexOf(alphaLetter);
                    mAlphaAdapter.setSelectItem(selectedItem);
                }
            }
        });

        mCountryAdapter.setOnItemClickListener((view, pos) -> {
            // Ignores positions outside the list, such as -1 for a row that is no longer bound.
            if (pos < 0 || pos >= mCountryNameList.size()) {
                return;
            }
            String selCountry = mCountryNameList.get(pos);
            updateSelCountry(selCountry);
        });
    }

    private void findViews() {
        View parentView = getView();

        mBar = parentView.findViewById(R.id.navigation);
        mBar.showRightTextView(Utility.getResString(R.string.common_dialog_done_button));

        mCountryRecycler = parentView.findViewById(R.id.country_list);
        // Country names come from the Country.json file in the app's assets.
        List<CountryItem> countryItems = Utility.getAssetsJson(getContext(), "Country.json");
        mCountryNameList = new ArrayList<>();
        // Stops at the first entry whose name is null, so no entry after it is listed.
        for (CountryItem countryItem : countryItems) {
            if (countryItem.getCountryName() == null) {
                Log.e(this.getClass().getName(), "(findViews) --- countryItem.getCountryName() is null");
                break;
            }
            mCountryNameList.add(countryItem.getCountryName());
        }
        mCountryAdapter = new CountrySelectAdapter(getContext());
        mCountryAdapter.setCountryByAlphaList(mCountryNameList);
        mCountryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mCountryRecycler.setAdapter(mCountryAdapter);

        mAlphaRecycler = parentView.findViewById(R.id.alpha_list);
        mAlphaAdapter = new AlphaAdapter(getContext());
        mAlphaRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mAlphaRecycler.setAdapter(mAlphaAdapter);
        // Highlights the first letter by default. A preselected country below may change this.
        mAlphaAdapter.setSelectItem(0);

        mCountryText = parentView.findViewById(R.id.select_country);

        try {
            // A missing arguments Bundle throws here, and the catch leaves nothing preselected.
            String selCountry = getArguments().getString(INTENT_COUNTRY_NAME);
            if (selCountry != null) {
                // A name that is not in the list gives -1, so the list does not scroll, but the
                // name is still shown and stored below.
                int countryPos = mCountryNameList.indexOf(selCountry);
                if (countryPos >= 0) {
                    mCountryRecycler.scrollToPosition(countryPos);
                }
                // An empty name throws here, and the catch skips the rest, so nothing is
                // preselected.
                char countryFirLetter = selCountry.charAt(0);
                String alphaLetter = String.valueOf(countryFirLetter);
                int selectedItem = mAlphaAdapter.mAlphaList.indexOf(alphaLetter);
                if (selectedItem >= 0) {
                    mAlphaAdapter.setSelectItem(selectedItem);
                }
                updateSelCountry(selCountry);
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Keeps the stored value and the visible label in sync. Done reads mCountryName.
     */
    private void updateSelCountry(String countryName) {
        mCountryName = countryName;
        mCountryText.setText(countryName);
    }

    public void setOnCountryConfirmListener(OnCountryConfirmListener listener) {
        mOnCountryConfirmListener = listener;
    }

    /**
     * Receives the chosen name when the user presses Done.
     */
    interface OnCountryConfirmListener {
        void onSave(String countryName);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true after moving back to the previous fragment.
        backToLastFragment();
        return true;
    }
}

/*
 * Shows the product registration help page: onCreateView inflates the layout, and onViewCreated
 * sets up the navigation bar with a title, a hidden right button and a left button handled by
 * onClick. Both that button and the back key return to the previous fragment.
 */
package com.android.bc.deviceList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

/**
 * Opens the product registration help page.
 */
public class ProductRegHelpFragment extends BCFragment implements View.OnClickListener {

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.product_reg_help, container, false);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        BCNavigationBar navigationBar = view.findViewById(R.id.nav);
        navigationBar.setLeftClickListener(this);
        navigationBar.getRightButton().setVisibility(View.GONE);
        navigationBar.setTitle(R.string.warranty_page_faqs);

    }

    @Override
    public boolean onBackPressed() {
        // backToLastFragment runs first, then the base class result is returned unchanged.
        backToLastFragment();

        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        backToLastFragment();
    }
}

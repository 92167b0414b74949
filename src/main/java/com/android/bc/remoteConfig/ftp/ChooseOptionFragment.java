/*
 * Builds one row per option from getOptions when the view is created, and shows a check on each
 * row whose value equals getCurrentValue. A tap calls onOptionChosen with that row's value and
 * then goes back, so subclasses must hold their data before the view exists. Each subclass
 * supplies the title, the options, the current value and what a pick does.
 */
package com.android.bc.remoteConfig.ftp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that lists some values of one FTP setting and marks the current one. Tapping a row
 * reports its value and goes back.
 */
abstract class ChooseOptionFragment extends BCFragment {
    private LinearLayout mOptionContainer;

    /**
     * A value and the text shown for it; rows are matched to the current value by value only.
     */
    static class Option {
        final int value;
        final String text;

        Option(int value, String text) {
            this.value = value;
            this.text = text;
        }
    }

    abstract int getTitleRes();

    abstract List<Option> getOptions();

    abstract int getCurrentValue();

    abstract void onOptionChosen(int value);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ftp_choose_option_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BCNavigationBar nav = view.findViewById(R.id.ftp_choose_option_nav);
        nav.setTitle(getTitleRes());
        nav.hideRightButton();
        nav.setLeftClickListener(v -> onBackPressed());
        mOptionContainer = view.findViewById(R.id.ftp_choose_option_container);
        refreshOptions();
    }

    private void refreshOptions() {
        // Clearing first means a second call rebuilds the rows rather than adding them twice.
        mOptionContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        List<Option> options = getOptions();
        for (Option option : new ArrayList<>(options)) {
            View row = inflater.inflate(R.layout.ftp_choose_option_item, mOptionContainer, false);
            TextView textView = row.findViewById(R.id.ftp_choose_option_text);
            textView.setText(option.text);
            row.findViewById(R.id.ftp_choose_option_check)
                    .setVisibility(option.value == getCurrentValue() ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(v -> {
                // The subclass records the pick before the page closes, so the listener has run by
                // the time the previous page shows again.
                onOptionChosen(option.value);
                backToLastFragment();
            });
            mOptionContainer.addView(row);
        }
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}

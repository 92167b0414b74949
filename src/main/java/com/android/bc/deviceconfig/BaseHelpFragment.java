/*
 * Shows a static help page: the navigation bar gets its right button hidden, a title, and a back
 * action to the previous fragment, and the body text is a localized description formatted with the
 * same name used as the title. The hardware back key takes the same route back.
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

public class BaseHelpFragment extends BCFragment
{
    private static final String TAG = "BaseHelpFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.what_is_base, container, false);

        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Views are looked up here rather than in onCreateView because getView() only returns the
        // inflated layout after onCreateView has returned.
        BCNavigationBar bar = getView().findViewById(R.id.navigation_help);
        bar.hideRightButton();
        bar.setTitle("Acme Box");
        bar.setLeftClickListener(view -> backToLastFragment());

        TextView textView = ((TextView)getView().findViewById(R.id.textView));
        String description = Utility.getResString(R.string.smart_config_base_help_page_base_description);
        // The description resource carries a format placeholder, and the title text fills it, so
        // the title and the body always name the same thing.
        textView.setText(String.format(description, "Acme Box"));
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        // Returning true marks the back press as handled after navigating back.
        return true;
    }
}

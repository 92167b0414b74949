/*
 * Lets the user edit the account nickname. The field is pre-filled with the current display name
 * and limited to 24 characters. The navigation bar's right text sends a PATCH request carrying
 * {"nickName": name} with the token headers. The fragment is the request's delegate: success shows
 * a toast and pops the fragment, and failure shows a toast and stays.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.util.Utility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameFragment extends BCFragment implements BaseRequest.Delegate {
    private EditText mEdt;
    private BCNavigationBar mNavigation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_name_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reuses a layout whose input has the id edt_password; the hint set next turns it into a
        // nickname field.
        mEdt = (EditText)view.findViewById(R.id.edt_password);
        mEdt.setHint(Utility.getResString(R.string.common_view_nickname_placeholder));
        mEdt.setText(AccountManager.getInstance().getDisplayName());
        mEdt.requestFocus();
        // LengthFilter stops typed or pasted input past 24 chars.
        InputFilter[] filters = {new InputFilter.LengthFilter(24)};
        mEdt.setFilters(filters);
        mNavigation = (BCNavigationBar) view.findViewById(R.id.nav_input_password);
        // The layout's next button is hidden because saving is done from the navigation bar.
        view.findViewById(R.id.btn_next).setVisibility(View.GONE);
        ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), true);
        initNav();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    private void initNav() {
        mNavigation.setTitle(R.string.sidebar_account_modify_nickname_page_title);
        mNavigation.showEditPageBarMode();
        mNavigation.setLeftClickListener(view -> {
            hideSoftInput();
            backToLastFragment();
        });
        mNavigation.getRightTextView().setOnClickListener(view -> {
            String name = mEdt.getText().toString();
            // isEmpty only rejects a zero-length string, so a name made only of spaces such as "
            // " is still sent.
            if(TextUtils.isEmpty(name)) {
                Utility.showToast(R.string.common_view_nickname_can_not_be_blank);
                return;
            }

            //发送HTTP请求去改名称
            new RefreshNameRequest(name).sendRequestAsync();
        });
    }

    @Override
    public void onConfirm(String responseContent) {
        Utility.showToast(R.string.common_refresh_refresh_success);
        backToLastFragment();
    }

    @Override
    public void onReject(int errorCode, String errorMessage) {
        Utility.showToast(R.string.common_setting_info_failed);
    }

    /**
     * A non-static inner class, so getDelegate can return the enclosing fragment to receive
     * onConfirm and onReject.
     */
    private class RefreshNameRequest extends PatchJsonRequest {
        private String name;

        RefreshNameRequest(String name) {
            this.name = name;
        }

        @Override
        protected String getJson() {
            JSONObject postBody = new JSONObject();
            try {
                postBody.put("nickName", name);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns null as the body if the JSON cannot be built.
                return null;
            }
            return postBody.toString();
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            // The request carries the account token in its headers.
            return getHeaderWithToken();
        }

        @Override
        protected String getUrl() {
            // The path is relative to the account API base and targets the current user's own
            // profile.
            return URL_ACCOUNT_API + "/users/@me/profile/";
        }

        @Override
        protected BaseRequest.Delegate getDelegate() {
            return ChangeNameFragment.this;
        }
    }
}

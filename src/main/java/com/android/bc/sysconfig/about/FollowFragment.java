/*
 * Shows a follow-us list of four third-party app entries and opens the chosen app. In
 * onActivityCreated, views are bound first, then the data is set up, then the listeners; the later
 * two steps depend on the fields the first one sets. Each entry is shown only when its description
 * string is non-empty. A tap on a visible entry builds intents through OpenThirdAppHelper and
 * starts the app intent, falling back to the web intent if starting it throws. The navigation back
 * arrow calls backToBottomFragment, while the system back press calls backToLastFragment.
 */
package com.android.bc.sysconfig.about;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.sysconfig.SettingsItemLayout;

/**
 * Follow fragment.
 */
public class FollowFragment extends BCFragment implements View.OnClickListener {
    private BCNavigationBar mNav;
    private SettingsItemLayout mFacebookItem;
    private SettingsItemLayout mTwitterItem;
    private SettingsItemLayout mInstagramItem;
    private SettingsItemLayout mYoutubeItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follow_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        initViewData();
        setListener();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled by this fragment after it has navigated
        // back itself.
        backToLastFragment();
        return true;
    }

    private void initViewData() {
        // INVISIBLE, unlike GONE, keeps the right button's space in the navigation bar, so the
        // title layout does not shift.
        mNav.getRightButton().setVisibility(View.INVISIBLE);
        mNav.setTitle(R.string.sidebar_follow_us_page_title);

        // Each entry follows the same rule: an empty description hides the item with GONE so it
        // takes no space, and a non-empty one sets the label and icon instead.
        String facebookDesc = "";
        if (TextUtils.isEmpty(facebookDesc)) {
            mFacebookItem.setVisibility(View.GONE);
        } else {
            mFacebookItem.setText("Facebook");
            mFacebookItem.setLeftIconImgRes(R.drawable.icon_facebook);
        }

        String twitterDesc = "";
        if (TextUtils.isEmpty(twitterDesc)) {
            mTwitterItem.setVisibility(View.GONE);
        } else {
            mTwitterItem.setText("Twitter");
            mTwitterItem.setLeftIconImgRes(R.drawable.icon_twitter);
        }

        String instagramDesc = "";
        if (TextUtils.isEmpty(instagramDesc)) {
            mInstagramItem.setVisibility(View.GONE);
        } else {
            mInstagramItem.setText("Instagram");
            mInstagramItem.setLeftIconImgRes(R.drawable.icon_instagram);
        }

        String youtubeDesc = "";
        if (TextUtils.isEmpty(youtubeDesc)) {
            mYoutubeItem.setVisibility(View.GONE);
        } else {
            mYoutubeItem.setText("Youtube");
            mYoutubeItem.setLeftIconImgRes(R.drawable.icon_youtube);
        }

    }

    /**
     * One listener instance, this fragment, serves the back arrow and all four items; onClick
     * tells them apart.
     */
    private void setListener() {
        // Set navigation bar listener.
        mNav.getLeftButton().setOnClickListener(this);

        // Set social app item listeners.
        mFacebookItem.setOnClickListener(this);
        mTwitterItem.setOnClickListener(this);
        mInstagramItem.setOnClickListener(this);
        mYoutubeItem.setOnClickListener(this);
    }

    private void findViews() {
        // Each lookup casts the view found by id, so the layout must declare these ids with the
        // matching view types.
        mNav = (BCNavigationBar)getView().findViewById(R.id.nav_follow);
        mFacebookItem = (SettingsItemLayout)getView().findViewById(R.id.follow_facebook);
        mTwitterItem = (SettingsItemLayout)getView().findViewById(R.id.follow_twitter);
        mInstagramItem = (SettingsItemLayout)getView().findViewById(R.id.follow_instagram);
        mYoutubeItem = (SettingsItemLayout)getView().findViewById(R.id.follow_youtube);
    }

    @Override
    public void onClick(View v) {
        // The back arrow is matched by reference to the navigation bar's left button. Every other
        // click is treated as an app entry and dispatched by its view id.
        if (v == mNav.getLeftButton()) {
            backToBottomFragment();
        } else {
            gotoThirdAppByViewId(v.getId());
        }
    }

    /**
     * Opens the third-party app for the clicked item, falling back to its web intent.
     */
    private void gotoThirdAppByViewId(int resId) {
        // Find used intent and web intent.
        Intent usedIntent = null;
        Intent usedWebIntent = null;
        // An id that matches no case leaves both intents null, so the click does nothing.
        switch (resId) {
            case R.id.follow_facebook:
                usedIntent = OpenThirdAppHelper.getOpenFacebookIntent(getContext());
                usedWebIntent = OpenThirdAppHelper.getOpenFacebookWebIntent(getContext());
                break;

            case R.id.follow_twitter:
                usedIntent = OpenThirdAppHelper.getOpenTwitterIntent(getContext());
                usedWebIntent = OpenThirdAppHelper.getOpenTwitterWebIntent(getContext());
                break;

            case R.id.follow_instagram:
                usedIntent = OpenThirdAppHelper.getOpenInstagramIntent(getContext());
                usedWebIntent = OpenThirdAppHelper.getOpenInstagramWebIntent(getContext());
                break;

            case R.id.follow_youtube:
                usedIntent = OpenThirdAppHelper.getOpenYoutubeIntent(getContext());
                usedWebIntent = OpenThirdAppHelper.getOpenYoutubeWebIntent(getContext());
                break;
        }
        // Then find used intent to open app else web intent.
        if (usedIntent != null) {
            // startActivity throws when no activity can handle the intent. In that case the web
            // intent for the same entry is started instead, outside any further catch.
            try {
                getActivity().startActivity(usedIntent);
            } catch (Exception e) {
                getActivity().startActivity(usedWebIntent);
            }
        }
    }
}

package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the pages that pick one entry of a list: it shows a RemotePositionSelPage, then lets
 * the subclass set up the page (initViews) and fill it (iniData).
 */
public abstract class RemotePositionSelBaseFragment extends BCFragment {
    protected RemotePositionSelPage mPage;
    protected Channel mSelectChannel;
    protected List<String> mStringList = new ArrayList<>();
    protected int mSelIndex = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mPage = new RemotePositionSelPage(inflater.getContext());
        return mPage;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        iniData();
    }

    public void initViews() {
    }

    public abstract void iniData();

    // The channel being configured, as chosen before this page opened.
    protected Channel getEditChannel() {
        return getGlobalEditChannel();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}

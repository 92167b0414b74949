/*
 * Base for the player console pages: it inflates the layout named by getLayoutID and, once the
 * activity exists, takes the channel and state providers from the parent fragment.
 */
package com.android.bc.player.consolefragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.bc.component.BCFragment;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerStateProvider;

public abstract class ConsoleFragment
        extends BCFragment
{
    protected IPlayerChannelProvider mPlayerChannelProvider;
    protected IPlayerStateProvider mPlayerStateProvider;

    abstract int getLayoutID();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false; the fragment framework adds the returned view to the container.
        return inflater.inflate(this.getLayoutID(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // player channel provider
        Fragment fragment = this.getParentFragment();
        // Each interface is checked separately; a parent implementing neither leaves both fields
        // null, and subclasses must call this before using the getters.
        if (fragment instanceof IPlayerChannelProvider)
        {
            this.mPlayerChannelProvider = (IPlayerChannelProvider) fragment;
        }

        // player state provider
        if (fragment instanceof IPlayerStateProvider)
        {
            this.mPlayerStateProvider = (IPlayerStateProvider) fragment;
        }
    }

    protected IPlayerChannelProvider getPlayerChannelProvider()
    {
        return this.mPlayerChannelProvider;
    }

    protected IPlayerStateProvider getPlayerStateProvider()
    {
        return this.mPlayerStateProvider;
    }
}

/*
 * Connects a preview console's entry buttons (PTZ, clip, talk, playback) and a disk-error banner
 * to a FirstMenuDelegate. The constructor looks up views in the given controller view and
 * registers itself as click listener. reloadPages shows or hides entries from device flags. The
 * three tip methods show or hide the banner and replace the error button's click listener each
 * time. The controller view must be non-null, because the constructor only logs and returns
 * otherwise, leaving every view field null.
 */
package com.android.bc.player;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCPlayerConsoleFirstMenu implements View.OnClickListener {

    private View mContentView;

    private static final String TAG = "PreviewFirstMenu";

    private View mPTZLayout;
    private View mTalkLayout;
    private View mClipLayout;
    private View mHasPlaybackLayout;
    private View mHddErrorLayout;

    private TextView    mHddErrorButton;
    private TextView    mHddErrorTipsTv;
    private ImageView   mPTZButton;
    private ImageView   mClipButton;
    private ImageView   mTalkButton;
    private ImageView   mPlaybackButton;


    private FirstMenuDelegate mFirstMenuDelegate;

    public BCPlayerConsoleFirstMenu(View controllerView ){
        if(controllerView == null){
            Log.e(TAG, "(BCPlayerConsoleFirstMenu) --- error instantiation !!! ");
            return ;
        }
        mContentView = controllerView ;
        findViews();
        setListener();
    }

    private void findViews(){
        mClipLayout = mContentView.findViewById(R.id.preview_clip_entry_layout);
        mTalkLayout = mContentView.findViewById(R.id.preview_talk_entry_layout);
        mPTZLayout = mContentView.findViewById(R.id.preview_ptz_entry_layout);
        mHasPlaybackLayout = mContentView.findViewById(R.id.preview_playback_entry_layout);

        mHddErrorLayout = mContentView.findViewById(R.id.hdd_error_layout);

        mHddErrorTipsTv = mContentView.findViewById(R.id.hdd_error_tips_tv);
        mHddErrorButton = mContentView.findViewById(R.id.hdd_error_button);

        mClipButton = mContentView.findViewById(R.id.preview_clip_entry_button);
        mTalkButton = mContentView.findViewById(R.id.preview_talk_entry_button);
        mPTZButton = mContentView.findViewById(R.id.preview_ptz_entry_button);
        mPlaybackButton = mContentView.findViewById(R.id.playback_entry_button);
    }

    /**
     * The error button starts with this listener, which falls into onClick's default case; the tip
     * methods replace it with their own lambdas.
     */
    private void setListener(){

        mClipButton.setOnClickListener(this);
        mTalkButton.setOnClickListener(this);
        mPTZButton.setOnClickListener(this);
        mPlaybackButton.setOnClickListener(this);
        mHddErrorButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v ){
        // With no delegate set, a tap only reports through Utility.showErrorTag and nothing is
        // dispatched.
        if(mFirstMenuDelegate == null){
            Utility.showErrorTag();
            return ;
        }
        switch (v.getId()){

            case R.id.preview_ptz_entry_button:
                mFirstMenuDelegate.onPTZClick();
                break;
            case R.id.preview_clip_entry_button:
                mFirstMenuDelegate.onClipClick();
                break;
            case R.id.preview_talk_entry_button:
                mFirstMenuDelegate.onTalkClick();
                break;
            case R.id.playback_entry_button:
                mFirstMenuDelegate.onPlaybackClick();
                break;
            default:
                Log.e(TAG,"(onClick) --- error view id");

        }
    }

    /**
     * The PTZ entry shows if either PTZ flag is set, and playback shows only when it is not
     * disabled and records exist. The banner is hidden only when hasHDD and isFault are both
     * false. For example, hasHDD true and isFault false leaves it as it was.
     */
    public void reloadPages(boolean hasPTZ, boolean hasPTZControl, boolean hasTalk, boolean hasClip,
                            boolean disablePlayback, boolean isOnline, boolean hasPlaybackRecord,
                            boolean hasHDD, boolean isFault, boolean isWiFiCam, boolean hasLightOn, boolean hasSirenOn) {

        mPTZLayout.setVisibility(hasPTZ || hasPTZControl ? View.VISIBLE : View.GONE);
        mTalkLayout.setVisibility(hasTalk ? View.VISIBLE : View.GONE);
        mClipLayout.setVisibility(hasClip ? View.VISIBLE : View.GONE);
        mHasPlaybackLayout.setVisibility(!disablePlayback && hasPlaybackRecord ? View.VISIBLE : View.GONE);

        if(!hasHDD && !isFault){
            mHddErrorLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The banner is shown first, then hidden again for an SD card in message mode. The button is
     * shown and linked to onShowNoHddTipsClick only when showButton is set.
     */
    public void showNoHddErrorTips(boolean isSDCard, boolean showButton, boolean messageMode) {
        mHddErrorLayout.setVisibility(View.VISIBLE);
        if (isSDCard){
            mHddErrorTipsTv.setText(R.string.live_no_sd_card_tip);
            if (messageMode) {
                mHddErrorLayout.setVisibility(View.GONE);
            }
        } else {
            mHddErrorTipsTv.setText(R.string.remote_playback_setting_menu_no_hdd_tip);
        }
        if(showButton){
            mHddErrorButton.setVisibility(View.VISIBLE);
            mHddErrorButton.setOnClickListener(view -> {
                if(mFirstMenuDelegate == null)
                    return ;
                mFirstMenuDelegate.onShowNoHddTipsClick();
            });
        }else{
            mHddErrorButton.setVisibility(View.GONE);
        }
    }

    /**
     * The button text is always set to Format and shown, and tapping it calls
     * onHddNeedToFormatClick if a delegate is set. The tip text depends on SD card versus disk.
     */
    public void showHddNoFormatTips(boolean isSDCard){
        mHddErrorLayout.setVisibility(View.VISIBLE);
        mHddErrorButton.setText(R.string.common_Format);
        mHddErrorButton.setVisibility(View.VISIBLE);

        if (isSDCard){
            mHddErrorTipsTv.setText(R.string.remote_playback_setting_menu_sd_card_not_formatted_tip);
        } else {
            mHddErrorTipsTv.setText(R.string.live_hdd_not_formatted_tip);
        }
        mHddErrorButton.setOnClickListener(view -> {
            if(mFirstMenuDelegate == null) {
                return;
            }
            mFirstMenuDelegate.onHddNeedToFormatClick();
        });

    }

    public void hideHddErrorTips(){
        mHddErrorLayout.setVisibility(View.GONE);
    }

    public void setPreviewFirstMenuDelegate(FirstMenuDelegate firstMenuDelegate){
        this.mFirstMenuDelegate = firstMenuDelegate;
    }

    public interface FirstMenuDelegate{

        void onPlaybackClick();

        void onPTZClick();

        void onClipClick();

        void onTalkClick();

        void onHddNeedToFormatClick();

        void onShowNoHddTipsClick();
    }
}

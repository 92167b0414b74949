/*
 * Base fragment for setup screens that play a success sound and a failure sound. Subclasses create
 * the two MediaPlayers with initMediaPlayer, attach listeners, and toggle playback. Playback is
 * paused when the fragment is hidden, and the players are released in onDestroy. It also maps the
 * system language to a tag such as "de-de" and checks it against the languages listed in the
 * edited device's profile. "se-se" serves both as the fallback tag and as the marker that a device
 * supports sound tips.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.media.MediaPlayer;

import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.Locale;

public class PlayTipsSoundFragment extends BCFragment {
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mFailedMediaPlayer;
    /**
     * Overwritten by isShowSoundTipsDeviceMode. The initial true only holds until that method
     * runs.
     */
    private boolean mIsSupportSoundTipsDevice=true;
    /**
     * Null until getSystemLanguage runs, which happens in isUseSupportLanguage or lazily in
     * getDeviceLanguage.
     */
    private String mLanguage;

    /**
     * True only when the profile's language list contains "se-se" in any case. False when there is
     * no edited device, no profile, or no list.
     */
    protected boolean isShowSoundTipsDeviceMode(){
        Device device= GlobalAppManager.getInstance().getEditDevice();
        if (device==null){
            return false;
        }
        ProfileDeviceInfoBean deviceInfoBean=device.getProfileDeviceInfo();
        if (deviceInfoBean==null||deviceInfoBean.getQrScan().getLanguages()==null){
            mIsSupportSoundTipsDevice=false;
            return mIsSupportSoundTipsDevice;
        }
        String[] strings=deviceInfoBean.getQrScan().getLanguages();
        mIsSupportSoundTipsDevice=false;
        for (String string:strings){
            if ("se-se".equalsIgnoreCase(string)){
                mIsSupportSoundTipsDevice=true;
                break;
            }
        }
        return mIsSupportSoundTipsDevice;
    }

    /**
     * Sets only the success player and leaves mFailedMediaPlayer as it was, so without an earlier
     * two-sound call the failed-sound methods do nothing.
     */
    protected void initMediaPlayer(int soundId){
        mMediaPlayer=MediaPlayer.create(getContext(),soundId);
    }

    protected void initMediaPlayer(int soundId,int failedSoundId){
        mMediaPlayer=MediaPlayer.create(getContext(),soundId);
        mFailedMediaPlayer=MediaPlayer.create(getContext(),failedSoundId);
    }

    /**
     * Has to be called after initMediaPlayer, otherwise the player is null and the listener is
     * dropped.
     */
    protected void setMediaPlayerCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener){
        if (mMediaPlayer==null){
            return;
        }
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    protected void setFailedMediaPlayerCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener){
        if (mFailedMediaPlayer==null){
            return;
        }
        mFailedMediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    /**
     * Pausing keeps the position, but the next start always rewinds to 0, so the sound replays
     * from the beginning rather than resuming.
     */
    protected void playOrStopTheSound(){
        if (mMediaPlayer==null){
            return;
        }

        if (mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }else {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        }
    }

    protected void playOrStopTheFailedSound(){
        if (mFailedMediaPlayer==null){
            return;
        }

        if (mFailedMediaPlayer.isPlaying()){
            mFailedMediaPlayer.pause();
        }else {
            mFailedMediaPlayer.seekTo(0);
            mFailedMediaPlayer.start();
            // The volume is set right after start on every play.
            mFailedMediaPlayer.setVolume(3,3);
        }
    }


    /**
     * Recomputes mLanguage on each call. Returns true when the profile lists the mapped tag and
     * that tag is not "se-se". For example, system "de" gives "de-de", and the list
     * ["se-se","de-de"] gives true; an unmapped language becomes "se-se", is skipped, and gives
     * false.
     */
    protected boolean isUseSupportLanguage(){
        getSystemLanguage();
        Device device= GlobalAppManager.getInstance().getEditDevice();
        ProfileDeviceInfoBean profileDeviceInfoBean=device.getProfileDeviceInfo();
        if (profileDeviceInfoBean!=null&&profileDeviceInfoBean.getQrScan().getLanguages()!=null){
            for (String language:profileDeviceInfoBean.getQrScan().getLanguages()){
                if (mLanguage.equalsIgnoreCase(language)){
                    if (mLanguage.equalsIgnoreCase("se-se")){
                        continue;
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Compares the code from Utility.getLanguageOfCountry with each Locale's language code and
     * stores the matching tag. For example "zh" gives "zh-hk" and "ja" gives "ja-ja"; any unlisted
     * code gives "se-se".
     */
    private void getSystemLanguage(){
        String systemLanguage = Utility.getLanguageOfCountry();
        if (systemLanguage.equals(new Locale("en").getLanguage())) {
            mLanguage = "en-us";
        } else if (systemLanguage.equals(new Locale("de").getLanguage())) {
            mLanguage = "de-de";
        } else if (systemLanguage.equals(new Locale("es").getLanguage())) {
            mLanguage = "es-es";
        } else if (systemLanguage.equals(new Locale("it").getLanguage())) {
            mLanguage = "it-it";
        } else if (systemLanguage.equals(new Locale("ja").getLanguage())) {
            mLanguage = "ja-ja";
        } else if (systemLanguage.equals(new Locale("zh").getLanguage())) {
            mLanguage = "zh-hk";
        } else if (systemLanguage.equals(new Locale("tr").getLanguage())) {
            mLanguage = "tr-tr";
        } else if (systemLanguage.equals(new Locale("sv").getLanguage())) {
            mLanguage = "sv-se";
        } else if (systemLanguage.equals(new Locale("nl").getLanguage())) {
            mLanguage = "nl-nl";
        } else if (systemLanguage.equals(new Locale("ru").getLanguage())) {
            mLanguage = "ru-ru";
        } else if (systemLanguage.equals(new Locale("ko").getLanguage())) {
            mLanguage = "ko-ko";
        } else if (systemLanguage.equals(new Locale("fr").getLanguage())) {
            mLanguage = "fr-fr";
        } else if (systemLanguage.equals(new Locale("pl").getLanguage())) {
            mLanguage = "pl-pl";
        } else if (systemLanguage.equals(new Locale("fi").getLanguage())) {
            mLanguage = "fi-fi";
        } else {
            mLanguage = "se-se";
        }
    }

    /**
     * Computes mLanguage only once. It returns that tag unchanged when there is no edited device
     * or the device supports five countries. Otherwise it returns the tag only if the profile
     * lists it and it is not "se-se", else "se-se". For example, "fr-fr" against the list
     * ["en-us"] gives "se-se".
     */
    protected String getDeviceLanguage(){
        Device device= GlobalAppManager.getInstance().getEditDevice();
        if (mLanguage==null){
            getSystemLanguage();
        }
        if (device==null||device.isSupportFiveCountries()){
            return mLanguage;
        }
        ProfileDeviceInfoBean deviceInfoBean=device.getProfileDeviceInfo();
        if (deviceInfoBean!=null){
            for (String string:deviceInfoBean.getQrScan().getLanguages()){
                if (mLanguage.equalsIgnoreCase(string)){
                    if (mLanguage.equalsIgnoreCase("se-se")){
                        continue;
                    }
                    return mLanguage;
                }
            }
            return "se-se";
        }
        return "se-se";
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
        if (mFailedMediaPlayer!=null&&mFailedMediaPlayer.isPlaying()){
            mFailedMediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer!=null){
            mMediaPlayer.release();
        }
        if (mFailedMediaPlayer!=null){
            mFailedMediaPlayer.release();
        }
    }

    /**
     * Returns null if neither language method has run yet.
     */
    public String getLanguage() {
        return mLanguage;
    }
}

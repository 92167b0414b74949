/*
 * Lets the user pick one of four push notification sounds and keeps the choice on the push server.
 * When the view is created, a GET request fetches this listener's current defaultSound and marks
 * the matching row. Tapping a row marks it at once, plays a preview through a MediaPlayer and
 * sends a PATCH with the new sound. mCurr holds the last index the server confirmed, and a failed
 * PATCH redraws the list from it. One row index is used for SOUNDS, NotificationUtil.SOUNDS_ID and
 * NotificationUtil.SOUNDS_EXACT.
 */
package com.android.bc.sysconfig.settings;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.bean.RemoteNormalItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.NotificationUtil;
import com.android.bc.util.Utility;
import com.example.pushinterface.PushAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSoundFragment extends BCFragment {
    /**
     * Preview volume, half of the player's full level, applied to both left and right channels in
     * play.
     */
    private static final float BEEP_VOLUME = 0.50f;
    private BCNavigationBar mNav;
    private RecyclerView mRcy;
    private BCRemoteRecyclerAdapter adapter;
    /**
     * Preview player. play releases and replaces it on each tap, so only the latest preview
     * sounds, and it is left null after a failed preview.
     */
    MediaPlayer mediaPlayer;
    /**
     * Base URL for both the GET and the PATCH below, each followed by /listeners/ and the serial
     * number.
     */
    public static final String URL_PUSH_API = BaseRequest.URL_PUSH;
    /**
     * Row labels in display order, resolved once when the class loads. A row's position is also
     * its index into SOUNDS_ID for the preview and into SOUNDS_EXACT for the value sent to the
     * server.
     */
    private static final String[] SOUNDS = {
            Utility.getResString(R.string.sidebar_settings_page_classic_notification_sound),
            Utility.getResString(R.string.sidebar_settings_page_soft_notification_sound),
            Utility.getResString(R.string.sidebar_settings_page_loud_notification_sound),
            Utility.getResString(R.string.common_default)
    };

    /**
     * Index of the sound the server last confirmed. It stays 0 until GetSoundRequest finds a match
     * and changes again only after a successful PATCH.
     */
    private int mCurr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_sound_fragment, container, false);
    }

    private LoadDataView mLoadLl;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNav = view.findViewById(R.id.nav);
        mRcy = view.findViewById(R.id.rcy);
        mNav.setTitle(Utility.getResString(R.string.sidebar_settings_page_notification_sound));
        mNav.getLeftButton().setVisibility(View.VISIBLE);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setLeftClickListener(v -> backToLastFragment());
        // Starts with no rows; GetSoundRequest fills it once the current sound is known.
        adapter = new BCRemoteRecyclerAdapter(null);
        adapter.setOnItemEventListener(new OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean isSwitchOn, Bundle bundle) {
                // tag is the tapped row index as text, so a non-numeric tag throws here. The
                // tapped row is marked before the server confirms; on failure setFail redraws the
                // list from mCurr.
                adapter.loadData(getListItems(Integer.valueOf(tag)));
                play(NotificationUtil.SOUNDS_ID[Integer.valueOf(tag)]);
                // Progress stays visible until SetSoundRequest ends; both its success path and
                // setFail stop it.
                mNav.showProgress();
                setSound(Integer.valueOf(tag));
            }
        });
        mRcy.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcy.setAdapter(adapter);
        mLoadLl = view.findViewById(R.id.load_ll);
        // The loading view covers the list until the GET succeeds; on failure it offers a retry
        // that sends the same request again.
        mLoadLl.setLoading(R.string.common_loading_info);
        loadCurrentSound();
        mLoadLl.setRetryListener(v -> loadCurrentSound());
    }

    /**
     * Plays the raw resource with the given id, or the system default notification sound when id
     * is -1. Any failure is swallowed, leaving mediaPlayer null and no preview.
     */
    private void play(int id) {
        AssetFileDescriptor file = null;
        try {
            if (mediaPlayer != null) {
                // Frees the previous preview so quick taps do not stack players.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Volume keys now adjust the music stream, the same stream the preview plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            if (id != -1) {
                file = getResources().openRawResourceFd(id);
                mediaPlayer.setDataSource(
                        file.getFileDescriptor(),
                        file.getStartOffset(),
                        file.getLength());
                // setDataSource has finished with the descriptor when it returns, so it is closed
                // here rather than after playback.
                file.close();

            } else {
                mediaPlayer.setDataSource(getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            // prepare blocks until the clip is ready, so start can follow directly without a
            // prepared listener.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Releases whatever was built and closes the descriptor in case setDataSource threw
            // before the close above.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (file != null) {
                try {
                    file.close();
                } catch (Exception ignored) {
                }
            }
            mediaPlayer = null;
        }
    }

    @Override
    protected void onFragmentInVisible() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        } catch (Exception e) {

        }
        super.onFragmentInVisible();
    }

    private void setSound(int index) {
        // The result arrives in SetSoundRequest.onConfirm or onReject.
        new SetSoundRequest(index).sendRequestAsync();
    }

    private void loadCurrentSound() {
        new GetSoundRequest().sendRequestAsync();
    }

    /**
     * Builds the rows with the confirmed sound mCurr marked; the second argument is true only for
     * the last row. With mCurr = 2, rows 0 to 3 are built and only the third is marked.
     */
    private List getListItems() {
        List list = new ArrayList();
        for (int i = 0; i < SOUNDS.length; i++) {
            list.add(new RemoteNormalItem(SOUNDS[i], i == SOUNDS.length - 1, mCurr == i, i));
        }
        return list;
    }

    /**
     * Same rows as getListItems() but marked at exact, which shows a tapped choice before the
     * server answers.
     */
    private List getListItems(int exact) {
        List list = new ArrayList();
        for (int i = 0; i < SOUNDS.length; i++) {
            list.add(new RemoteNormalItem(SOUNDS[i], i == SOUNDS.length - 1, exact == i, i));
        }
        return list;
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    /**
     * Reads this device's listener record from the push server, keyed by get32SerialNumber.
     */
    private class GetSoundRequest extends GetRequest implements BaseRequest.Delegate {

        @Override
        protected String getUrl() {
            return URL_PUSH_API + "/listeners/" + GlobalApplication.getInstance().get32SerialNumber();
        }

        @Override
        public void onConfirm(String jsonStr) {
            Gson gson = new Gson();
            PushBean pushBean = gson.fromJson(jsonStr, PushBean.class);
            // Status code 0 is success; any other code shows the load-failed state with its retry.
            int code = pushBean.getStatus().getCode();
            if (code == 0) {
                mLoadLl.setVisibility(View.GONE);
                String sound = pushBean.getData().getDefaultSound();
                // Maps the server's sound name back to a row index. With no match, mCurr keeps its
                // value, and with duplicates the last match wins.
                for (int i = 0; i < NotificationUtil.SOUNDS_EXACT.length; i++) {
                    if (NotificationUtil.SOUNDS_EXACT[i].equals(sound)) {
                        mCurr = i;
                    }
                }
                adapter.loadData(getListItems());
            } else {
                mLoadLl.setLoadFailedState(R.string.common_load_failed);
            }
        }

        @Override
        public void onReject(int errorCode, String errorMsg) {
            mLoadLl.setLoadFailedState(R.string.common_load_failed);
        }

        @Override
        protected BaseRequest.Delegate getDelegate() {
            return this;
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            return null;
        }

        @Override
        protected Map<String, String> getParamsMap() {
            return null;
        }
    }

    /**
     * Sends the chosen sound to the same listener URL as a JSON PATCH.
     */
    private class SetSoundRequest extends PatchJsonRequest implements BaseRequest.Delegate {

        private SetSoundRequest(int index) {
            this.index = index;
        }

        private int index;

        /**
         * The body carries the serial number as clientId, the push adapter's type and token, and
         * the sound name at index in SOUNDS_EXACT. A JSONException is only printed, and the body
         * is still sent as built so far.
         */
        @Override
        protected String getJson() {
            JSONObject content = new JSONObject();
            String id = GlobalApplication.getInstance().get32SerialNumber();
            PushAdapter pushAdapter = PushManager.getPushAdapter();
            try {
                content.put("clientId", id);
                content.put("clientType", pushAdapter.getType());
                content.put("token", pushAdapter.getToken(getContext()));
                content.put("defaultSound", NotificationUtil.SOUNDS_EXACT[index]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return content.toString();
        }

        @Override
        protected String getUrl() {
            return URL_PUSH_API + "/listeners/" + GlobalApplication.getInstance().get32SerialNumber();
        }

        @Override
        public void onConfirm(String jsonStr) {
            try {
                // Only status code 0 counts as success. A body that is not JSON or has no
                // status.code also goes to setFail.
                int code = (new JSONObject(jsonStr)).getJSONObject("status").getInt("code");
                if (code == 0) {
                    // The previous index is read before it is overwritten, defaulting to 0, so
                    // setChannelSound receives both the old and the new index.
                    int old = (Integer) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_PUSH_SOUND", 0);
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_PUSH_SOUND", index);
                    Log.d("--->", "set success: setChannelSound");
                    Log.d("--->", "index=" + index);
                    GlobalApplication.getInstance().setChannelSound(old, index);
                    // UI work goes through UIHandler, as in setFail. mCurr is updated only after
                    // this, so only a confirmed index is used for later redraws.
                    UIHandler.post(() -> mNav.stopProgress());
                    mCurr = index;

                } else {
                    setFail();
                }
            } catch (JSONException e) {
                setFail();
                e.printStackTrace();
            }

        }

        /**
         * Reverts the optimistic mark by rebuilding the rows from mCurr, which still holds the
         * last confirmed index, and shows a failure toast.
         */
        private void setFail() {
            UIHandler.post(() -> {
                mNav.stopProgress();
                BCToast.showToast(GlobalApplication.getInstance(), R.string.common_operate_failed);
                adapter.loadData(getListItems());
            });
        }

        @Override
        public void onReject(int errorCode, String errorMsg) {
            // A rejected request takes the same revert path as a non-zero status.
            setFail();
        }

        @Override
        protected BaseRequest.Delegate getDelegate() {
            return this;
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            return null;
        }
    }

}

package com.android.bc.remoteConfig.Model;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.TimeLapse.TimeLapsePictureCacheHelper;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads the time-lapse tasks of the current channel from its storage, and for one task the days
 * and files it made: the videos of a video task, the photos (by day) of a photo task, with a
 * picture to show for the task. Results arrive through M2PCallback, on the SDK's thread.
 */
public class TimeLapseAlbumModel {
    private static final String TAG = "TimeLapseAlbumModel";

    private final Channel mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    private final List<ICallbackDelegate> mCallbacks = new ArrayList<>();
    private TimeLapsePhotoSearchQueue mPhotoSearchQueue;
    private boolean mIsRemoved;

    private ICallbackDelegate keep(ICallbackDelegate delegate) {
        synchronized (mCallbacks) {
            mCallbacks.add(delegate);
        }
        return delegate;
    }

    private interface Sender {
        int send();
    }

    /**
     * Posts a command to the channel and hands its answer on: OK, timeout or failure.
     */
    private void post(Sender sender, BC_CMD_E cmd, M2PCallback<Object> next) {
        post(sender, cmd, next, false);
    }

    /**
     * @param isDeviceCommand whether the device (not the channel) answers the command: downloads
     *                        and deletions are answered by the device
     */
    private void post(Sender sender, BC_CMD_E cmd, M2PCallback<Object> next, boolean isDeviceCommand) {
        if (mChannel == null || mChannel.getDevice() == null) {
            next.onFailed(-1);
            return;
        }
        final ICallbackDelegate[] holder = new ICallbackDelegate[1];
        holder[0] = keep((s, code, bundle) -> {
            CMDSubscriptionCenter.unsubscribe(holder[0]);
            if (mIsRemoved) {
                return;
            }
            if (BC_RSP_CODE.E_BC_RSP_OK == code) {
                next.onSuccess(null);
            } else if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == code) {
                next.onTimeout(code.getValue());
            } else {
                next.onFailed(code.getValue());
            }
        });
        Device.DeviceCommand command = new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return sender.send();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                CMDSubscriptionCenter.unsubscribe(holder[0]);
                if (!mIsRemoved) {
                    next.onFailed(errorCode);
                }
            }
        };
        if (isDeviceCommand) {
            mChannel.getDevice().postAsync(command, cmd, holder[0]);
        } else {
            mChannel.postAsync(command, cmd, holder[0]);
        }
    }

    /**
     * An M2PCallback that passes failure and timeout on to the caller's and only handles success.
     */
    private abstract static class Step implements M2PCallback<Object> {
        private final M2PCallback<?> mOuter;

        Step(M2PCallback<?> outer) {
            mOuter = outer;
        }

        @Override
        public void onFailed(int what) {
            mOuter.onFailed(what);
        }

        @Override
        public void onTimeout(int what) {
            mOuter.onTimeout(what);
        }
    }

    public void getTimeLapseTaskInfo(M2PCallback<ArrayList<TimeLapseTaskData>> callback) {
        post(() -> {
            Device device = mChannel.getDevice();
            return JniAPI.nativeTimelapseTaskSearch(device.getDeviceHandle(), mChannel.getChannelId(),
                    device.getDeviceUid());
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_SEARCH, new Step(callback) {
            @Override
            public void onSuccess(Object data) {
                ArrayList<TimeLapseTaskData> tasks = mChannel.getTimeLapseTaskData();
                // The search does not tell the kind of a task; the channel's config does, for the
                // task it describes. Other tasks are taken as photo tasks.
                TimeLapse config = mChannel.mTimeLapse;
                for (TimeLapseTaskData task : tasks) {
                    if (config != null && task.getId() != null && task.getId().equals(config.id)) {
                        task.setType(config.type);
                    }
                }
                callback.onSuccess(tasks);
            }
        });
    }

    /**
     * Finds the days of the task that hold files (latest first).
     */
    public void searchTaskDates(TimeLapseTaskData task, M2PCallback<Object> callback) {
        final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        post(() -> mChannel.timeLapseDateSearch(task.getId(), year, false),
                BC_CMD_E.E_BC_CMD_TIMELAPSE_DATE_SEARCH, callback);
    }

    /**
     * Finds the videos of the task, from its start until now, into task.getFileInfoList(). The
     * device gives no cover picture for them here, so a success without files or cover is reported
     * as a failure: the caller then shows the task without a picture.
     */
    public void getVideoFileInfoAndImage(TimeLapseTaskData task, M2PCallback<Object> callback) {
        Calendar start = Calendar.getInstance();
        long startMillis = task.getStartTimeMillisFormProperty();
        if (startMillis > 0) {
            start.setTimeInMillis(startMillis);
        } else {
            start.add(Calendar.YEAR, -1);
        }
        Calendar end = Calendar.getInstance();
        post(() -> mChannel.getVideoTimeLapseFileInfo(task.getId(),
                start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND),
                end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND), 0),
                BC_CMD_E.E_BC_CMD_TIMELAPSE_MP4_SEARCH, new Step(callback) {
                    @Override
                    public void onSuccess(Object data) {
                        if (task.getVideoCoverYUV() != null) {
                            callback.onSuccess(task);
                        } else {
                            callback.onFailed(-1);
                        }
                    }
                });
    }

    /**
     * Finds the days of the task, the photos of the latest day, and fetches the thumbnail of its
     * latest photo into task.getThumbnailImagePath().
     */
    public void getPhotoFileInfoAndImage(TimeLapseTaskData task, M2PCallback<Object> callback) {
        searchTaskDates(task, new Step(callback) {
            @Override
            public void onSuccess(Object data) {
                if (task.getCalenderInfoList().isEmpty()) {
                    callback.onFailed(-1);
                    return;
                }
                TimeLapseTaskData.CalenderInfo latestDay = task.getCalenderInfoList().get(0);
                loadDayPhotos(task, latestDay, new Step(callback) {
                    @Override
                    public void onSuccess(Object data) {
                        FileInfo latest = findLastFile(latestDay);
                        if (latest == null) {
                            callback.onFailed(-1);
                            return;
                        }
                        fetchThumbnail(task, latest, callback);
                    }
                });
            }
        });
    }

    /**
     * Searches the first page of photos of a day of the task (the task becomes the channel's
     * current one, as the photo search works on it).
     */
    public void loadDayPhotos(TimeLapseTaskData task, TimeLapseTaskData.CalenderInfo day, M2PCallback<Object> callback) {
        if (mChannel == null) {
            callback.onFailed(-1);
            return;
        }
        mChannel.setCurrentTimeLapseTask(task);
        if (mPhotoSearchQueue != null) {
            mPhotoSearchQueue.removeAllCommand();
        }
        mPhotoSearchQueue = new TimeLapsePhotoSearchQueue(day, mChannel);
        mPhotoSearchQueue.addCommand(0, new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (!mIsRemoved) {
                    callback.onSuccess(day);
                }
            }

            @Override
            public void onFailed(int what) {
                if (!mIsRemoved) {
                    callback.onFailed(what);
                }
            }

            @Override
            public void onTimeout(int what) {
                if (!mIsRemoved) {
                    callback.onTimeout(what);
                }
            }
        });
    }

    private static FileInfo findLastFile(TimeLapseTaskData.CalenderInfo day) {
        ArrayList<FileInfo> files = day.getFileInfoList();
        if (files == null) {
            return null;
        }
        for (int i = files.size() - 1; i >= 0; i--) {
            if (files.get(i) != null) {
                return files.get(i);
            }
        }
        return null;
    }

    private void fetchThumbnail(TimeLapseTaskData task, FileInfo fileInfo, M2PCallback<Object> callback) {
        String path = fileInfo.getPictureCacheFilePath(true);
        if (TimeLapsePictureCacheHelper.isHaveCache(path)) {
            task.setThumbnailImagePath(path);
            callback.onSuccess(task);
            return;
        }
        post(() -> JniAPI.nativeDownloadTimeLapseFile(mChannel.getDevice().getDeviceHandle(), true,
                fileInfo.getDeviceFileName(), path, fileInfo.getFileSize(), mChannel.getChannelId(), task.getId()),
                BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD, new Step(callback) {
                    @Override
                    public void onSuccess(Object data) {
                        if (!TimeLapsePictureCacheHelper.isHaveCache(path)) {
                            callback.onFailed(-1);
                            return;
                        }
                        task.setThumbnailImagePath(path);
                        callback.onSuccess(task);
                    }
                }, true);
    }

    /**
     * Deletes a task and its files from the device.
     */
    public void deleteTask(TimeLapseTaskData task, M2PCallback<Object> callback) {
        post(() -> {
            Device device = mChannel.getDevice();
            return JniAPI.nativeDeleteTimeLapseTask(device.getDeviceHandle(), task.getId(), false,
                    device.getDeviceUid(), String.valueOf(mChannel.getChannelId()));
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_DELETE, new Step(callback) {
            @Override
            public void onSuccess(Object data) {
                mChannel.getTimeLapseTaskData().remove(task);
                callback.onSuccess(task);
            }
        }, true);
    }

    /**
     * Drops every answer still awaited; nothing is reported after this.
     */
    public void removeAllCallback() {
        mIsRemoved = true;
        synchronized (mCallbacks) {
            for (ICallbackDelegate delegate : mCallbacks) {
                CMDSubscriptionCenter.unsubscribe(delegate);
            }
            mCallbacks.clear();
        }
        if (mPhotoSearchQueue != null) {
            mPhotoSearchQueue.removeAllCommand();
        }
    }
}

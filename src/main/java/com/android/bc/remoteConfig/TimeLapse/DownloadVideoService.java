/*
 * Bound service that exposes an AIDL interface for downloading time-lapse videos. Each bind
 * returns a new DownloadDelegate. Its startDownload passes the channel, file list and target
 * folder to the shared DownloadTimeLapseVideoManager and relays that manager's progress and stop
 * events to the caller's listener. The service stops itself when progress reaches 100 or when a
 * stop is reported.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.bc.deviceconfig.DownloadTimeLapseVideoManager;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.remoteConfig.aidl.IDownloadDelegate;
import com.android.bc.remoteConfig.aidl.IProgressListener;

import java.util.List;

public class DownloadVideoService extends Service {
    @Override
    public IBinder onBind(Intent intent) {

        return new DownloadDelegate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class DownloadDelegate extends IDownloadDelegate.Stub{

        private IProgressListener mListener;

        @Override
        public void startDownload(int channel, List<FileInfo> fileInfo, String targetFolderPath, IProgressListener listener) throws RemoteException {
            // The field is read each time a callback fires. A later startDownload on the same
            // delegate therefore sends the events of earlier downloads to the newest listener.
            mListener = listener;
            DownloadTimeLapseVideoManager.getInstance().startDownload(channel, fileInfo, targetFolderPath, new IProgressListener() {
                @Override
                public void onProgressChange(int progress, int startTimeInMillis, long endTimeInMillis) throws RemoteException {
                    mListener.onProgressChange(progress, startTimeInMillis, endTimeInMillis);

                    // Only a value of exactly 100 counts as finished here.
                    if(progress == 100){
                        DownloadVideoService.this.stopSelf();
                    }

                }

                @Override
                public void onStop() throws RemoteException {
                    mListener.onStop();
                    DownloadVideoService.this.stopSelf();
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });
        }

        @Override
        public void stopDownload(int channel) throws RemoteException {
            DownloadTimeLapseVideoManager.getInstance().stopDownload(channel);
        }
    }
}

/*
 * Defines the binder protocol a page uses to start or stop a time-lapse download in the download
 * service. Stub is the receiving side: onTransact unpacks each incoming call and invokes the
 * method the service implements. Proxy is the calling side: it packs the arguments into a Parcel
 * and sends them through the remote binder. Both sides must agree on the descriptor, the
 * transaction codes and the exact order of the values in the Parcel. asInterface picks which side
 * a caller gets.
 */
package com.android.bc.remoteConfig.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The download service's interface: start downloading the files of a time-lapse task of a device,
 * or stop. Written out as the AIDL compiler would generate it (the build runs no AIDL step).
 */
public interface IDownloadDelegate extends IInterface {
    /**
     * @param deviceId         the device's id in the app
     * @param fileInfo         the files to download, in order
     * @param targetFolderPath the task id whose cache folder receives them
     * @param listener         told of the progress
     */
    void startDownload(int deviceId, List<FileInfo> fileInfo, String targetFolderPath, IProgressListener listener)
            throws RemoteException;

    /**
     * Sends only the device id; which job this stops is up to the service's implementation.
     */
    void stopDownload(int deviceId) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadDelegate {
        /**
         * Every call starts with this token, and the receiving side checks it with
         * enforceInterface, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.android.bc.remoteConfig.aidl.IDownloadDelegate";
        /**
         * Codes are matched by number on both sides; reordering them would send a call to the
         * wrong method.
         */
        static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopDownload = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on its own binder
            // finds it again.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process gives the Stub itself, so calls
         * are plain Java calls with no Parcel. Any other binder is wrapped in a Proxy.
         */
        public static IDownloadDelegate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadDelegate) {
                return (IDownloadDelegate) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's query for which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    int deviceId = data.readInt();
                    // Reads back what writeTypedList wrote; a list sent as null arrives as null.
                    List<FileInfo> files = data.createTypedArrayList(FileInfo.CREATOR);
                    String folder = data.readString();
                    // A listener sent as a null binder arrives as null, because asInterface
                    // returns null for it.
                    IProgressListener listener = IProgressListener.Stub.asInterface(data.readStrongBinder());
                    startDownload(deviceId, files, folder, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopDownload:
                    data.enforceInterface(DESCRIPTOR);
                    stopDownload(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled here go to Binder, which answers the framework's own codes
                    // and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDownloadDelegate {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startDownload(int deviceId, List<FileInfo> fileInfo, String targetFolderPath,
                                      IProgressListener listener) throws RemoteException {
                // Parcels come from a shared pool and are recycled in the finally block, even when
                // transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(deviceId);
                    // The write order (int, typed list, string, binder) must mirror the read order
                    // in onTransact.
                    data.writeTypedList(fileInfo);
                    data.writeString(targetFolderPath);
                    data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    // Flag 0 makes the call synchronous, so the caller blocks until the service's
                    // startDownload returns.
                    mRemote.transact(TRANSACTION_startDownload, data, reply, 0);
                    // Rethrows on this side any exception that the service wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopDownload(int deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(deviceId);
                    mRemote.transact(TRANSACTION_stopDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Carries download progress back from the service to the page that started the job. The page
 * implements Stub and passes it as the listener in startDownload; on the service side, asInterface
 * wraps that binder in a Proxy. Each report then travels as a binder call back into the page's
 * process. As in the download interface, the codes and the order of the values must match on both
 * sides.
 */
package com.android.bc.remoteConfig.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress of a time-lapse video download, reported from the download service to the page that
 * started it. Written out as the AIDL compiler would generate it (the build runs no AIDL step).
 */
public interface IProgressListener extends IInterface {
    /**
     * @param progress     0..100 over all bytes of the job
     * @param currentIndex 1-based position of the file being downloaded
     * @param currentSize  bytes done so far
     */
    void onProgressChange(int progress, int currentIndex, long currentSize) throws RemoteException;

    /**
     * Takes no arguments; the Parcel holds only the interface token.
     */
    void onStop() throws RemoteException;

    abstract class Stub extends Binder implements IProgressListener {
        /**
         * Must equal the token the Proxy writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.android.bc.remoteConfig.aidl.IProgressListener";
        /**
         * Numbered independently of the download interface; only the order within this interface
         * matters.
         */
        static final int TRANSACTION_onProgressChange = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when the listener lives in the
         * same process. Otherwise returns a Proxy that marshals each call.
         */
        public static IProgressListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IProgressListener) {
                return (IProgressListener) local;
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onProgressChange:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads happen in the order the
                    // Proxy wrote them: progress, index, size.
                    onProgressChange(data.readInt(), data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStop:
                    data.enforceInterface(DESCRIPTOR);
                    onStop();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IProgressListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onProgressChange(int progress, int currentIndex, long currentSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progress);
                    data.writeInt(currentIndex);
                    data.writeLong(currentSize);
                    // Synchronous: the service thread that reports progress waits until the page's
                    // onProgressChange returns.
                    mRemote.transact(TRANSACTION_onProgressChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, so the receiving side reads nothing after
                    // enforceInterface.
                    mRemote.transact(TRANSACTION_onStop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

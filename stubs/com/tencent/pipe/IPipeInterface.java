/*
 * Stand-in for the app store's pipe AIDL interface (the service the SDK binds in sandbox mode).
 * Only what the SDK calls: sendEvent, and Stub.asInterface in the usual AIDL shape.
 */
package com.tencent.pipe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IPipeInterface extends IInterface {
    void sendEvent(int event, Map data) throws RemoteException;

    abstract class Stub extends Binder implements IPipeInterface {
        private static final String DESCRIPTOR = "com.tencent.pipe.IPipeInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Local object when the service runs in this process, else a proxy over the binder. */
        public static IPipeInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPipeInterface) {
                return (IPipeInterface) local;
            }
            return new IPipeInterface() {
                @Override
                public void sendEvent(int event, Map data) throws RemoteException {
                    Parcel in = Parcel.obtain();
                    Parcel out = Parcel.obtain();
                    try {
                        in.writeInterfaceToken(DESCRIPTOR);
                        in.writeInt(event);
                        in.writeMap(data);
                        binder.transact(IBinder.FIRST_CALL_TRANSACTION, in, out, 0);
                        out.readException();
                    } finally {
                        out.recycle();
                        in.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}

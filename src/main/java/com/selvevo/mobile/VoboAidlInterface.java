/*
 * Declares a Binder IPC contract with two calls, basicTypes and setData, along with the code that
 * carries them between processes. A client wraps an IBinder with Stub.asInterface: within the same
 * process it gets the service object itself, otherwise a Proxy that packs the arguments into a
 * Parcel and calls transact. On the service side Stub.onTransact reads the arguments back in the
 * same order and dispatches to the concrete subclass. Default offers methods that do nothing.
 */
package com.selvevo.mobile;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VoboAidlInterface extends IInterface {
    /**
     * Interface token written by Proxy and checked in onTransact; both sides must use the same
     * string or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.selvevo.mobile.VoboAidlInterface";

    public void basicTypes(int anInt, long aLong, boolean aBoolean,
                           float aFloat, double aDouble, String aString)
            throws RemoteException;

    public void setData(String data) throws RemoteException;

    /**
     * Default implementation for VoboAidlInterface.
     */
    class Default implements VoboAidlInterface {

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean,
                               float aFloat, double aDouble, String aString) throws RemoteException {
        }

        @Override
        public void setData(String data) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // There is no backing Binder, so a Default instance cannot be handed to another
            // process.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract class Stub extends Binder implements VoboAidlInterface {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; Proxy and onTransact must agree on them,
         * and renumbering changes which method a code reaches.
         */
        static final int TRANSACTION_basicTypes = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setData = (FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a VoboAidlInterface interface,
         * generating a proxy if needed.
         */
        public static VoboAidlInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process, in which case calls go straight
            // to the object without marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof VoboAidlInterface))) {
                return ((VoboAidlInterface) iin);
            }
            return new VoboAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // The token is checked only for user call codes; system codes such as
            // INTERFACE_TRANSACTION do not carry one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // The read order must match the write order in Proxy.basicTypes exactly: int,
                    // long, boolean as int, float, double, String.
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // Booleans travel as an int, and any non-zero value reads as true.
                    _arg2 = (0 != data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Writes the no-exception marker that Proxy consumes with readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setData: {
                    String _arg0;
                    _arg0 = data.readString();
                    this.setData(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Proxy implementation of VoboAidlInterface.
         */
        private static class Proxy implements VoboAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean,
                                   float aFloat, double aDouble, String aString) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flags of 0 make the call synchronous, so the caller blocks until the reply
                    // comes back.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply,
                            0);
                    // Rethrows on the client side any exception that the service recorded in the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setData(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_setData, _data, _reply,
                            0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

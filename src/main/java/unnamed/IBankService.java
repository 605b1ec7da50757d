/*
 * Defines a Binder interface for a remote bank service and its marshalling code in the usual AIDL
 * layout. Callers turn an IBinder into an IBankService with Stub.asInterface, which returns either
 * an in-process implementation or a Proxy; each Proxy method writes the interface token and its
 * arguments into a Parcel, sends it with a numeric code, and reads back the result. On the service
 * side, Stub.onTransact reads the same arguments in the same order, calls the abstract method a
 * subclass implements, and writes the reply. The codes 1 to 10 and the argument order are a
 * contract shared by both halves.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IBankService extends IInterface {
    /**
     * Subclasses implement the ten service methods; the Binder base supplies the transport and
     * routes incoming calls to onTransact.
     */
    public abstract static class Stub extends Binder implements IBankService {
        private static final class Proxy implements IBankService {
            /**
             * The remote binder every call is sent through; asBinder returns it unchanged.
             */
            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public final byte[] encryptData(byte[] data) throws RemoteException {
                // Every Proxy method follows this pattern: obtain two pooled parcels, write the
                // token, then the arguments, transact, and recycle both in finally so they return
                // to the pool even when the call throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(data);
                    // Code 1 must match case 1 in onTransact; a mismatch would run a different
                    // method on the service.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows on this side an exception the service reported; it must be read
                    // before the result because the service writes the exception header first.
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] decryptData(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(data);
                    // Same layout as encryptData, differing only in code 2.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String requestToken(String pars) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeString accepts null, and the service reads it back as null.
                    _data.writeString(pars);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isReady() throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    // Booleans travel as an int, with any nonzero value read as true; onTransact
                    // writes 1 or 0.
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isBound() throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final Map queryAccountInfo(String AccountNo, String BankId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Account number is written before bank id, matching the read order in case 6;
                    // swapping either side would swap the values.
                    _data.writeString(AccountNo);
                    _data.writeString(BankId);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Uses the Proxy's own class loader to rebuild values stored in the map; the
                    // result is a raw HashMap.
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] signData(byte[] data, String accountNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Byte array goes first and account number second, the order case 7 reads
                    // them.
                    _data.writeByteArray(data);
                    _data.writeString(accountNo);
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean verifyCode(String verifyCode) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(verifyCode);
                    // Code 8; the reply holds only the 0 or 1 result.
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getServiceVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Codes 9 and 10 send no arguments besides the token and read back one string.
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getChannelId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }

        /**
         * Written by every Proxy call and checked by every enforceInterface, so both sides must
         * use the same string.
         */
        private static final String DESCRIPTOR = "cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank";

        /**
         * Returns null for a null binder; otherwise a local object registered under DESCRIPTOR
         * that implements IBankService is returned directly, and any other binder is wrapped in a
         * new Proxy.
         */
        public static IBankService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IBankService)) {
                return new Proxy(obj);
            }
            return (IBankService) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Reused as the 0 or 1 integer for the three boolean replies; it starts at 0 so a
            // false result writes 0.
            int i = 0;
            byte[] _arg0;
            byte[] _result;
            String _arg02;
            String _result2;
            boolean _result3;
            String _arg1;
            Map _result4;
            switch (code) {
                case 1:
                    // enforceInterface checks the token the Proxy wrote and throws a
                    // SecurityException on mismatch, so each numbered case begins with it.
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.createByteArray();
                    _result = encryptData(_arg0);
                    // writeNoException must precede the result so the Proxy's readException finds
                    // a clean header before reading the byte array.
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.createByteArray();
                    _result = decryptData(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    _arg02 = data.readString();
                    _result2 = requestToken(_arg02);
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    _result3 = isReady();
                    reply.writeNoException();
                    if (_result3) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    _result3 = isBound();
                    reply.writeNoException();
                    if (_result3) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    _arg02 = data.readString();
                    _arg1 = data.readString();
                    // Reads account number then bank id, the order the Proxy wrote them.
                    _result4 = queryAccountInfo(_arg02, _arg1);
                    reply.writeNoException();
                    // writeMap pairs with readHashMap on the Proxy side.
                    reply.writeMap(_result4);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.createByteArray();
                    _arg1 = data.readString();
                    _result = signData(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    _arg02 = data.readString();
                    _result3 = verifyCode(_arg02);
                    reply.writeNoException();
                    if (_result3) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    _result2 = getServiceVersion();
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    _result2 = getChannelId();
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                // Answers this code with the descriptor string alone, without reading data or
                // checking the token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Other codes fall through to Binder, which handles its own reserved codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Code 2 on the wire; takes and returns a raw byte array.
     */
    byte[] decryptData(byte[] data) throws RemoteException;

    /**
     * Code 1; the byte arrays are passed as they are, null included.
     */
    byte[] encryptData(byte[] data) throws RemoteException;

    /**
     * Code 10; no arguments.
     */
    String getChannelId() throws RemoteException;

    String getServiceVersion() throws RemoteException;

    boolean isBound() throws RemoteException;

    boolean isReady() throws RemoteException;

    /**
     * Code 6; the map's key and value types are not declared.
     */
    Map queryAccountInfo(String accountNo, String bankId) throws RemoteException;

    String requestToken(String pars) throws RemoteException;

    /**
     * Code 7; data and account number are sent in that order.
     */
    byte[] signData(byte[] data, String accountNo) throws RemoteException;

    boolean verifyCode(String verifyCode) throws RemoteException;
}

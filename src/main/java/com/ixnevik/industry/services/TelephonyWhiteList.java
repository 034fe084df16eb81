/*
 * Defines a Binder interface for number lists and for on/off switches covering calls, messages,
 * network, ADB push and pull, app install and the status bar, together with a Stub that sends
 * incoming transactions to those methods. A caller writes the descriptor token
 * "ITelephonyWhiteList" and then the arguments in declared order. onTransact checks the token,
 * reads the arguments, calls the matching method, and writes a no-exception header followed by any
 * result. Booleans travel as ints, and each transaction code is fixed to one method, so codes and
 * argument order must match on both ends.
 */
package com.ixnevik.industry.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method maps to one transaction code in Stub.onTransact, and a subclass of Stub supplies the
 * behaviour.
 */
public interface TelephonyWhiteList extends IInterface {
    /**
     * Transaction code 1; the number is read from the parcel as one string.
     */
    void addNumber(String number);

    /**
     * Code 3; the list name is read before the entry, so callers must write them in that order.
     */
    void addNumberEntry(String listName, String entry);

    /**
     * Code 9, one string argument.
     */
    void allowNumber(String str);

    /**
     * Code 6, one string argument.
     */
    void blockNumber(String str);

    /**
     * Code 5, one string argument.
     */
    void clearNumber(String str);

    /**
     * Code 8; the reply carries the returned string after the no-exception header.
     */
    String getBlackList();

    /**
     * Code 12; the string result follows the no-exception header.
     */
    String getCurrentNumber();

    /**
     * Code 36; the index is read as an int and the string result is written back.
     */
    String getEntry(int i);

    /**
     * Code 32; the int is written back unchanged.
     */
    int getState();

    /**
     * Code 4; no arguments are read and the string result is written back.
     */
    String getWhiteList();

    /**
     * Code 14; the result goes into the reply as 1 for true and 0 for false.
     */
    boolean isCallWhiteListEnabled();

    /**
     * Code 16, reply encoded as 1 or 0.
     */
    boolean isCallInEnabled();

    /**
     * Code 18, reply encoded as 1 or 0.
     */
    boolean isCallOutEnabled();

    /**
     * Code 20, reply encoded as 1 or 0.
     */
    boolean isMsgWhiteListEnabled();

    /**
     * Code 22, reply encoded as 1 or 0.
     */
    boolean isMsgInEnabled();

    /**
     * Code 24, reply encoded as 1 or 0.
     */
    boolean isMsgOutEnabled();

    /**
     * Code 26, reply encoded as 1 or 0.
     */
    boolean isNetWhiteListEnabled();

    /**
     * Code 28, reply encoded as 1 or 0.
     */
    boolean isAdbPushEnabled();

    /**
     * Code 30, reply encoded as 1 or 0.
     */
    boolean isAdbPullEnabled();

    /**
     * Code 34, reply encoded as 1 or 0.
     */
    boolean isInstallAppEnabled();

    /**
     * Code 37, reply encoded as 1 or 0.
     */
    boolean isStatusBarEnabled();

    /**
     * Code 2, one string argument.
     */
    void removeNumber(String str);

    /**
     * Code 7; the list name is read before the entry.
     */
    void removeNumberEntry(String listName, String entry);

    /**
     * Code 11; both strings are read in parameter order.
     */
    void replaceNumber(String str, String str2);

    /**
     * Code 35; the int index is read before the entry string.
     */
    void setEntry(int i, String entry);

    /**
     * Code 13; any nonzero int received becomes true.
     */
    void setCallWhiteListEnabled(boolean z);

    /**
     * Code 15; any nonzero int becomes true.
     */
    void setCallInEnabled(boolean z);

    /**
     * Code 17; any nonzero int becomes true.
     */
    void setCallOutEnabled(boolean z);

    /**
     * Code 19; any nonzero int becomes true.
     */
    void setMsgWhiteListEnabled(boolean z);

    /**
     * Code 21; any nonzero int becomes true.
     */
    void setMsgInEnabled(boolean z);

    /**
     * Code 23; any nonzero int becomes true.
     */
    void setMsgOutEnabled(boolean z);

    /**
     * Code 25; any nonzero int becomes true.
     */
    void setNetWhiteListEnabled(boolean z);

    /**
     * Code 27; any nonzero int becomes true.
     */
    void setAdbPushEnabled(boolean z);

    /**
     * Code 29; any nonzero int becomes true.
     */
    void setAdbPullEnabled(boolean z);

    /**
     * Code 33; any nonzero int becomes true.
     */
    void setInstallAppEnabled(boolean z);

    /**
     * Code 38; any nonzero int becomes true.
     */
    void setStatusBarEnabled(boolean z);

    /**
     * Code 31; the int is passed through as read, with no range check here.
     */
    void setState(int i);

    /**
     * Code 10, one string argument.
     */
    void unblockNumber(String str);

    /**
     * Server-side half of the interface. A concrete subclass implements the methods and is handed
     * out as the IBinder, and incoming calls arrive in onTransact.
     */
    public static abstract class Stub extends Binder implements TelephonyWhiteList {
        /**
         * Registers this object under the descriptor, so queryLocalInterface with the same string
         * returns it directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, "ITelephonyWhiteList");
        }

        /**
         * The stub is its own Binder, so it returns itself.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each code it handles. Other codes go to Binder.onTransact, which
         * handles the system codes it knows and otherwise returns false.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the caller's token is not
                    // this descriptor, so no method runs for a mismatched parcel.
                    data.enforceInterface("ITelephonyWhiteList");
                    addNumber(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("ITelephonyWhiteList");
                    removeNumber(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("ITelephonyWhiteList");
                    addNumberEntry(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("ITelephonyWhiteList");
                    String _result = getWhiteList();
                    // The header is written before the result, because the caller reads the
                    // exception status first and only then the value.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 5:
                    data.enforceInterface("ITelephonyWhiteList");
                    clearNumber(data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("ITelephonyWhiteList");
                    blockNumber(data.readString());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("ITelephonyWhiteList");
                    removeNumberEntry(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("ITelephonyWhiteList");
                    String _result2 = getBlackList();
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case 9:
                    data.enforceInterface("ITelephonyWhiteList");
                    allowNumber(data.readString());
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("ITelephonyWhiteList");
                    unblockNumber(data.readString());
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface("ITelephonyWhiteList");
                    replaceNumber(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("ITelephonyWhiteList");
                    String _result3 = getCurrentNumber();
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case 13:
                    data.enforceInterface("ITelephonyWhiteList");
                    // Any nonzero int is read as true. From code 13 to 34, each setter takes the
                    // odd code and its getter the even code that follows.
                    setCallWhiteListEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result4 = isCallWhiteListEnabled();
                    reply.writeNoException();
                    // True goes back as 1 and false as 0.
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                case 15:
                    data.enforceInterface("ITelephonyWhiteList");
                    setCallInEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result5 = isCallInEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result5 ? 1 : 0);
                    return true;
                case 17:
                    data.enforceInterface("ITelephonyWhiteList");
                    setCallOutEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 18:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result6 = isCallOutEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result6 ? 1 : 0);
                    return true;
                case 19:
                    data.enforceInterface("ITelephonyWhiteList");
                    setMsgWhiteListEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 20:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result7 = isMsgWhiteListEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result7 ? 1 : 0);
                    return true;
                case 21:
                    data.enforceInterface("ITelephonyWhiteList");
                    setMsgInEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 22:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result8 = isMsgInEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result8 ? 1 : 0);
                    return true;
                case 23:
                    data.enforceInterface("ITelephonyWhiteList");
                    setMsgOutEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 24:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result9 = isMsgOutEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result9 ? 1 : 0);
                    return true;
                case 25:
                    data.enforceInterface("ITelephonyWhiteList");
                    setNetWhiteListEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 26:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result10 = isNetWhiteListEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result10 ? 1 : 0);
                    return true;
                case 27:
                    data.enforceInterface("ITelephonyWhiteList");
                    setAdbPushEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 28:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result11 = isAdbPushEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result11 ? 1 : 0);
                    return true;
                case 29:
                    data.enforceInterface("ITelephonyWhiteList");
                    setAdbPullEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 30:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result12 = isAdbPullEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result12 ? 1 : 0);
                    return true;
                case 31:
                    data.enforceInterface("ITelephonyWhiteList");
                    setState(data.readInt());
                    reply.writeNoException();
                    return true;
                case 32:
                    data.enforceInterface("ITelephonyWhiteList");
                    int _result13 = getState();
                    reply.writeNoException();
                    reply.writeInt(_result13);
                    return true;
                case 33:
                    data.enforceInterface("ITelephonyWhiteList");
                    setInstallAppEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 34:
                    data.enforceInterface("ITelephonyWhiteList");
                    boolean _result14 = isInstallAppEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result14 ? 1 : 0);
                    return true;
                case 35:
                    data.enforceInterface("ITelephonyWhiteList");
                    // The index is read before the entry string, matching the setEntry parameter
                    // order.
                    setEntry(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 36:
                    data.enforceInterface("ITelephonyWhiteList");
                    String _result15 = getEntry(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result15);
                    return true;
                case 37:
                    data.enforceInterface("ITelephonyWhiteList");
                    // Here the getter takes 37 and the setter 38, the reverse of the earlier
                    // pairs.
                    boolean _result16 = isStatusBarEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result16 ? 1 : 0);
                    return true;
                case 38:
                    data.enforceInterface("ITelephonyWhiteList");
                    setStatusBarEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                // Answers the descriptor query without enforceInterface, since the caller sends no
                // token for it.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("ITelephonyWhiteList");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

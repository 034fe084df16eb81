/*
 * Declares the scanner service's Binder interface and its server-side stub. A caller sends one of
 * the transaction codes below with a Parcel. onTransact checks the interface token, reads the
 * arguments in a fixed order and calls the matching method of the implementing class. It then
 * writes a no-exception status followed by the result. Codes and argument layout must match the
 * caller's exactly; a mismatch calls the wrong method or misreads the data.
 */
package com.ixnevik.industry.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface ScannerServiceApi extends IInterface {

	public int getEngineState();

	public int getSetting(int index);

	public String getLastBarcode();

	public int getStatus();

	public int getKeyMapping(int numIndex);

	public int getSupportedModes();

	public int getFirmwareInfo();

	public int getSymbology(int numIndex);

	public int getInitState();

	public int getBeepState();

	public int getLightState();

	public int getTimeout();

	public void setEnabled(boolean enabled);

	public int getScanMode();

	public boolean isScanEnabled();

	public int getTransMode();

	public int setScanMode(int mode);

	public int setTransMode(int mode);

	/**
	 * The array is read with createByteArray, so a null sent by the caller arrives here as null.
	 */
	public int sendData(byte[] data);

	/**
	 * Callbacks arrive as binders and are wrapped by ScannerCallback.Stub.asInterface before they
	 * reach the implementation.
	 */
	public void registerCallback(ScannerCallback cb);

	public void unregisterCallback(ScannerCallback cb);

	public void dispatchKeyEvent(KeyEvent event);

	public static abstract class ScannerServiceStub extends Binder implements
			ScannerServiceApi {

		/**
		 * Every incoming transaction must carry this token; enforceInterface throws
		 * SecurityException when it differs.
		 */
		private static final String DESCRIPTOR = "com.ixnevik.industry.services.IScannerService";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and are not in declaration order:
		 * getSetting is +4 while getKeyMapping is +1. Each code must stay unique and match the
		 * sender, or calls land on the wrong method.
		 */
		static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getSetting = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getKeyMapping = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getLastBarcode = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getSupportedModes = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getFirmwareInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getEngineState = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getTimeout = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getLightState = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getBeepState = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getInitState = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_getSymbology = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_sendData = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_getScanMode = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_setScanMode = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_getTransMode = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_setTransMode = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_dispatchKeyEvent = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_isScanEnabled = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 21);

		public ScannerServiceStub() {
			// Attaching under DESCRIPTOR makes queryLocalInterface on this binder return the
			// object itself, so callers in the same process skip Parcel marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Remote calls run here on Binder threads, so the implementation can be entered from
		 * several threads at once.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// A descriptor query is answered without any token check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getStatus: {
				data.enforceInterface(DESCRIPTOR);
				int result = getStatus();
				// The status must be written before the result, because the reader first reads the
				// status and only then the value.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getSetting: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				int result = getSetting(index);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getKeyMapping: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				int result = getKeyMapping(index);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getLastBarcode: {
				data.enforceInterface(DESCRIPTOR);
				String result = getLastBarcode();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getSupportedModes: {
				data.enforceInterface(DESCRIPTOR);
				int result = getSupportedModes();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getFirmwareInfo: {
				data.enforceInterface(DESCRIPTOR);
				int result = getFirmwareInfo();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getEngineState: {
				data.enforceInterface(DESCRIPTOR);
				int result = getEngineState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getTimeout: {
				data.enforceInterface(DESCRIPTOR);
				int result = getTimeout();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getLightState: {
				data.enforceInterface(DESCRIPTOR);
				int result = getLightState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getBeepState: {
				data.enforceInterface(DESCRIPTOR);
				int result = getBeepState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getInitState: {
				data.enforceInterface(DESCRIPTOR);
				int result = getInitState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getSymbology: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				int result = getSymbology(index);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_sendData: {
				data.enforceInterface(DESCRIPTOR);
				byte[] bytes = data.createByteArray();
				int result = sendData(bytes);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getScanMode: {
				data.enforceInterface(DESCRIPTOR);
				int result = getScanMode();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setScanMode: {
				data.enforceInterface(DESCRIPTOR);
				int m = data.readInt();
				int result = setScanMode(m);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getTransMode: {
				data.enforceInterface(DESCRIPTOR);
				int result = getTransMode();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setTransMode: {
				data.enforceInterface(DESCRIPTOR);
				int m = data.readInt();
				int result = setTransMode(m);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_dispatchKeyEvent: {
				data.enforceInterface(DESCRIPTOR);
				// A leading int says whether a KeyEvent follows: 0 passes null to
				// dispatchKeyEvent, and any other value unparcels the event.
				KeyEvent event = data.readInt() != 0 ? KeyEvent.CREATOR
						.createFromParcel(data) : null;
				dispatchKeyEvent(event);
				// Void methods write only the status.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setEnabled: {
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints, and any non-zero value reads as true.
				boolean enabled = data.readInt() != 0;
				setEnabled(enabled);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isScanEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = isScanEnabled();
				reply.writeNoException();
				// true is written as 1 and false as 0, matching how incoming booleans are read.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				ScannerCallback callback = ScannerCallback.Stub
						.asInterface(data.readStrongBinder());
				registerCallback(callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				ScannerCallback callback = ScannerCallback.Stub
						.asInterface(data.readStrongBinder());
				unregisterCallback(callback);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}

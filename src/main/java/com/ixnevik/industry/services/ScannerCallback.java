/*
 * Defines a Binder callback with a single onScanData(String) method, together with its Stub and
 * Proxy. A caller holding a remote IBinder goes through asInterface to get a Proxy. The Proxy's
 * onScanData writes the descriptor token and the barcode into a Parcel and transacts
 * TRANSACTION_onScanData. The receiving Stub's onTransact checks the token, reads the string back
 * and calls its own onScanData. Both sides must agree on the descriptor string and on the order of
 * fields.
 */
package com.ixnevik.industry.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScannerCallback extends IInterface {

	public static abstract class Stub extends Binder implements ScannerCallback {

		private static class Proxy implements ScannerCallback {

			/**
			 * Binder handle of the remote Stub; every call made on this Proxy goes through it.
			 */
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public void onScanData(String barcode) throws RemoteException {

				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					// The token must equal DESCRIPTOR, because the receiving onTransact runs
					// enforceInterface on it before it reads the barcode.
					data.writeInterfaceToken("com.ixnevik.industry.services.IScannerCallback");
					data.writeString(barcode);

					remote.transact(Stub.TRANSACTION_onScanData, data, reply, 0);

					// Reads the status the Stub wrote into the reply; if an exception was recorded
					// there, it is rethrown here in the caller.
					reply.readException();
				} finally {
					// Both parcels come from a pool, so they are returned in finally even when
					// transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

		}

		private static final String DESCRIPTOR = "com.ixnevik.industry.services.IScannerCallback";
		static final int TRANSACTION_onScanData = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public static ScannerCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface gives a non-null interface only for an object in this process,
			// and such an object is used directly instead of being wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ScannerCallback))) {
				return ((ScannerCallback) iin);
			}
			return new ScannerCallback.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onScanData: {
				data.enforceInterface(DESCRIPTOR);
				String barcode = data.readString();
				this.onScanData(barcode);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	public void onScanData(String barcode) throws RemoteException;

}

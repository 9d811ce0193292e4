/*
 * Defines a Binder IPC callback with one call, gotLicense, which carries a signature string and an
 * int level. Stub is the receiving side: onTransact unpacks the parcel and dispatches to the
 * subclass's gotLicense. Proxy is the calling side: it packs the same arguments into a parcel and
 * sends them through the remote binder. asInterface returns the local object when the binder lives
 * in the same process and wraps it in a Proxy otherwise. Proxy must write the token, the string
 * and the int in the same order onTransact reads them.
 */
package com.syrotro.diet.option;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ILicenseServiceCallback.java
 * Stub for ILicenseServiceCallback.aidl
 * 
 */
public interface ILicenseServiceCallback extends IInterface {

	/**
	 * Implemented by the receiver; when called through Proxy it blocks the caller until the
	 * receiver returns, because the transaction is sent with flags 0.
	 */
	public abstract void gotLicense(String signature, int level) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements ILicenseServiceCallback {
		private static final String DESCRIPTOR = "com.syrotro.diet.option.ILicenseServiceCallback";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ILicenseServiceCallback interface, generating a proxy if needed.
		 */
		public static ILicenseServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder that was attached with the same descriptor in this process is returned
			// directly, so no parcels are used.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ILicenseServiceCallback))) {
				return ((ILicenseServiceCallback) iin);
			}
			return new ILicenseServiceCallback.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Answers the standard descriptor query so a remote caller can check which
				// interface this binder implements.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_gotLicense: {
					// Rejects a parcel whose interface token differs from DESCRIPTOR before any
					// argument is read.
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					int _arg1;
					_arg1 = data.readInt();
					this.gotLicense(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * The only call code; any other code falls through to Binder's default handling.
		 */
		static final int TRANSACTION_gotLicense = (IBinder.FIRST_CALL_TRANSACTION + 0);

		/**
		 * Proxy class.
		 */
		private static class Proxy implements ILicenseServiceCallback {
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

			public void gotLicense(String signature, int level) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token must come first, then the string, then the int, to match the read
					// order in onTransact.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(signature);
					_data.writeInt(level);
					mRemote.transact(Stub.TRANSACTION_gotLicense, _data, _reply, 0);
					// Rethrows on this side an exception that the receiver reported in the reply.
					_reply.readException();
				} finally {
					// Both parcels come from a pool and go back to it even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}

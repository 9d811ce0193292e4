/*
 * Defines the licence-check interface between this app and the option app, with the Binder stub
 * and proxy that carry it across processes. A client turns the bound IBinder into an
 * ILicenseService with Stub.asInterface and calls the interface methods on what it gets back.
 * Proxy writes each call into a Parcel and transacts it. The receiving Stub.onTransact reads the
 * Parcel back and calls the implementation. Both sides must use the same DESCRIPTOR and
 * transaction codes, or calls are rejected or sent to the wrong method.
 */
package com.syrotro.diet.option;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ILicenseService.java
 * Stub for ILicenseService.aidl
 * 
 */
public interface ILicenseService extends IInterface {

	/**
	 * Registers the callback that receives the result of checkLicense.
	 */
	public abstract void registerCallback(ILicenseServiceCallback cb) throws RemoteException;

	/**
	 * Asks the option app to check the licence for the given signature; the answer comes through
	 * ILicenseServiceCallback.gotLicense.
	 */
	public abstract void checkLicense(String signature) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements ILicenseService {
		/**
		 * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
		 * so both processes must use exactly this text.
		 */
		private static final String DESCRIPTOR = "com.syrotro.diet.option.ILicenseService";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
			// when the caller is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ILicenseService interface, generating a proxy if needed.
		 */
		public static ILicenseService asInterface(IBinder obj) {
			// A null binder gives a null interface rather than a Proxy around nothing.
			if ((obj == null)) {
				return null;
			}
			// In the same process this finds the Stub itself, so calls skip Parcel marshalling
			// entirely.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ILicenseService))) {
				return ((ILicenseService) iin);
			}
			// Only a remote binder reaches here; its calls are marshalled through Parcels.
			return new ILicenseService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					// Answers the framework's descriptor query with the same token the proxy
					// writes.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerCallback: {
					data.enforceInterface(DESCRIPTOR);
					ILicenseServiceCallback _arg0;
					// A null binder from registerCallback(null) comes back as a null callback
					// here.
					_arg0 = ILicenseServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.registerCallback(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_checkLicense: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					this.checkLicense(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Codes other than the two below go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * These codes must match on both sides, since onTransact dispatches on the number alone.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_checkLicense = (IBinder.FIRST_CALL_TRANSACTION + 1);

		/**
		 * Proxy class.
		 */
		private static class Proxy implements ILicenseService {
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

			public void registerCallback(ILicenseServiceCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the stub reads back as null.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					// Flags 0 makes the call synchronous: transact waits for the remote method to
					// finish.
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					// Rethrows in this process any exception the remote side wrote into the reply.
					_reply.readException();
				} finally {
					// The finally block returns both Parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public void checkLicense(String signature) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(signature);
					mRemote.transact(Stub.TRANSACTION_checkLicense, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}

/* Stand-in for the LiveView host interface (the host's calls into a plugin), in aidl's Java form: written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveview;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ILiveViewPluginCallback.java
 * The calls a LiveView host makes into a registered plugin.
 */
public interface ILiveViewPluginCallback extends IInterface {

	/** The user opened the plugin on the watch. */
	public abstract void startPlugin() throws RemoteException;

	/** The user left the plugin on the watch. */
	public abstract void stopPlugin() throws RemoteException;

	/** A watch button ("left", "right", "up", "down", "select") was pressed. */
	public abstract void button(String buttonType, boolean doublepress, boolean longpress) throws RemoteException;

	/** The size of the watch display in pixels. */
	public abstract void displayCaps(int displayWidthPx, int displayHeigthPx) throws RemoteException;

	/** The watch display mode changed. */
	public abstract void screenMode(int mode) throws RemoteException;

	/** The user asked to open the plugin's content on the phone. */
	public abstract void openInPhone(String openInPhoneAction) throws RemoteException;

	/** The host removed the plugin. */
	public abstract void onUnregistered() throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements ILiveViewPluginCallback {
		private static final String DESCRIPTOR = "com.sonyericsson.extras.liveview.ILiveViewPluginCallback";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ILiveViewPluginCallback interface, generating a proxy if needed.
		 */
		public static ILiveViewPluginCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ILiveViewPluginCallback))) {
				return ((ILiveViewPluginCallback) iin);
			}
			return new ILiveViewPluginCallback.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_startPlugin: {
					data.enforceInterface(DESCRIPTOR);
					this.startPlugin();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_stopPlugin: {
					data.enforceInterface(DESCRIPTOR);
					this.stopPlugin();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_button: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					boolean _arg1;
					_arg1 = (0 != data.readInt());
					boolean _arg2;
					_arg2 = (0 != data.readInt());
					this.button(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_displayCaps: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					int _arg1;
					_arg1 = data.readInt();
					this.displayCaps(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_screenMode: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.screenMode(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_openInPhone: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					this.openInPhone(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onUnregistered: {
					data.enforceInterface(DESCRIPTOR);
					this.onUnregistered();
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static final int TRANSACTION_startPlugin = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stopPlugin = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_button = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_displayCaps = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_screenMode = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_openInPhone = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_onUnregistered = (IBinder.FIRST_CALL_TRANSACTION + 6);

		/**
		 * Proxy class.
		 */
		private static class Proxy implements ILiveViewPluginCallback {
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

			public void startPlugin() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_startPlugin, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void stopPlugin() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopPlugin, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void button(String buttonType, boolean doublepress, boolean longpress) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(buttonType);
					_data.writeInt(((doublepress) ? (1) : (0)));
					_data.writeInt(((longpress) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_button, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void displayCaps(int displayWidthPx, int displayHeigthPx) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(displayWidthPx);
					_data.writeInt(displayHeigthPx);
					mRemote.transact(Stub.TRANSACTION_displayCaps, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void screenMode(int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mode);
					mRemote.transact(Stub.TRANSACTION_screenMode, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void openInPhone(String openInPhoneAction) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(openInPhoneAction);
					mRemote.transact(Stub.TRANSACTION_openInPhone, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void onUnregistered() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onUnregistered, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}

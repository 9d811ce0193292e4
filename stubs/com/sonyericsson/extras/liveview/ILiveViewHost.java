/* Stand-in for the LiveView host interface (what a plugin calls on the host), in aidl's Java form: written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveview;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ILiveViewHost.java
 * The LiveView host as a plugin binds it.
 */
public interface ILiveViewHost extends IInterface {

	/** The action a plugin binds the host with. */
	public static final String BIND_ACTION = "com.sonyericsson.extras.liveview.BIND_HOST";

	/** Registers a plugin; returns its plugin id. */
	public abstract int register(ILiveViewPluginCallback callback, String pluginName, boolean sandbox, String packageName) throws RemoteException;

	/** Removes a plugin. */
	public abstract void unregister(int pluginId) throws RemoteException;

	/** Turns the watch screen on, to go off by itself. */
	public abstract void screenOnAuto(int pluginId) throws RemoteException;

	/** Lights the watch LED in color after delay ms for length ms. */
	public abstract void ledControl(int pluginId, int color, int delay, int length) throws RemoteException;

	/** Vibrates the watch after delay ms for length ms. */
	public abstract void vibrateControl(int pluginId, int delay, int length) throws RemoteException;

	/** Shows a bitmap at x, y on the watch display. */
	public abstract void sendImageAsBitmap(int pluginId, int x, int y, Bitmap bitmap) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements ILiveViewHost {
		private static final String DESCRIPTOR = "com.sonyericsson.extras.liveview.ILiveViewHost";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ILiveViewHost interface, generating a proxy if needed.
		 */
		public static ILiveViewHost asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ILiveViewHost))) {
				return ((ILiveViewHost) iin);
			}
			return new ILiveViewHost.Stub.Proxy(obj);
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
				case TRANSACTION_register: {
					data.enforceInterface(DESCRIPTOR);
					ILiveViewPluginCallback _arg0;
					_arg0 = ILiveViewPluginCallback.Stub.asInterface(data.readStrongBinder());
					String _arg1;
					_arg1 = data.readString();
					boolean _arg2;
					_arg2 = (0 != data.readInt());
					String _arg3;
					_arg3 = data.readString();
					int _result = this.register(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_unregister: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.unregister(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_screenOnAuto: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.screenOnAuto(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_ledControl: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					int _arg1;
					_arg1 = data.readInt();
					int _arg2;
					_arg2 = data.readInt();
					int _arg3;
					_arg3 = data.readInt();
					this.ledControl(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_vibrateControl: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					int _arg1;
					_arg1 = data.readInt();
					int _arg2;
					_arg2 = data.readInt();
					this.vibrateControl(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_sendImageAsBitmap: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					int _arg1;
					_arg1 = data.readInt();
					int _arg2;
					_arg2 = data.readInt();
					Bitmap _arg3;
					if ((0 != data.readInt())) {
						_arg3 = Bitmap.CREATOR.createFromParcel(data);
					} else {
						_arg3 = null;
					}
					this.sendImageAsBitmap(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_screenOnAuto = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_ledControl = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_vibrateControl = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_sendImageAsBitmap = (IBinder.FIRST_CALL_TRANSACTION + 5);

		/**
		 * Proxy class.
		 */
		private static class Proxy implements ILiveViewHost {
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

			public int register(ILiveViewPluginCallback callback, String pluginName, boolean sandbox, String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
					_data.writeString(pluginName);
					_data.writeInt(((sandbox) ? (1) : (0)));
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void unregister(int pluginId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(pluginId);
					mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void screenOnAuto(int pluginId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(pluginId);
					mRemote.transact(Stub.TRANSACTION_screenOnAuto, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void ledControl(int pluginId, int color, int delay, int length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(pluginId);
					_data.writeInt(color);
					_data.writeInt(delay);
					_data.writeInt(length);
					mRemote.transact(Stub.TRANSACTION_ledControl, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void vibrateControl(int pluginId, int delay, int length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(pluginId);
					_data.writeInt(delay);
					_data.writeInt(length);
					mRemote.transact(Stub.TRANSACTION_vibrateControl, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void sendImageAsBitmap(int pluginId, int x, int y, Bitmap bitmap) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(pluginId);
					_data.writeInt(x);
					_data.writeInt(y);
					if ((bitmap != null)) {
						_data.writeInt(1);
						bitmap.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_sendImageAsBitmap, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}

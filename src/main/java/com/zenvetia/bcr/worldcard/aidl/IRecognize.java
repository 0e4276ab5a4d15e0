/*
 * Binder interface for controlling recognition in another component: start it, stop it with a
 * boolean flag, and ask whether it is running. Stub runs on the serving side and turns incoming
 * transaction codes into calls on its own methods. Proxy runs on the calling side and packs each
 * call into a Parcel for the remote binder. Both sides must agree on DESCRIPTOR and on the three
 * transaction codes, so renumbering them breaks existing callers.
 */
package com.zenvetia.bcr.worldcard.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecognize extends IInterface
{
	public static abstract class Stub extends Binder implements IRecognize
	{
		private static final String DESCRIPTOR = "com.zenvetia.bcr.worldcard.aidl.IRecognize";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and must keep the same values in Stub and
		 * Proxy.
		 */
		static final int TRANSACTION_startRecognize = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stopRecognize = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isRecognize = (IBinder.FIRST_CALL_TRANSACTION + 2);

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local Stub directly when the binder lives in the same process, so no
		 * parceling is needed; otherwise it wraps the binder in a Proxy. A null binder yields
		 * null.
		 */
		public static IRecognize asInterface(IBinder obj)
		{
			if (obj == null) { return null; }

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof IRecognize)
			{
				return (IRecognize) iin;
			}

			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_startRecognize:
				{
					// Rejects a parcel whose interface token differs from DESCRIPTOR, the token
					// that each Proxy method writes first.
					data.enforceInterface(DESCRIPTOR);
					this.startRecognize();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_stopRecognize:
				{
					data.enforceInterface(DESCRIPTOR);
					// Booleans travel as ints, and any non-zero value reads as true.
					int _arg0; _arg0 = data.readInt();
					this.stopRecognize(0 != _arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_isRecognize:
				{
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.isRecognize();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
			}

			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRecognize
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void startRecognize() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_startRecognize, _data, _reply, 0);
					// Throws here if the reply carries an exception instead of the normal
					// no-exception marker.
					_reply.readException();
				}
				finally
				{
					// Both parcels come from a shared pool and are given back in finally, even
					// when transact throws.
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void stopRecognize(boolean flag) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(flag ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_stopRecognize, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public boolean isRecognize() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isRecognize, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}

		}

	}

	public void startRecognize() throws RemoteException;

	public void stopRecognize(boolean flag) throws RemoteException;

	public boolean isRecognize() throws RemoteException;
}

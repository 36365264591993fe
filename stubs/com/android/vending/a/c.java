package com.android.vending.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the binder side of the Market's billing service interface (outside code): a
 * service extends it and implements {@link b#a}; a client turns the IBinder it is bound to into
 * a {@link b} with {@link #a(IBinder)}.
 */
public abstract class c extends Binder implements b {
	private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

	public c() {
		attachInterface(this, DESCRIPTOR);
	}

	/** @return the service behind binder: itself in this process, else a proxy that calls it */
	public static b a(final IBinder binder) {
		if (binder == null) {
			return null;
		}
		android.os.IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof b) {
			return (b) local;
		}
		return new b() {
			@Override
			public Bundle a(Bundle request) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeBundle(request);
					binder.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
					reply.readException();
					return reply.readBundle();
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}
		};
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != FIRST_CALL_TRANSACTION) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		Bundle result = a(data.readBundle());
		reply.writeNoException();
		reply.writeBundle(result);
		return true;
	}
}

package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Market's billing service interface (outside code): one call, a request bundle
 * in (BILLING_REQUEST and its values), a response bundle out.
 */
public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	/**
	 * The binder side: a service extends it and implements {@link #sendBillingRequest}; a client
	 * turns the IBinder it is bound to into the interface with {@link #asInterface(IBinder)}.
	 */
	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** @return the service behind binder: itself in this process, else a proxy that calls it */
		public static IMarketBillingService asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService) {
				return (IMarketBillingService) local;
			}
			return new IMarketBillingService() {
				@Override
				public Bundle sendBillingRequest(Bundle request) throws RemoteException {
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
			Bundle result = sendBillingRequest(data.readBundle());
			reply.writeNoException();
			reply.writeBundle(result);
			return true;
		}
	}
}

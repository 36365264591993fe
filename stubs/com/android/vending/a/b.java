package com.android.vending.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Market's billing service interface (outside code): one call, a request bundle
 * in (BILLING_REQUEST and its values), a response bundle out.
 */
public interface b extends IInterface {
	Bundle a(Bundle request) throws RemoteException;
}

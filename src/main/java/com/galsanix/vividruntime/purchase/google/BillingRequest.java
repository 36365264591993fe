/*
 * Base for requests to the bound billing service: a subclass builds its Bundle with
 * createRequestBundle, sends it in execute, and reports through the shared Messenger list,
 * dropping any Messenger whose send throws RemoteException.
 */
package com.galsanix.vividruntime.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;

public abstract class BillingRequest {
	private final int requestCode;
	private final Context context;
	
	/**
	 * The caller's list itself is kept, so removals made in the send loops are seen by everyone
	 * holding that list.
	 */
	protected ArrayList messengers;

	public BillingRequest(final Context context, final int reqCode, final ArrayList arraylist) {
		this.context = context;
		this.requestCode = reqCode;
		this.messengers = arraylist;
	}

	// BundleからBillingResultに変換するだけ。
	protected static BillingResult parseResponseCode(Bundle bundle) {
		// A response without RESPONSE_CODE is converted as -1.
		return BillingResult.fromCode(bundle.getInt("RESPONSE_CODE", -1));
	}

	// 応答BundleからリクエストIDを取り出す。
	protected static long getRequestId(Bundle bundle) {
		// Gives -1 when the response has no REQUEST_ID.
		return bundle.getLong("REQUEST_ID", -1L);
	}

	public final int getRequestCode() {
		return this.requestCode;
	}

	// Bindによるゴグル内販通信のための、パラメータBundleを作成する。
	protected final Bundle createRequestBundle(String requestType) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", requestType);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", this.context.getPackageName());
		return request;
	}

	// 登録されたMessengerへメッセージを送る。送信に失敗したMessengerは外す。
	protected final void sendToMessengers(Message message) {
		// Walks from the last index down so removing index i does not shift entries still to be
		// visited; an empty list returns at once.
		for (int i = this.messengers.size() - 1;; i--) {
			if (i < 0) {
				return;
			}
			try {
				((Messenger) this.messengers.get(i)).send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
				this.messengers.remove(i);
			}
		}
	}

	// BillingResultのコードをMessengerにより通知するだけ。
	protected final void sendResponseCode(BillingResult result) {
		for (int i = this.messengers.size() - 1; i >= 0; i--) {
			try {
				// A fresh Message for each Messenger, carrying the result's ordinal in arg1.
				Message msg = Message.obtain(null, 0x2008, result.ordinal(), 0);
				((Messenger) this.messengers.get(i)).send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				this.messengers.remove(i);
			}
		}
	}

	// Bindによる通信手続きを継承先でオーバライドしてもらう。
	protected abstract void execute(IMarketBillingService billingService) throws RemoteException;

}

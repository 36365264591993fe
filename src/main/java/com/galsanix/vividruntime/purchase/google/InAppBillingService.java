/*
 * Bound and started service that funnels every billing request to the Market billing service.
 * Clients register messengers through ServiceHandler and get results via sendToClients, while
 * broadcasts arrive through onStart. processRequest runs a request at once when the billing binder
 * is held; otherwise it queues the request and binds, and onServiceConnected drains that queue in
 * order. The binder and the queue are static, so all instances of the service share them.
 */
package com.galsanix.vividruntime.purchase.google;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Google課金のサービスです.
 */
public class InAppBillingService extends Service
implements ServiceConnection
{
	/**
	 * Messengers of registered clients, added and removed by ServiceHandler and handed to requests
	 * and ServiceCallback; every result fan-out goes through this list.
	 */
	ArrayList clients = new ArrayList();
	private Messenger messenger;
	private Handler handler = new ServiceHandler(this);
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; processRequest uses
	 * null to choose between running a request and queuing it.
	 */
	private static IMarketBillingService billingService;
	private BillingCallback callback = new ServiceCallback(this);
	/**
	 * Requests waiting for the binder, in arrival order; onServiceConnected removes each one only
	 * after it has run, so a failed one stays at the head.
	 */
	private static LinkedList pendingRequests = new LinkedList();

	/**
	 * クライアントにBillingの結果通知を送信する
	 */
	void sendToClients(Message msg)
	{
		// Walking from the end lets a dead messenger be removed without skipping the next one; a
		// RemoteException drops that client for good.
		for (int i = clients.size() - 1; i >= 0; --i)
		{
			//オブジェクトは再利用しない
			Message clone = Message.obtain(msg);
			try
			{
				((Messenger)clients.get(i)).send(clone);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				clients.remove(i);
			}
		}
	}

	final boolean bindBillingService()
	{
		//サービスの接続を試みる
		Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		// Android 5 and later bind services by explicit intent only: name the Market's package
		intent.setPackage("com.android.vending");
		return bindService(intent, this, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	/**
	 * サービスを生成する.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		messenger = new Messenger(handler);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		//課金サービスから切断する
		try
		{
			unbindService(this);
		}
		catch (IllegalArgumentException e)
		{
			//未接続の場合は無視する
		}
	}

	/**
	 * Returns true when the request ran, or was queued with a bind started. Returns false when the
	 * bind could not start, in which case the request stays queued. Also returns false when
	 * execute threw; clients then get message 8224 and the request is not queued.
	 */
	boolean processRequest(BillingRequest request)
	{
		boolean result = true;
		//課金サービスへの接続済みの場合直接実行
		if (billingService == null)
		{
			pendingRequests.add(request);
			result = bindBillingService();
		}
		else
		{
			try
			{
				request.execute(billingService);
			}
			catch (RemoteException e)
			{
				sendToClients(Message.obtain(null, 8224));
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// Set before draining, so each processRequest call below executes directly instead of
		// queuing the request again.
		billingService = IMarketBillingService.Stub.asInterface(ibinder);
		int lastTransactionId = -1;
		BillingRequest request;
		while ((request = (BillingRequest)pendingRequests.peek()) != null)
		{
			// The head is removed only after it succeeds; on failure the loop stops, the rest stay
			// queued and a new bind is started.
			if (!processRequest(request))
			{
				//実行に失敗した場合は再接続を試みる
				bindBillingService();
				return;
			}
			else
			{
				pendingRequests.remove();
				int tid = request.getRequestCode();
				// Keeps the largest request code seen; e.g. draining codes -1 and 5 leaves 5,
				// while draining only -1 leaves -1.
				if (lastTransactionId < tid)
				{
					lastTransactionId = tid;
				}
			}
		}
		// The service stops only if a drained request reported a code of zero or more, so a
		// connection that served only requests with code -1 leaves it running.
		if (lastTransactionId >= 0)
		{
			stopSelf();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname)
	{
		billingService = null;
	}

	/**
	 * サービスを開始する.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		String action = intent.getAction();
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
		{
			String notifyId = intent.getStringExtra("notification_id");
			// One notification id per broadcast; the start id is handed to the request.
			processRequest(new PurchaseInfoRequest(getApplicationContext(),
					startId, clients, new String[]{notifyId}));
		}
		else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			PurchaseProcessor processor = new PurchaseProcessor(
					getApplicationContext(), intent, callback);
			VerifyResult result = processor.verifyPurchase();
			// Each verification failure goes to clients as message 8208 with the VerifyResult
			// ordinal in arg1, e.g. NONCE_VERIFY_ERROR gives arg1 3. RESULT_OK and OTHER_ERROR
			// send nothing here; purchases are reported later through the callback.
			switch (result)
			{
				//nopは処理せず
				case RESULT_OK:
					break;
				case JSON_EMPTY_ERROR:
					sendToClients(Message.obtain(null,
							8208,
							VerifyResult.JSON_EMPTY_ERROR.ordinal(), 0));
					break;
				case SIGNATURE_EMPTY_ERROR:
					sendToClients(Message.obtain(null,
							8208,
							VerifyResult.SIGNATURE_EMPTY_ERROR.ordinal(), 0));
					break;
				case NONCE_VERIFY_ERROR:
					sendToClients(Message.obtain(null,
							8208,
							VerifyResult.NONCE_VERIFY_ERROR.ordinal(), 0));
					break;
				case SIGNATURE_VERIFY_ERROR:
					sendToClients(Message.obtain(null,
							8208,
							VerifyResult.SIGNATURE_VERIFY_ERROR.ordinal(), 0));
					break;
				case JSON_PARSE_ERROR:
					sendToClients(Message.obtain(null,
							8208,
							VerifyResult.JSON_PARSE_ERROR.ordinal(), 0));
					break;
				case OTHER_ERROR:
					break;
			}
		}
		else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			long transactionId = intent.getLongExtra("request_id", -1L);
			// A missing response_code defaults to the ordinal of RESULT_ERROR (6), which
			// ResponseRouter maps back to RESULT_ERROR; a missing request_id becomes -1.
			int code = intent.getIntExtra("response_code",
					BillingResult.RESULT_ERROR.ordinal());
			ResponseRouter.dispatchResult(transactionId, code);
			// The service stops after routing a response code, whatever that code was.
			stopSelf();
		}
	}
}

/*
 * Runs PurchaseProcessor.processPurchase for one order on its own thread, so the PurchaseApi calls
 * do not block the thread that received the broadcast; all threads started for one broadcast share
 * the same processor.
 */
package com.galsanix.vividruntime.purchase.google;

/**
 * Google課金の購入情報を検証するスレッドです.
 */
final class VerificationThread extends Thread
{
	private PurchaseProcessor processor;
	private String signedData;
	private OrderInfo order;

	VerificationThread(PurchaseProcessor processor, String signedData, OrderInfo order)
	{
		super();
		this.processor = processor;
		this.signedData = signedData;
		this.order = order;
	}

	@Override
	public final void run()
	{
		processor.processPurchase(signedData, order);
	}
}

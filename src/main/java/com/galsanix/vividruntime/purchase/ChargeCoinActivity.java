/*
 * Lets the user pick a payment method and a coin quantity, then hands the purchase to
 * InAppBillingActivity for settlement type "8" or to WebPurchaseActivity for any other type, and
 * passes the outcome back to its own caller. onCreate shows a wait layout and validates itemCode
 * and itemName. setupViews then builds the payment list from coinOptions and the coin list from
 * coinLists, both of which must already hold data. The chosen settlementType and coinId are shared
 * fields that onClick reads when the buy button launches the child activity. Child results either
 * finish this activity with a result or fade the screen back in and show a dialog.
 */
package com.galsanix.vividruntime.purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ggee.vividruntime.gg_1331.R;

import java.util.ArrayList;

public class ChargeCoinActivity extends PurchaseActivityBase implements View.OnClickListener{
	// UI関連設定
	private Button buyButton;
	private Button returnButton;
	private TextView termsView;
	
	/**
	 * Read from the launch intent and forwarded unchanged to whichever purchase activity is
	 * started.
	 */
	String itemCode;
	/**
	 * Key of the chosen payment option. It starts as the key of the first option in setupViews and
	 * decides which purchase activity onClick starts.
	 */
	String settlementType;
	
	/**
	 * Holds StringPair entries: each key is a settlement type and each value is the label shown in
	 * the payment list.
	 */
	ArrayList coinOptions;
	Button paymentButton;
	ArrayAdapter paymentAdapter;
	/**
	 * Index into coinLists that chooses which CoinItem list populateCoinOptions shows; 0 pairs it
	 * with the first payment option.
	 */
	int selectedIndex;
	/**
	 * Holds one ArrayList of CoinItem per index, chosen by selectedIndex.
	 */
	ArrayList coinLists;
	Button coinButton;
	/**
	 * Id of the chosen CoinItem; InAppBillingActivity turns it into an item id such as "gcoin_5"
	 * for id 5.
	 */
	int coinId;
	private ArrayAdapter coinAdapter;
	
	
	private String itemName;
	
	/**
	 * isOrientationPortrait() is the launch flag of that name: true selects the portrait
	 * layout, false the _land one.
	 */
	protected final void setupViews() {
		if (isOrientationPortrait()) {
			setContentView(R.layout.purchase_purchase_options);
		} else {
			setContentView(R.layout.purchase_purchase_options_land);
		}
        
		// 支払い方法
		paymentAdapter = new ArrayAdapter(this, R.layout.purchase_charge_list_item);
		// coinOptions must have at least one entry, because the button label and settlementType
		// below are taken from entry 0.
		for (StringPair pair : (ArrayList<StringPair>)coinOptions) {
			paymentAdapter.add(pair.getValue());
		}
		
		paymentButton = (Button) findViewById(R.id.button_purchase_options);
		String option = (String) paymentAdapter.getItem(0);
		paymentButton.setText(option);
		paymentButton.setOnClickListener(this);
		settlementType = ((StringPair)coinOptions.get(0)).getKey();
		
		// コイン数のデータ
		selectedIndex = 0;
		populateCoinOptions();
		
		// メッセージ04
		TextView messageView = (TextView) findViewById(R.id.charge_message_04);
        messageView.setText( String.format(getString(R.string.charge_message_04), itemName) );
        
        // 戻るボタン
        returnButton = (Button) findViewById(R.id.button_return);
        returnButton.setOnClickListener(this);
        
        // 購入するボタン
        buyButton = (Button) findViewById(R.id.button_buy);
        buyButton.setOnClickListener(this);
        
		// 利用規約へ
        termsView = (TextView) findViewById(R.id.terms);
        termsView.setOnClickListener(this);
        
	}
	
	/**
	 * Rebuilds coinAdapter from the list at selectedIndex and resets the button label and coinId
	 * to that list's first item, so the list must not be empty. For a list with quantities "100"
	 * and "500", the button shows "100" and coinId takes the first item's id.
	 */
	final void populateCoinOptions() {
		coinAdapter = new ArrayAdapter(this, R.layout.purchase_charge_list_item);
		for(CoinItem coinItem : ((ArrayList<CoinItem>)coinLists.get(selectedIndex))) {
			coinAdapter.add(coinItem.getQuantity());
		}
		
		coinButton = (Button) findViewById(R.id.button_coin_quantity);
		String coinOption = ((ArrayList<CoinItem>)coinLists.get(selectedIndex)).get(0).getQuantity();
		coinButton.setText(coinOption);
		coinButton.setOnClickListener(this);
		coinId = ((ArrayList<CoinItem>)coinLists.get(selectedIndex)).get(0).getId();
	}
	
	@Override
	/**
	 * 購入完了後のresultIntentをOverrideするため
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both purchase activities report here. Case 0 is RESULT_CANCELED, which only redraws the
		// screen; 1 is passed up unchanged; RESULT_OK forwards settlementType and coinBalance;
		// every other code fades the screen back in and shows one of the base class's dialogs,
		// with 1014 for any code not listed.
		switch(resultCode) {
		case 0:
			fadeIn(findViewById(R.id.all));
			break;
		case 1:
			finishWithResult(1);
			break;
		case 101:
			fadeIn(findViewById(R.id.all));
			showDialog(1006);
			break;
		case 102:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 103:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 104:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 105:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 106:
			fadeIn(findViewById(R.id.all));
			showDialog(1005);
			break;
		case 107:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 108:
			fadeIn(findViewById(R.id.all));
			showDialog(1005);
			break;
		case 109:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 111:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 112:
			fadeIn(findViewById(R.id.all));
			showDialog(1013);
			break;
		case 113:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 201:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 202:
			fadeIn(findViewById(R.id.all));
			showDialog(1006);
			break;
		case 203:
			fadeIn(findViewById(R.id.all));
			showDialog(1009);
			break;
		case 204:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case 205:
			fadeIn(findViewById(R.id.all));
			showDialog(1009);
			break;
		case 206:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		case RESULT_OK:
			// Forwards the child's coinBalance together with this screen's settlementType;
			// ItemInfoActivity reads both keys to build its success screen.
			String coinBalance = data.getStringExtra("coinBalance");
			Intent resultIntent = new Intent();
			resultIntent.putExtra("settlementType", settlementType);
			resultIntent.putExtra("coinBalance", coinBalance);
			finishWithResultIntent(RESULT_OK, resultIntent);
			break;
		default:
			fadeIn(findViewById(R.id.all));
			showDialog(1014);
			break;
		} // switch
	}
	
	@Override
	public void onClick(View v) {
		if (returnButton == v) {
			// キャンセルボタンが押された時
			finish();
		} else if (buyButton == v) {
			// 購入するボタンが押された時
			if( "8".equals(settlementType) ) {	// InAppBillingActivityへ
				// Both branches send the same five extras. The screen fades out first, and
				// onActivityResult fades it back in for any result other than 1 or RESULT_OK.
				Intent intent = new Intent(getApplicationContext(), InAppBillingActivity.class);
				intent.putExtra("coinId", coinId);
				intent.putExtra("accessToken", getAccessToken());
				intent.putExtra("serviceId", getServiceId());
				intent.putExtra("itemCode", itemCode);
				intent.putExtra("settlementType", settlementType);
				// 画面フェードアウト
				fadeOut(findViewById(R.id.all));
				startActivityForResult(intent, 0);
			} else {	// WebPurchaseActivityへ
				Intent intent = new Intent(getApplicationContext(), WebPurchaseActivity.class);
				intent.putExtra("coinId", coinId);
				intent.putExtra("accessToken", getAccessToken());
				intent.putExtra("settlementType", settlementType);
				intent.putExtra("serviceId", getServiceId());
				intent.putExtra("itemCode", itemCode);
				// 画面フェードアウト
				fadeOut(findViewById(R.id.all));
				startActivityForResult(intent, 0);
			}
		} else if (termsView == v) {
			fadeOut(findViewById(R.id.all));
			openTerms();
		} else if (paymentButton == v) {
			// 支払い方法が選択された時
			showDialog(0);
		} else if (coinButton == v) {
			// Dialog ids 0 and 1 are built in onCreateDialog from paymentAdapter and coinAdapter.
			showDialog(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_wait);
		// インテントデータfrom起動元
        Intent intent = getIntent();
        itemCode = intent.getStringExtra("itemCode");
        itemName = intent.getStringExtra("itemName");
        // Both extras must be non-null and non-empty; otherwise the activity finishes with result
        // 2, which ItemInfoActivity answers with dialog 1014.
        boolean validArgs = (itemCode != null) && (itemCode.length() != 0) && (itemName != null) && (itemName.length() != 0);
        if (!validArgs) {
        	PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.EXTRA_INVALD));
        	finishWithResult(2);
        } else {
        	// The wait layout set above stays until the screen is replaced; setupViews reads
        	// coinOptions and coinLists, so it can only run once they are filled.
        	new GetPurchaseOptionsTask(this).execute();
        }
        
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The base dialog is kept for every id other than 0 and 1, including the error ids shown
		// by onActivityResult.
		final Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Both pickers mark entry 0 as checked, and both use the base class's keyListener.
			builder.setSingleChoiceItems(paymentAdapter, 0, new PaymentSelectListener(this));
			builder.setOnKeyListener(keyListener);
			return builder.create();
		case 1:
			AlertDialog.Builder coinBuilder = new AlertDialog.Builder(this);
			coinBuilder.setSingleChoiceItems(coinAdapter, 0, new CoinSelectListener(this));
			coinBuilder.setOnKeyListener(keyListener);
			return coinBuilder.create();
		default:
			break;
		}
		return dialog;
	} // onCreateDialog
}

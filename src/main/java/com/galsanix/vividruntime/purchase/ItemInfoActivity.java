/*
 * Shows a single item and runs its purchase, moving through a wait layout, the item screen, a
 * processing screen and a success screen, each chosen for portrait or landscape. When started by
 * ItemListActivity, it reuses the access token, icon directory and service id that
 * ItemListActivity stored through the base class; any other caller must pass them as extras.
 * showItemInfo reads itemData, itemCode and balance, so those must be set before it runs. Every
 * ImageView given an icon is kept in imageViews so onDestroy can recycle the bitmaps.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.MyGgee;
import com.ggee.vividruntime.gg_1331.R;

import java.io.File;
import java.util.LinkedList;

/**
 * Shows one item, buys it with ItemPurchaseTask, and can send the user to ChargeCoinActivity. It is
 * started either by ItemListActivity or by an outside caller.
 */
public class ItemInfoActivity extends PurchaseActivityBase implements View.OnClickListener{

	// UI関連設定
	private Button buyButton;
	private Button returnButton;
	private Button successButton;
	private TextView termsView;
	
	// 変数設定
	String itemCode;
	/**
	 * Set only from ChargeCoinActivity's result; "8" makes the success screen show the in-app
	 * billing notice.
	 */
	private String settlementType;
	/**
	 * Shown on the item screen; on the success screen it is hidden when null or empty.
	 */
	String balance;
	ItemData itemData;
	/**
	 * Kept so dispatchKeyEvent can check whether the purchase is still running.
	 */
	private ItemPurchaseTask purchaseTask;
	/**
	 * True when the calling activity is ItemListActivity; it decides where the arguments come from
	 * and which result codes are used.
	 */
	private boolean fromItemList;
	/**
	 * Collects every ImageView that received a decoded icon, so onDestroy can release each bitmap.
	 */
	LinkedList<ImageView> imageViews = new LinkedList<>();

	// 購入処理中画面
	static void showUnderProcessScreen(ItemInfoActivity activity) {
		if (isOrientationPortrait()) {
			activity.setContentView(R.layout.purchase_item_info_under_process);
		} else {
			activity.setContentView(R.layout.purchase_item_info_under_process_land);
		}
		// The view is recorded before decoding, so it is listed even when decodeFile finds no file
		// and returns null.
		activity.imageViews.add((ImageView) activity.findViewById(R.id.item_image));
		// The icon directory comes from the iconDir extra; for example "icons/"
		// + "A1" + ".png" gives "icons/A1.png". There is no exists check here.
		Bitmap bm = BitmapFactory.decodeFile(getIconDir() + activity.itemCode + ".png");
		activity.imageViews.getLast().setImageBitmap(bm);
		TextView textView = (TextView) activity.findViewById(R.id.item_name);
		textView.setText(activity.itemData.getName());
		textView = (TextView) activity.findViewById(R.id.item_coin_quantity);
		textView.setText( String.format(activity.getString(R.string.item_price), activity.itemData.getPrice()) );
	}
	
	// ChargeCoinActivityへ
	static void startChargeCoin(ItemInfoActivity activity) {
		// Only itemCode and itemName are passed; ChargeCoinActivity's result comes back to
		// onActivityResult.
		activity.fadeOut(activity.findViewById(R.id.all));
		Intent intent = new Intent(activity.getApplicationContext(), ChargeCoinActivity.class);
		intent.putExtra("itemCode", activity.itemData.getItemCode());
		intent.putExtra("itemName", activity.itemData.getName());
		activity.startActivityForResult(intent, 0);
	}

	final void showSuccessScreen() {	
		if (isOrientationPortrait()) {
			setContentView(R.layout.purchase_item_info_success);
		} else {
			setContentView(R.layout.purchase_item_info_success_land);
		}
		
		// Unlike showUnderProcessScreen, here the icon is decoded and its view recorded only when
		// the file exists.
		File imageFile = new File(getIconDir() + itemCode + ".png");
		if (imageFile.exists()) {
			imageViews.add((ImageView) findViewById(R.id.item_image));
			Bitmap bm = BitmapFactory.decodeFile(getIconDir() + itemCode + ".png");
			imageViews.getLast().setImageBitmap(bm);			
		}
		
		TextView textView = (TextView) findViewById(R.id.item_name);
        textView.setText(itemData.getName());
		textView = (TextView) findViewById(R.id.item_purchased);
        textView.setText( String.format(getString(R.string.item_purchased), itemData.getName()) );
        // Assigning successButton marks the success screen as shown; dispatchKeyEvent uses its
        // non-null value to finish with RESULT_OK on back.
        successButton = (Button) findViewById(R.id.button_succeeded);
        successButton.setOnClickListener(this);
        
        textView = (TextView) findViewById(R.id.balance);
        if( null == balance || 0 == balance.length() ) {
        	// balanceが空のときは表示しない
        	textView.setVisibility(View.GONE);
        } else {
	        textView.setText( String.format(getString(R.string.balance), balance) );        	
        }
        
        // Settlement type "8" is the one ChargeCoinActivity sends to InAppBillingActivity.
        if( null != settlementType && "8".equals(settlementType) ) {
        	// GoogleInAppBillinrの場合は規約表示
        	findViewById(R.id.notice_in_app_billing).setVisibility(View.VISIBLE);
        }
	}
	
	protected final void showItemInfo(){
		if (isOrientationPortrait()) {
			setContentView(R.layout.purchase_item_info);
		} else {
			setContentView(R.layout.purchase_item_info_land);
		}
		
		TextView textView = (TextView) findViewById(R.id.item_name);
        textView.setText(itemData.getName());
        
		File imageFile = new File(getIconDir() + itemCode + ".png");
		if (imageFile.exists()) {
			imageViews.add((ImageView) findViewById(R.id.item_image));
			Bitmap bm = BitmapFactory.decodeFile(getIconDir() + itemCode + ".png");
			imageViews.getLast().setImageBitmap(bm);			
		}
		
		textView = (TextView) findViewById(R.id.item_coin_quantity);
        textView.setText( String.format(getString(R.string.item_price), itemData.getPrice()) );
        
        textView = (TextView) findViewById(R.id.item_detail);
        textView.setText(itemData.getDetail());
        
        textView = (TextView) findViewById(R.id.balance);
        textView.setText( String.format(getString(R.string.balance), balance) );
        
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
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only back key-up is handled. While purchaseTask runs the key is swallowed, on the
	    // success screen it finishes with RESULT_OK, and in every other case it falls through to
	    // the default handling.
	    switch (event.getAction()) {
	    case KeyEvent.ACTION_UP :
	        switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:
	        	if( null != purchaseTask && AsyncTask.Status.RUNNING == purchaseTask.getStatus() ){
	        		// 実行中の購入タスクを停止させない
	        		return true;
	        	} else if( null != successButton ) {
	        		finishWithResult(RESULT_OK);
	        		return true;
	        	}
	        default:
	        	break;
	        }
	        break;
	        
	    default:
	        break;
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	/**
	 * ChargeCoinActivityからの戻った時の処理をOverride
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 is ChargeCoinActivity's invalid-extras code. Result 1 finishes with 1 when
		// opened from the list, which makes ItemListActivity close too. RESULT_OK carries
		// settlementType and coinBalance. Any other code, including RESULT_CANCELED from the
		// return button's plain finish, redraws the item screen.
		switch(resultCode){
		case 2:
			//アイテムIDが空のとき
			showDialog(1014);
			break;
		case 1:
			if( fromItemList ) {
				finishWithResult(1);
			} else {
				fadeIn(findViewById(R.id.all));
				finish();
			}
			break;
		case RESULT_OK:
			settlementType = data.getStringExtra("settlementType");
			balance = data.getStringExtra("coinBalance");
			showSuccessScreen();
			break;
		default:
			showItemInfo();
			break;
		} // switch
	}

	@Override
	public void onClick(View v) {
		if (v == returnButton) {
			// 戻るボタンが押された時
			finish();
		} else if (v == buyButton) {
			// 購入するボタンが押された時			
			MyGgee.setItemCode(itemCode);		
			// A new task is created for each tap because an AsyncTask instance can run only once.
			purchaseTask = new ItemPurchaseTask(this);
			purchaseTask.execute();
		} else if (v == successButton) {
			// OKボタンが押された時
			finishWithResult(RESULT_OK);
		} else if (v == termsView) {
			fadeOut(findViewById(R.id.all));
			openTerms();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getCallingActivity is non-null only when the activity was started through
		// startActivityForResult, so this activity must be started that way.
		fromItemList = ItemListActivity.class.getName().equals(getCallingActivity().getClassName());
		if( !fromItemList ) {
			// An outside caller starts a fresh purchase flow, so the shared error code is reset; a
			// start from the list keeps the state ItemListActivity already cleared.
			PurchaseErrors.clearErrorCode();
		}

		boolean validArgs = true;
		
		// インテントデータfrom起動元
        Intent intent = getIntent();
        if( null == intent ) {
        	validArgs = false;
        } else {
        	if( !fromItemList ) {
	        	// These shared values are validated together: an empty token or icon directory, or
	        	// a serviceId of -1 (the default for a missing extra), rejects the start.
	        	setAccessToken(intent.getStringExtra("accessToken"));
	        	setIconDir(intent.getStringExtra("iconDir"));
	        	setServiceId(intent.getIntExtra("serviceId", -1));
	        	validArgs = (null != getAccessToken()) && (0 != getAccessToken().length()) &&
        					(null != getIconDir()) && (0 != getIconDir().length()) &&
        					(-1 != getServiceId());
	        		
	        	if (validArgs) {
	        		// Orientation defaults to portrait when the extra is absent.
	        		setOrientationPortrait(intent.getBooleanExtra("isOrientationPortrait", true));
	        		itemCode = intent.getStringExtra("itemCode");
	        		validArgs = (null != itemCode) && (0 != itemCode.length());
	        	}
        	} else {
        		itemCode = intent.getStringExtra("itemCode");
        		validArgs = (null != itemCode) && (0 != itemCode.length());
        	}
        }
        
        // From the list, bad arguments end with result 2 so ItemListActivity shows dialog 1014; an
        // outside caller gets ARGUMENT_ERROR and a plain finish.
        if (!validArgs) {
        	if( fromItemList ) {
        		PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.EXTRA_INVALD));
        		finishWithResult(2);
        	} else {
        		PurchaseErrors.setErrorCode(PurchaseErrors.fromArgumentError(ArgumentErrorKind.ARGUMENT_ERROR));
        		finish();
        	}
        } else {
        	setContentView(R.layout.purchase_wait);
        	// The wait layout is shown while GetItemInfoTask runs.
        	new GetItemInfoTask(this).execute();
        }
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each recorded view's bitmap is recycled and its drawable cleared, so the view no longer
		// refers to the recycled bitmap.
		for (ImageView element : imageViews) {
			if (element != null) {
				Bitmap bm = ((BitmapDrawable) element.getDrawable()).getBitmap();
				if (bm != null) {
					bm.recycle();
				}	
				element.setImageDrawable(null);
			}
		}
	}
}

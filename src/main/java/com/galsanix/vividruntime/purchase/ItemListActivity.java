/*
 * Lists purchasable items with their icons and the balance, and opens ItemInfoActivity for the
 * tapped item. onCreate clears the shared error code and stores the access token, icon directory,
 * service id and orientation through the base class, where ItemInfoActivity later reads them. It
 * loads items with ItemListTask, or with GetItemListLocalTask when an itemListJson extra is
 * present. showItemList needs items and balance to be set first.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ggee.vividruntime.gg_1331.R;

import java.util.ArrayList;

public class ItemListActivity extends PurchaseActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener{
	// UI関連設定
	private Button cancelButton;
	private TextView termsView;

	// 変数設定
	ArrayList items;
	String balance;

	protected final void showItemList(){
		if (isOrientationPortrait()) {
			setContentView(R.layout.purchase_item_list);
		} else {
			setContentView(R.layout.purchase_item_list_land);
		}
	     
		// Icon paths match items index by index; with icon directory "icons/" and code "A1", an
		// entry is "icons/A1.png".
		ArrayList imagePathList = new ArrayList();
		String imagePath;
		for (ItemEntry element : (ArrayList<ItemEntry>) items) {
        	imagePath = getIconDir() + element.getItemCode() + ".png";
        	imagePathList.add(imagePath);
        }
		
		ListView list = (ListView) findViewById(R.id.list_view);
        list.setAdapter(new PurchaseItemAdapter(this, items, imagePathList));	
        list.setOnItemClickListener(this);
        
        TextView balanceView = (TextView) findViewById(R.id.balance);
        balanceView.setText( String.format(getString(R.string.balance), balance) );
        
        // キャンセルボタン
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
      
		// 利用規約へ
        termsView = (TextView) findViewById(R.id.terms);
        termsView.setOnClickListener(this);
	}
	
	@Override
	/**
	 * ItemInfoActivityからの戻った時の処理をOverride
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK and 1 both close the list; 2, ItemInfoActivity's invalid-extras code, shows
		// dialog 1014; every other code fades the screen back in.
		switch(resultCode) {
		case RESULT_CANCELED:
			// 画面フェードインして画面描画
			fadeIn(findViewById(R.id.all));
			break;
		case RESULT_OK:
			// 購入に成功したなら、itemListを閉じる
			finish();			
			break;
		case 1:
			finish();
			break;
		case 2:
			showDialog(1014);
			break;
		default:
			fadeIn(findViewById(R.id.all));
			break;
		} // switch
	}
	
	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			// キャンセルボタンが押された時
			finish();
		} else if (v == termsView) {
			fadeOut(findViewById(R.id.all));
			openTerms();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_wait);
		
        PurchaseErrors.clearErrorCode();

		boolean validArgs = true;
		// インテントデータfrom起動元
        Intent intent = getIntent();
        if( null == intent ) {
        	validArgs = false;
        } else {
        	setAccessToken(intent.getStringExtra("accessToken"));
        	setIconDir(intent.getStringExtra("iconDir"));
        	setServiceId(intent.getIntExtra("serviceId", -1));
        	validArgs = (null != getAccessToken()) && (0 != getAccessToken().length()) &&
    		(null != getIconDir()) && (0 != getIconDir().length()) &&
    		(-1 != getServiceId());
        	
        	if (validArgs) {
        		setOrientationPortrait(intent.getBooleanExtra("isOrientationPortrait", true));
        		// 通信を行うActivityのIntent.itemListJsonがない場合のみitemList取得通信を行う
        		if(!intent.hasExtra("itemListJson")) {
        			new ItemListTask(this).execute();
        		} else {
        			String itemListJson = intent.getStringExtra("itemListJson");
        			validArgs = (null != itemListJson) && (0 != itemListJson.length());
        			if(validArgs) {
        				new GetItemListLocalTask(this).execute(itemListJson);
        			}
        		}
        	}
        }
        
        // Any failed check records ARGUMENT_ERROR and finishes without setting a result, so the
        // caller sees RESULT_CANCELED.
        if (!validArgs) {
        	PurchaseErrors.setErrorCode(PurchaseErrors.fromArgumentError(ArgumentErrorKind.ARGUMENT_ERROR));
        	finish();
        }
	}

	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
		ListView list = (ListView) av;
		// Only the item code is passed; ItemInfoActivity sees this class as its caller and reuses
		// the shared base values instead of extras.
		ItemEntry item = (ItemEntry) list.getItemAtPosition(position);
		String itemId = item.getItemCode();
		
		fadeOut(findViewById(R.id.all));
		// ItemInfoActivityへ
		Intent intent = new Intent(getApplicationContext(), ItemInfoActivity.class);
		intent.putExtra("itemCode", itemId);
		// Started for a result so ItemInfoActivity can identify its caller and report back to
		// onActivityResult.
		startActivityForResult(intent, 0);
	}	
}

package com.galsanix.vividruntime.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ggee.vividruntime.gg_1331.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

	@Test
	public void offlineShowsTheConnectionDialogWithItsHexCode() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		Intent intent = new Intent(context, ItemListActivity.class)
				.putExtra("accessToken", "token-1")
				.putExtra("iconDir", "icons/")
				.putExtra("serviceId", 1331);
		ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.error_dialog_msg_conn_error),
				shadowOf(dialog).getMessage().toString());
		assertEquals(0x7FE00005, PurchaseErrors.getErrorCode());
		TextView code = (TextView) shadowOf(dialog).getView();
		assertEquals(activity.getString(R.string.error_code, "7fe00005"), code.getText().toString());
	}
}

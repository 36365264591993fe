/*
 * Lays a statistics overlay (R.layout.resource_check) over a given renderer view: a text panel and
 * a CPU graph of four stacked bars. Three display flags come from secure preferences in the
 * constructor and are offered again by showSettingsDialog, whose OK listener gets this view and
 * the three toggles. updateStats stores the text, copies the frame times under lock, logs them if
 * asked, and posts a ResourceCheckUpdater to the view's handler. updateViews then turns the stored
 * values into text and bar weights.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsanix.vividruntime.util.NetworkUtil;
import com.ggee.vividruntime.gg_1331.R;

// リソース計測用のViewです
public final class ResourceCheckView extends RelativeLayout {
	/**
	 * A Handler built without arguments uses the Looper of the constructing thread, so posted
	 * updates run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Guards frameTimes between updateStats and updateViews.
	 */
	Object lock = new Object();

	String statusText = "";
	/**
	 * From updateViews: index 0 is the frame's base time, index 1 the time in use, index 2 the
	 * wait time.
	 */
	float[] frameTimes = new float[3];

	boolean showInformation = true;
	boolean showCpuGraph = true;
	boolean logMode = false;

	TextView infoText;
	LinearLayout cpuParent;

	LinearLayout[] cpuParents = new LinearLayout[4];
	LinearLayout[] cpuEmptyBars = new LinearLayout[4];
	LinearLayout[] cpuUsingBars = new LinearLayout[4];
	LinearLayout[] cpuWaitBars = new LinearLayout[4];


	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param renderer レンダラ
	 */
	public ResourceCheckView(Context context, View renderer) {
		super(context);

		// Both children use the same fill-parent params. The overlay is added second, so it sits
		// over the renderer.
		RelativeLayout.LayoutParams layoutRenderer = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
		addView(renderer, layoutRenderer);

		try {
			// The overlay is inflated only when the context is an Activity; any exception here is
			// swallowed.
			Activity activity = (Activity) context;
			LayoutInflater inflater = activity.getLayoutInflater();
			addView(inflater.inflate(R.layout.resource_check, null), layoutRenderer);
		} catch (Exception e) {}

		infoText = (TextView) findViewById(R.id.resource_check_str);
		cpuParent = (LinearLayout) findViewById(R.id.resource_check_cpu_parent);

		// Index i in the four arrays is graph row i.
		cpuEmptyBars[0] = (LinearLayout) findViewById(R.id.resource_check_cpu_empty_0);
		cpuUsingBars[0] = (LinearLayout) findViewById(R.id.resource_check_cpu_using_0);
		cpuWaitBars[0] = (LinearLayout) findViewById(R.id.resource_check_cpu_wait_0);
		cpuParents[0] = (LinearLayout) findViewById(R.id.resource_check_cpu_parent_0);
		
		cpuEmptyBars[1] = (LinearLayout) findViewById(R.id.resource_check_cpu_empty_1);
		cpuUsingBars[1] = (LinearLayout) findViewById(R.id.resource_check_cpu_using_1);
		cpuWaitBars[1] = (LinearLayout) findViewById(R.id.resource_check_cpu_wait_1);
		cpuParents[1] = (LinearLayout) findViewById(R.id.resource_check_cpu_parent_1);
		
		cpuEmptyBars[2] = (LinearLayout) findViewById(R.id.resource_check_cpu_empty_2);
		cpuUsingBars[2] = (LinearLayout) findViewById(R.id.resource_check_cpu_using_2);
		cpuWaitBars[2] = (LinearLayout) findViewById(R.id.resource_check_cpu_wait_2);
		cpuParents[2] = (LinearLayout) findViewById(R.id.resource_check_cpu_parent_2);
		
		cpuEmptyBars[3] = (LinearLayout) findViewById(R.id.resource_check_cpu_empty_3);
		cpuUsingBars[3] = (LinearLayout) findViewById(R.id.resource_check_cpu_using_3);
		cpuWaitBars[3] = (LinearLayout) findViewById(R.id.resource_check_cpu_wait_3);
		cpuParents[3] = (LinearLayout) findViewById(R.id.resource_check_cpu_parent_3);
		
		try {
			// Only the exact string "false" turns a display off, and below only "true" turns
			// logging on. Any exception keeps the default.
			String showInfoStr = NetworkUtil.getSecurePreference(getContext(), "resource_check_information", "YOUR_PREF_KEY");
			if (showInfoStr.equals("false")) {
				showInformation = false;
			}
		} catch (Exception e) {}
		
		try {
			String showCpuGraphStr = NetworkUtil.getSecurePreference(getContext(), "resource_check_cpu_graph", "YOUR_PREF_KEY");
			if (showCpuGraphStr.equals("false")) {
				showCpuGraph = false;
			}
		} catch (Exception e) {}
		
		try {
			String logModeStr = NetworkUtil.getSecurePreference(getContext(), "resource_check_log_mode", "YOUR_PREF_KEY");
			if (logModeStr.equals("true")) {
				logMode = true;
			}
		} catch (Exception e) {}
		
		if (showInformation) {
			infoText.setVisibility(View.VISIBLE);
		} else {
			infoText.setVisibility(View.GONE);
		}

		if (showCpuGraph) {
			cpuParent.setVisibility(View.VISIBLE);
		} else {
			cpuParent.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 計測データを文字列とCPUグラフに反映します
	 */
	final void updateViews() {
		if (showInformation) {
			infoText.setText(statusText);
			infoText.invalidate();
		}
		if (showCpuGraph) {
			synchronized (lock) {
				// 1フレームの基準時間（未計測時は60fps相当）
				float frameTime;
				if (frameTimes[0] > 0.0F) {
					frameTime = frameTimes[0];
				} else {
					frameTime = 16.666666F;
				}
				// Both rates are in frames. waitRate is cumulative, so it marks where the wait
				// section ends.
				float usingRate = frameTimes[1] / frameTime;
				float waitRate = frameTimes[2] / frameTime + usingRate;
				// Row i covers frames i to i+1. Example: base 16.67, using 25, wait 10 gives 1.5
				// and 2.1. Row 0 is 100/0/0, row 1 is 50/50/0, row 2 is 0/10/90 and row 3 is
				// 0/0/100 (using/wait/empty).
				for (int i = 0; i < 4; i++) {
					float usingEnd = usingRate - i;
					float waitEnd = waitRate - i;
					if (usingEnd < 0.0F) {
						usingEnd = 0.0F;
					} else if (usingEnd > 1.0F) {
						usingEnd = 1.0F;
					}
					if (waitEnd < 0.0F) {
						waitEnd = 0.0F;
					} else if (waitEnd > 1.0F) {
						waitEnd = 1.0F;
					}
					// The three weights in a row add up to 100 whenever the wait time is not
					// negative.
					LinearLayout.LayoutParams usingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100.0F * usingEnd);
					LinearLayout.LayoutParams waitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (waitEnd - usingEnd) * 100.0F);
					LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (1.0F - waitEnd) * 100.0F);
					cpuParents[i].updateViewLayout(cpuUsingBars[i], usingParams);
					cpuParents[i].updateViewLayout(cpuWaitBars[i], waitParams);
					cpuParents[i].updateViewLayout(cpuEmptyBars[i], emptyParams);
				}
			}
		}
	}

	/**
	 * CPU使用率計測モードの切り替えを行うためのダイアログを表示します
	 */
	public final void showSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		LayoutInflater inflater =
						LayoutInflater.from(getContext());
		View dialogView = inflater.inflate(R.layout.resource_check_popup,
						(ViewGroup) findViewById(R.id.resource_check_popup_dialog));
		NetworkUtil.initDialogBuilder(builder);
		builder.setView(dialogView);
		builder.setTitle(R.string.resource_check_message);
		// Only a positive button is set, so the dialog closes only through OK.
		builder.setCancelable(false);

		final ToggleButton informationToggleButton = (ToggleButton) dialogView.findViewById(R.id.res_check_information_str_toggleButton);
		final ToggleButton cpuToggleButton = (ToggleButton) dialogView.findViewById(R.id.res_check_cpu_toggleButton);
		final ToggleButton logToggleButton = (ToggleButton) dialogView.findViewById(R.id.res_check_log_toggleButton);

		informationToggleButton.setChecked(showInformation);
		cpuToggleButton.setChecked(showCpuGraph);
		logToggleButton.setChecked(logMode);

		// リスナーを登録します。OKが押された時の処理はリスナーの onClick() で行います。
		builder.setPositiveButton("OK", new SettingsClickListener(this, informationToggleButton, cpuToggleButton, logToggleButton));

		builder.show();
	}

	/**
	 * 計測されたデータを表示用データに書き換えます。
	 * 
	 * @param data 表示データ
	 * @param frameTimes フレーム計測データ
	 */
	public final void updateStats(String data, float[] frameTimes) {
		statusText = data;

		synchronized (lock) {
			// Only the first three values are copied, so a shorter array throws here.
			System.arraycopy(frameTimes, 0, this.frameTimes, 0, 3);
		}

		if (logMode) {
			// Example log line: "a\nb" with times 16, 5 and 2 logs "a,b,16.0,5.0,2.0".
			String str = data;
			for (int i = 0; i < 3; i++) {
				str += "," + this.frameTimes[i];
			}
			Log.d("RuntimeResourceCheck", str.replace("\n", ","));
		}

		try {
			// With both displays off, the values are stored but no view update is posted.
			if (showInformation || showCpuGraph) {
				// ビューを更新するためUIスレッドで実行します。
				handler.post(new ResourceCheckUpdater(this));
			}
		} catch (Exception e) {}
	}
}

/*
 * Copies the three toggle states into the overlay's public fields, shows or hides the info text
 * and CPU graph to match, then stores each flag. The view is changed before anything is saved, so
 * the overlay updates even if a save does nothing.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ToggleButton;

import com.galsanix.vividruntime.util.NetworkUtil;

/**
 * The settings dialog's OK: applies the three toggles to the overlay and saves them under the
 * keys ResourceCheckView reads when it starts.
 */
final class SettingsClickListener implements DialogInterface.OnClickListener {
	private final ResourceCheckView view;
	private final ToggleButton infoToggle;
	private final ToggleButton cpuToggle;
	private final ToggleButton logToggle;

	SettingsClickListener(ResourceCheckView view, ToggleButton infoToggle, ToggleButton cpuToggle,
			ToggleButton logToggle) {
		this.view = view;
		this.infoToggle = infoToggle;
		this.cpuToggle = cpuToggle;
		this.logToggle = logToggle;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		view.showInformation = infoToggle.isChecked();
		view.showCpuGraph = cpuToggle.isChecked();
		view.logMode = logToggle.isChecked();
		// Visibility follows the flags just set; the log mode changes no view here.
		view.infoText.setVisibility(view.showInformation ? View.VISIBLE : View.GONE);
		view.cpuParent.setVisibility(view.showCpuGraph ? View.VISIBLE : View.GONE);
		save("resource_check_information", view.showInformation);
		save("resource_check_cpu_graph", view.showCpuGraph);
		save("resource_check_log_mode", view.logMode);
	}

	/**
	 * Each flag is stored as the text "true" or "false" from Boolean.toString, under the given
	 * key.
	 */
	private void save(String key, boolean value) {
		NetworkUtil.savePreference(view.getContext(), key, Boolean.toString(value), "YOUR_PREF_KEY");
	}
}

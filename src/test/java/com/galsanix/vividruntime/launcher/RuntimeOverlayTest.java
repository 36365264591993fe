/*
 * Robolectric tests of ResourceCheckView, the stats overlay, and of the path from GameMenuSplash
 * to GameRuntimeActivity. The overlay is built inside a real activity and fed frame times through
 * updateStats. Its output is read back from its text and from the layout weights of four CPU bars,
 * each split into using, wait and empty parts. Choices made in its settings dialog must carry over
 * to a newly built overlay.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ggee.vividruntime.gg_1331.R;

import example.runtime.GameRuntimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RuntimeOverlayTest {

	private static ResourceCheckView overlay() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ResourceCheckView view = new ResourceCheckView(host, new View(host));
		host.setContentView(view);
		return view;
	}

	/** @return bar i's using, wait and empty weights */
	private static float[] bar(ResourceCheckView view, int i) {
		// Weights are read straight from each part's LinearLayout params, and in these tests a
		// bar's three parts always add up to 100.
		return new float[] {weight(view.cpuUsingBars[i]), weight(view.cpuWaitBars[i]), weight(view.cpuEmptyBars[i])};
	}

	private static float weight(View bar) {
		return ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight;
	}

	private static void show(ResourceCheckView view, String text, float... frameTimes) {
		view.updateStats(text, frameTimes);
		// updateStats posts its UI changes, so the looper is idled before they are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void statsShowAsTextAndFourCpuBars() {
		ResourceCheckView view = overlay();
		show(view, "60 fps", 16.666666f, 25f, 10f);

		assertEquals("60 fps", view.infoText.getText().toString());
		// Each bar spans one frame time, the first value, and using time fills bars first, then
		// wait time. With 16.67 ms bars, 25 ms of using fills bar 0 and half of bar 1. The 10 ms
		// of wait then fills the other 8.33 ms of bar 1 plus 1.67 ms, or 10%, of bar 2.
		float[][] expected = {{100, 0, 0}, {50, 50, 0}, {0, 10, 90}, {0, 0, 100}};
		for (int i = 0; i < 4; i++) {
			float[] bar = bar(view, i);
			for (int j = 0; j < 3; j++) {
				assertEquals("bar " + i, expected[i][j], bar[j], 0.01f);
			}
		}
	}

	@Test
	public void barEdges() {
		ResourceCheckView view = overlay();
		show(view, "", 0f, 8.333333f, 0f); // no frame time yet: a 60 fps frame
		// A zero frame time falls back to 16.67 ms, so 8.33 ms of using time fills half of bar 0.
		assertEquals(50, bar(view, 0)[0], 0.01f);
		assertEquals(50, bar(view, 0)[2], 0.01f);

		show(view, "", 10f, 30f, 30f); // six frames' worth: every bar full
		// With 10 ms bars, 30 ms of using fills bars 0 to 2, and the 30 ms of wait fills bar 3
		// with 20 ms left over.
		assertEquals(100, bar(view, 3)[1], 0.01f);
		assertEquals(0, bar(view, 3)[2], 0.01f);
	}

	@Test
	public void settingsDialogAppliesAndSavesTheToggles() {
		ResourceCheckView view = overlay();
		view.showSettingsDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ToggleButton info = (ToggleButton) dialog.findViewById(R.id.res_check_information_str_toggleButton);
		ToggleButton cpu = (ToggleButton) dialog.findViewById(R.id.res_check_cpu_toggleButton);
		ToggleButton log = (ToggleButton) dialog.findViewById(R.id.res_check_log_toggleButton);
		// By default the information text and CPU bars are on and logging is off.
		assertTrue(info.isChecked());
		assertTrue(cpu.isChecked());
		assertFalse(log.isChecked());

		info.setChecked(false);
		log.setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, view.infoText.getVisibility());
		assertEquals(View.VISIBLE, view.cpuParent.getVisibility());
		assertTrue(view.logMode);

		// A newly built overlay starts from the saved choices rather than the defaults.
		ResourceCheckView next = overlay();
		assertEquals(View.GONE, next.infoText.getVisibility());
		assertTrue(next.logMode);
		next.showSettingsDialog();
		assertFalse(((ToggleButton) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.res_check_information_str_toggleButton)).isChecked());
	}

	@Test
	public void theSplashStartsTheGameInTheRuntime() throws Exception {
		GameMenuSplash splash = Robolectric.buildActivity(GameMenuSplash.class,
				new Intent().putExtra("appId", "1331")).setup().get();
		ImageView art = (ImageView) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(art.getDrawable()).getCreatedFromResId());

		// The loop makes up to 300 passes, about 3 s of real time, before the assertion below
		// fails.
		for (int i = 0; i < 300 && !splash.isFinishing(); i++) {
			Thread.sleep(10); // the Timer's own thread posts to the splash's handler
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(splash.isFinishing());
		Intent game = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameRuntimeActivity.class.getName(), game.getComponent().getClassName());

		GameRuntimeActivity runtime = Robolectric.buildActivity(GameRuntimeActivity.class, game).setup().get();
		// The runtime is given 200 ms of looper time to show its first frame stats.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(runtime.getOverlay().infoText.getText().toString().startsWith("frame "));
		// The app id handed to the splash reaches the runtime through the intent the splash
		// started.
		assertEquals("Playing 1331", ((TextView) runtime.getOverlay().getChildAt(0)).getText().toString());
	}
}

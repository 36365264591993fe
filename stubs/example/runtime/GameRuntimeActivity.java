package example.runtime;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.ResourceCheckView;

/**
 * Stand-in for the VIVID game runtime (the engine that plays an installed game package and owns
 * the renderer; a host program that isn't here). Its renderer is a plain view showing which
 * package it plays, wrapped in ResourceCheckView, and it feeds the overlay updateStats from its own
 * frame times: the frame's length, the time its render step took, and the rest of the frame.
 * A long press of the renderer opens the overlay's settings.
 * It is ResourceCheckView's example.
 */
public class GameRuntimeActivity extends Activity implements Runnable {
	/** The frame the stand-in aims at, in ms: 60 fps. */
	private static final long FRAME_MS = 16;

	private final Handler handler = new Handler();
	private TextView renderer;
	private ResourceCheckView overlay;
	private long lastFrame;
	private int frames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderer = new TextView(this);
		renderer.setGravity(Gravity.CENTER);
		renderer.setText("Playing " + getIntent().getStringExtra("appId"));
		overlay = new ResourceCheckView(this, renderer);
		// The runtime opens the overlay's settings: here on a long press of the renderer.
		renderer.setOnLongClickListener(v -> {
			overlay.showSettingsDialog();
			return true;
		});
		setContentView(overlay);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastFrame = 0;
		handler.postDelayed(this, FRAME_MS);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(this);
		super.onPause();
	}

	public ResourceCheckView getOverlay() {
		return overlay;
	}

	/** One frame: render, then report the frame's times. */
	@Override
	public void run() {
		long start = SystemClock.uptimeMillis();
		frames++;
		renderer.invalidate();
		long busy = SystemClock.uptimeMillis() - start;
		if (lastFrame != 0) {
			float frame = start - lastFrame;
			overlay.updateStats("frame " + frames + "\n" + frame + " ms", new float[] {frame, busy, Math.max(0, frame - busy)});
		}
		lastFrame = start;
		handler.postDelayed(this, FRAME_MS);
	}
}

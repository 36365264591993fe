/*
 * Robolectric tests of DownloadService, driven through its DownloadControl binder interface
 * against a StandInServer whose URL is set as MyHttp's server property. They cover queueing,
 * duplicate adds, pause and resume, cancel, checksum and HTTP failures recorded in the download
 * database, uninstall, installs from a local file and the loader's apk. Each test waits with
 * Loops.runUntil and reads outcomes from installed files, broadcasts, toasts, notifications and
 * the service's own fields. holdDownloads keeps a transfer running so a test can act on it midway.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galsanix.vividruntime.Loops.broadcast;
import static com.galsanix.vividruntime.Loops.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import example.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private static final String GAME_URL = "https://service.example/app/gs/1.0.0/files/game-1331.rpk";

	private StandInServer server;
	private Application app;
	private DownloadService service;
	private DownloadControl control;
	private String md5;

	@Before
	public void bind() throws Exception {
		server = new StandInServer();
		// Points MyHttp's server property at this test's server; stop clears it so no later test
		// sees this URL.
		System.setProperty(MyHttp.SERVER_PROPERTY, server.url());
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(DownloadService.class).create().get();
		control = DownloadControl.asInterface(service.onBind(new Intent(app, DownloadService.class)));
		md5 = StandInServer.md5("game-1331.rpk");
	}

	@After
	public void stop() {
		// The server is released first so that a download thread it still holds can finish before
		// the server stops.
		server.releaseDownloads();
		System.clearProperty(MyHttp.SERVER_PROPERTY);
		server.stop();
	}

	private File installed(String appId) {
		return new File(service.mRootPath + appId + "/game-1331.rpk");
	}

	private byte[] served() throws Exception {
		// This path is read relative to the working directory and gives the same bytes the server
		// sends, for comparison with installed files.
		return Files.readAllBytes(new File("stubs/example/server/files/game-1331.rpk").toPath());
	}

	@Test
	public void aDownloadIsCheckedInstalledAndBroadcastThroughTheProxy() throws Exception {
		// as a client in another process sees it: every call is a transaction
		final Binder local = (Binder) service.onBind(null);
		// A plain Binder wrapping the real one has no local interface attached, so asInterface
		// returns the marshalling proxy and every call goes through Parcels.
		control = DownloadControl.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		});
		// Downloads are held so the transfer stays running while its size, title and notification
		// are checked.
		server.holdDownloads();
		control.addFileDownload(GAME_URL, "1331", "Game", "game-1331.rpk", md5, "1.0");
		// Adding the same app id twice leaves only one queued download.
		control.addFileDownload(GAME_URL, "1331", "Game", "game-1331.rpk", md5, "1.0");
		assertEquals(1, control.getDownloadCount());
		runUntil(() -> control.getDownloadStatus(0) == DownloadTask.STATUS_RUNNING && control.getDownloadSize(0) > 0);
		assertEquals(served().length, control.getDownloadSize(0));
		assertEquals("Game", control.getDownloadTitle(0));
		// One notification is shown while downloading, and it is gone once the install completes.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		server.releaseDownloads();
		runUntil(() -> broadcast(app, "android.intent.action.vividruntime.installed"));
		assertArrayEquals(served(), Files.readAllBytes(installed("1331").toPath()));
		assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
		// A finished download leaves the queue.
		assertEquals(0, control.getDownloadCount());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void aPausedDownloadGoesOnWhereItStopped() throws Exception {
		server.holdDownloads();
		control.addFileDownload(GAME_URL, "1331", "Game", "game-1331.rpk", md5, "1.0");
		runUntil(() -> service.mDownloads.get(0).getDownloadedSize() > 0);
		// The first pause interrupts the running transfer, which isDownloadPaused reports as 1.
		control.pauseDownloads();
		assertEquals(1, control.isDownloadPaused());
		runUntil(() -> control.getDownloadStatus(0) == DownloadTask.STATUS_INTERRUPTED);
		server.releaseDownloads();
		// Two seconds of looper time after the release show that the interrupted download does not
		// carry on by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(DownloadTask.STATUS_INTERRUPTED, control.getDownloadStatus(0));
		assertTrue(control.getDownloadProgress(0) < 100);

		control.resumeDownloads();
		assertEquals(0, control.isDownloadPaused());
		runUntil(() -> broadcast(app, "android.intent.action.vividruntime.installed"));
		// After the pause and resume, the finished file must equal the served bytes.
		assertArrayEquals(served(), Files.readAllBytes(installed("1331").toPath()));
	}

	@Test
	public void statusTransitions() throws Exception {
		// Drives the task's state machine directly, with no server or thread involved.
		DownloadTask task = new DownloadTask(app, new java.net.URL(GAME_URL), "1", "T", "f", "", "", "");
		assertEquals(DownloadTask.STATUS_NEW, task.getStatus());
		task.start();
		assertEquals(DownloadTask.STATUS_THREAD_WANTED, task.getStatus());
		task.markProcessing();
		int first = task.getGeneration();
		task.pause();
		assertEquals(DownloadTask.STATUS_INTERRUPTED, task.getStatus());
		// A second pause on an interrupted task makes it paused.
		task.pause();
		assertEquals(DownloadTask.STATUS_PAUSED, task.getStatus());
		task.start();
		// Each markProcessing starts a new generation, so an older thread's generation stops being
		// current.
		task.markProcessing();
		assertFalse(task.isCurrent(first)); // the interrupted thread stays stopped
		task.cancel();
		// A finish that arrives after cancel leaves the task cancelled, even when it carries the
		// current generation.
		task.finish(task.getGeneration(), DownloadTask.STATUS_DONE, 0);
		assertEquals(DownloadTask.STATUS_CANCELLED, task.getStatus());
	}

	@Test
	public void cancelStopsTheRunningDownloadAndDropsAQueuedOne() throws Exception {
		server.holdDownloads();
		control.addFileDownload(GAME_URL, "1331", "Game", "game-1331.rpk", md5, "1.0");
		// The queue now holds download 1331, an uninstall entry, then download 1332.
		control.addUninstallEntry("Old game", "1200");
		control.addFileDownload(GAME_URL, "1332", "Other", "game-1331.rpk", md5, "1.0");
		runUntil(() -> control.getDownloadStatus(0) == DownloadTask.STATUS_RUNNING);

		// Cancelling the queued 1332 removes it at once and broadcasts installerror, leaving the
		// running 1331 at index 0.
		control.cancelDownload("1332");
		assertEquals(1, control.getDownloadCount());
		assertEquals("1331", control.getDownloadId(0));
		assertTrue(broadcast(app, "android.intent.action.vividruntime.installerror"));
		// Broadcasts are cleared so the next installerror check sees only the second cancel.
		shadowOf(app).clearBroadcastIntents();
		control.cancelDownload("1331");
		// A running download ends asynchronously, so the test waits for both the queue and
		// mPackageBases to empty.
		runUntil(() -> control.getDownloadCount() == 0 && service.mPackageBases.isEmpty());
		assertTrue(broadcast(app, "android.intent.action.vividruntime.installerror"));
		assertFalse(installed("1331").exists());

		// A cancelled id can be queued again.
		control.addFileDownload(GAME_URL, "1332", "Other", "game-1331.rpk", md5, "1.0");
		assertEquals("1332", control.getDownloadId(0));
	}

	private int failedRows(String appId, int sizeKb) {
		SQLiteDatabase db = new DownloadDbHelper(app, DownloadDatabase.getDatabaseName(app)).getReadableDatabase();
		// size is compared in whole KB, so a 5000-byte file gives 5000 / 1024 = 4.
		Cursor rows = db.rawQuery("SELECT COUNT(*) FROM dl_failed WHERE id=? AND size=?", new String[] {appId, String.valueOf(sizeKb)});
		rows.moveToFirst();
		int count = rows.getInt(0);
		rows.close();
		db.close();
		return count;
	}

	@Test
	public void failedDownloadsAreRecordedUntilQueuedAgain() throws Exception {
		// A wrong MD5 makes the download fail its checksum once it has been fetched.
		control.addFileDownload(GAME_URL, "1331", "Game", "game-1331.rpk", "0123456789abcdef0123456789abcdef", "1.0");
		runUntil(() -> control.getDownloadCount() == 0);
		assertEquals(DownloadTask.ERROR_CHECKSUM, control.getLastError());
		assertEquals(1, failedRows("1331", served().length / 1024));
		assertTrue(broadcast(app, "android.intent.action.vividruntime.installerror"));

		control.addFileDownload("https://service.example/app/gs/1.0.0/files/missing.rpk", "1332", "Gone", "missing.rpk", md5, "1.0");
		runUntil(() -> control.getDownloadCount() == 0);
		// An HTTP 404 is reported as the last error itself.
		assertEquals(404, control.getLastError());

		control.addFileDownload(GAME_URL, "1331", "Game", "game-1331.rpk", md5, "1.0");
		// Queueing the same app id again removes its failure row.
		assertEquals(0, failedRows("1331", served().length / 1024));
	}

	@Test
	public void uninstallRemovesTheInstalledFiles() throws Exception {
		control.addFileDownload(GAME_URL, "1331", "Game", "game-1331.rpk", md5, "1.0");
		control.addUninstallEntry("Old game", "1200");
		control.addFileUninstallEntry("Game", "1331");
		assertEquals(2, control.getUninstallCount());
		// Indexes are zero-based: index 1 is the second entry, 1331, and index 2, past the end,
		// gives an empty string rather than throwing.
		assertEquals("1331", control.getUninstallAppId(1));
		assertEquals("", control.getUninstallAppId(2));

		runUntil(() -> control.getUninstallCount() == 0 && service.mPackageBases.isEmpty());
		// The app's whole directory under mRootPath is removed, not only the rpk file.
		assertFalse(new File(service.mRootPath + "1331").exists());
		assertTrue(broadcast(app, "android.intent.action.vividruntime.uninstalled"));
	}

	@Test
	public void aFileOnTheDeviceIsInstalledAndADownloadQueuedBehindItCanBeCancelled() throws Exception {
		File local = new File(app.getCacheDir(), "game-1331.rpk");
		FileOutputStream out = new FileOutputStream(local);
		out.write(served());
		out.close();
		// The install entry takes a file that is already on the device and checks it against the
		// given MD5.
		control.addInstallEntry("Game", "Dev", "1331", md5, local.getPath());
		control.addFileDownload(GAME_URL, "1332", "Other", "game-1331.rpk", md5, "1.0");
		control.cancelDownload("1332");
		// The install entry is not counted among downloads, so cancelling 1332 brings the count to
		// zero.
		assertEquals(0, control.getDownloadCount());
		assertTrue(broadcast(app, "android.intent.action.vividruntime.installerror"));
		runUntil(() -> broadcast(app, "android.intent.action.vividruntime.installed"));
		assertArrayEquals(served(), Files.readAllBytes(installed("1331").toPath()));
	}

	@Test
	public void theLoadersApkIsHandedToThePackageInstaller() throws Exception {
		control.addFileDownload("https://service.example/app/gs/1.0.0/files/loader.apk", "loader", "Loader", "loader.apk",
				StandInServer.md5("loader.apk"), "2.0");
		runUntil(() -> service.mPackageBases.isEmpty());
		// An apk lands under mAPKPath instead of mRootPath and opens one PackageInstaller session.
		assertTrue(new File(service.mAPKPath + "loader.apk").exists());
		assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
	}
}

/*
 * Defines the download service's remote interface as a Binder that dispatches calls by name. A
 * caller turns a bound IBinder into a DownloadControl with asInterface. Proxy.call writes the
 * interface token and the arguments as one array, and sends them under a code made from the
 * method's position in METHODS. On the service side, onTransact checks the token, maps the code
 * back to a name and invokes the matching method by reflection. It then writes the return value
 * into the reply. Both sides therefore rely on METHODS listing every interface method once, in the
 * same order.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The download service's control, as DownloadService.onBind hands it out. DownloadService runs in
 * a process of its own, so a client turns the IBinder it is bound to into a DownloadControl with
 * {@link #asInterface}: in the service's process that is the service's own, elsewhere a proxy
 * whose calls travel as transactions (a call's code is its place in METHODS).
 */
public abstract class DownloadControl extends Binder implements IInterface {
	private static final String DESCRIPTOR = "com.galsanix.vividruntime.launcher.DownloadControl";
	/**
	 * A call's transaction code is FIRST_CALL_TRANSACTION plus its index here, so
	 * getDownloadCount, at index 3, travels as FIRST_CALL_TRANSACTION + 3. A new interface method
	 * needs its name added. Because onTransact finds methods by name alone, each name must belong
	 * to just one declared method.
	 */
	private static final String[] METHODS = {"isDownloadPaused", "pauseDownloads", "resumeDownloads",
			"getDownloadCount", "getDownloadFilename", "getDownloadTitle", "getDownloadDeveloper",
			"getDownloadArg1", "getDownloadId", "getDownloadSize", "getDownloadProgress", "cancelDownload",
			"addInstallEntry", "addUninstallEntry", "addFileDownload", "addFileUninstallEntry", "exitService",
			"exitIfIdle", "getDownloadStatus", "isNetworkDisconnected", "getLastError", "getUninstallCount",
			"getUninstallAppId"};

	protected DownloadControl() {
		// Registering this object under DESCRIPTOR is what lets queryLocalInterface find it in the
		// service's own process.
		attachInterface(this, DESCRIPTOR);
	}

	public static DownloadControl asInterface(IBinder binder) {
		// In the service's process the lookup returns the service object, so calls run directly.
		// In a client process it returns null, and the IBinder is wrapped in a Proxy.
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return local instanceof DownloadControl ? (DownloadControl) local : new Proxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes below FIRST_CALL_TRANSACTION or past the last name are not this interface's calls,
		// so they go to Binder's own handling.
		int index = code - FIRST_CALL_TRANSACTION;
		if (index < 0 || index >= METHODS.length) {
			return super.onTransact(code, data, reply, flags);
		}
		// Reads the token that Proxy.call writes first, so a parcel from another interface throws
		// here before any argument is read.
		data.enforceInterface(DESCRIPTOR);
		// Arguments arrive as the Object array Proxy.call wrote, with int positions boxed as
		// Integer, and Method.invoke unboxes them for the int parameters.
		Object[] args = data.readArray(DownloadControl.class.getClassLoader());
		try {
			// The declared methods are this class's abstract ones, but invoke on this dispatches
			// to the subclass that implements them.
			for (Method method : DownloadControl.class.getDeclaredMethods()) {
				if (method.getName().equals(METHODS[index])) {
					Object result = method.invoke(this, args);
					// A void method yields null, which is written as a null value and which the
					// Proxy ignores.
					reply.writeNoException();
					reply.writeValue(result);
					return true;
				}
			}
		} catch (IllegalAccessException | InvocationTargetException e) {
			// Reflection failures, including an exception thrown inside the service's method,
			// reach the caller only as the exception's text.
			throw new RemoteException(e.toString());
		}
		return false;
	}

	public abstract int isDownloadPaused();
	public abstract void pauseDownloads();
	public abstract void resumeDownloads();
	public abstract int getDownloadCount();
	public abstract String getDownloadFilename(int pos);
	public abstract String getDownloadTitle(int pos);
	public abstract String getDownloadDeveloper(int pos);
	public abstract String getDownloadArg1(int pos);
	public abstract String getDownloadId(int pos);
	public abstract int getDownloadSize(int pos);
	public abstract int getDownloadProgress(int pos);
	public abstract void cancelDownload(String appid);
	public abstract void addInstallEntry(String title, String developer, String appId, String checksum, String filePath);
	public abstract void addUninstallEntry(String appName, String appId);
	public abstract void addFileDownload(String url, String appId, String appName, String fileName, String md5, String versionName);
	public abstract void addFileUninstallEntry(String appName, String appId);
	public abstract void exitService();
	public abstract void exitIfIdle();
	public abstract int getDownloadStatus(int pos);
	public abstract int isNetworkDisconnected();
	public abstract int getLastError();
	public abstract int getUninstallCount();
	public abstract String getUninstallAppId(int pos);

	/** The control of a service in another process. */
	private static final class Proxy extends DownloadControl {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			// Returns the remote IBinder rather than the proxy, so the binder passed on is the
			// service's own.
			return remote;
		}

		/**
		 * Each call obtains two parcels and recycles both in the finally block, whatever the
		 * outcome.
		 */
		private Object call(String name, Object... args) {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeArray(args);
				// The code is the name's index in METHODS offset by FIRST_CALL_TRANSACTION, the
				// mapping that onTransact reverses.
				remote.transact(FIRST_CALL_TRANSACTION + java.util.Arrays.asList(METHODS).indexOf(name), data, reply, 0);
				// Rethrows an exception that the service side wrote into the reply, before any
				// value is read.
				reply.readException();
				return reply.readValue(DownloadControl.class.getClassLoader());
			} catch (RemoteException e) {
				// A RemoteException, for example when the service's process has died, becomes an
				// unchecked exception, so the interface methods declare nothing.
				throw new IllegalStateException("the download service is gone", e);
			} finally {
				data.recycle();
				reply.recycle();
			}
		}

		/**
		 * Numbers come back boxed as Integer and the casts unbox them, while void calls discard
		 * the reply value.
		 */
		@Override public int isDownloadPaused() { return (Integer) call("isDownloadPaused"); }
		@Override public void pauseDownloads() { call("pauseDownloads"); }
		@Override public void resumeDownloads() { call("resumeDownloads"); }
		@Override public int getDownloadCount() { return (Integer) call("getDownloadCount"); }
		@Override public String getDownloadFilename(int pos) { return (String) call("getDownloadFilename", pos); }
		@Override public String getDownloadTitle(int pos) { return (String) call("getDownloadTitle", pos); }
		@Override public String getDownloadDeveloper(int pos) { return (String) call("getDownloadDeveloper", pos); }
		@Override public String getDownloadArg1(int pos) { return (String) call("getDownloadArg1", pos); }
		@Override public String getDownloadId(int pos) { return (String) call("getDownloadId", pos); }
		@Override public int getDownloadSize(int pos) { return (Integer) call("getDownloadSize", pos); }
		@Override public int getDownloadProgress(int pos) { return (Integer) call("getDownloadProgress", pos); }
		@Override public void cancelDownload(String appid) { call("cancelDownload", appid); }
		@Override public void addInstallEntry(String title, String developer, String appId, String checksum, String filePath) {
			call("addInstallEntry", title, developer, appId, checksum, filePath);
		}
		@Override public void addUninstallEntry(String appName, String appId) { call("addUninstallEntry", appName, appId); }
		@Override public void addFileDownload(String url, String appId, String appName, String fileName, String md5, String versionName) {
			call("addFileDownload", url, appId, appName, fileName, md5, versionName);
		}
		@Override public void addFileUninstallEntry(String appName, String appId) { call("addFileUninstallEntry", appName, appId); }
		@Override public void exitService() { call("exitService"); }
		@Override public void exitIfIdle() { call("exitIfIdle"); }
		@Override public int getDownloadStatus(int pos) { return (Integer) call("getDownloadStatus", pos); }
		@Override public int isNetworkDisconnected() { return (Integer) call("isNetworkDisconnected"); }
		@Override public int getLastError() { return (Integer) call("getLastError"); }
		@Override public int getUninstallCount() { return (Integer) call("getUninstallCount"); }
		@Override public String getUninstallAppId(int pos) { return (String) call("getUninstallAppId", pos); }
	}
}

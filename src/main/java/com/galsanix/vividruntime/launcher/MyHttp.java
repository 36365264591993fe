/*
 * Performs one HTTP exchange at a time per instance. init resolves the URL and resets the form,
 * response and body. SetPostKey and SetPostValue append URL-encoded pairs to the form. connectRun
 * sends the request on the calling thread, then stores the status and, for 2xx answers, the whole
 * body. The body getters hand the body out as a single chunk, which getNextBody empties. Failures
 * come back as return codes or a response code of -1, never as exceptions.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's HTTP client, on java.net.HttpURLConnection: init() with a URL and a method, form
 * parameters as key and value calls, connectRun() to send, then the status and the body.
 *
 * Every HTTP call of the app goes through it. The system property {@link #SERVER_PROPERTY}, when
 * set (e.g. "http://127.0.0.1:8080"), points the code's https://*.example hosts at that server;
 * unset, the code's own URLs stand.
 */
public class MyHttp {
	/** The setting that points the https://*.example hosts at another server. */
	public static final String SERVER_PROPERTY = "vividruntime.server";

	/** init's method for a GET. */
	public static final int METHOD_GET = 1;
	/** init's method for a POST with a form body. */
	public static final int METHOD_POST = 2;

	private final int id;
	private int userPtr;
	private Context context;
	/**
	 * Defaults are 10 s to connect and 30 s to read until setTimeout changes them.
	 */
	private int connectTimeout = 10000;
	private int readTimeout = 30000;
	private URL url;
	private int method;
	private final StringBuilder form = new StringBuilder();
	private int responseCode = -1;
	private byte[] body = new byte[0];

	public MyHttp(int id) {
		this.id = id;
	}

	public void setUserPtr(int userPtr) {
		this.userPtr = userPtr;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setTimeout(int connectMs, int readMs) {
		connectTimeout = connectMs;
		readTimeout = readMs;
	}

	/**
	 * @return url as the setting points it: its scheme, host and port replaced by the server's
	 *         when the host ends in ".example" and the setting is set
	 */
	public static String resolve(String url) {
		// Read on every call, so changing the property affects the next URL resolved.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		try {
			URL u = new URL(url);
			if (!u.getHost().endsWith(".example")) {
				return url;
			}
			// getFile keeps the path and query. For example, path /v1/a with query b=1 on a host
			// ending in .example becomes the server setting followed by /v1/a?b=1, and an empty
			// path becomes a single slash.
			String file = u.getFile();
			return server + (file.length() == 0 ? "/" : file);
		} catch (IOException e) {
			return url;
		}
	}

	/**
	 * @param url     the address
	 * @param flags   unused, 0
	 * @param method  METHOD_POST, or METHOD_GET
	 * @param options unused, 0
	 * @return 0 when the URL is usable, 1 when not
	 */
	public int init(String url, int flags, int method, int options) {
		try {
			this.url = new URL(resolve(url));
		} catch (IOException e) {
			// On failure nothing else is reset, so the previous request's URL, method and form
			// remain.
			return 1;
		}
		this.method = method;
		// Clearing here lets one instance be reused for several requests.
		form.setLength(0);
		responseCode = -1;
		body = new byte[0];
		return 0;
	}

	/** Starts a form parameter; its value follows with SetPostValue. @return 0 when added */
	public int SetPostKey(String key) {
		// Only the first key goes without '&'. For example, keys a and b with values "1 2" and x
		// build a=1+2&b=x, because URLEncoder encodes the space as '+'.
		return appendEncoded(form.length() == 0 ? "" : "&", key);
	}

	/** @return 0 when added */
	public int SetPostValue(String value) {
		return appendEncoded("=", value);
	}

	private int appendEncoded(String separator, String text) {
		// A null key or value returns 1 and appends nothing.
		if (text == null) {
			return 1;
		}
		try {
			form.append(separator).append(URLEncoder.encode(text, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return 1;
		}
		return 0;
	}

	/** Sends the request and reads the answer; with no answer the response code stays -1. */
	public void connectRun() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			// Any other method sends a plain GET and ignores the form.
			if (method == METHOD_POST) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// Non-2xx answers keep their code, but the body stays empty.
			if (code >= 200 && code < 300) {
				body = readAll(connection.getInputStream());
			}
			// Set only after the body is read, so an IOException while reading leaves -1 even
			// though the server answered.
			responseCode = code;
		} catch (IOException e) {
			DebugLog.log("MyHttp(" + id + "): " + e);
			// The exception is logged with the instance id and reported only as -1.
			responseCode = -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InstallPackage.pipe(in, out);
		in.close();
		return out.toByteArray();
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * The body is handed out as one chunk, so that text is never split inside a character.
	 * @return the size of the current chunk, 0 when none is left
	 */
	public int getBodyDataSize() {
		// After getNextBody this is 0, so a caller looping until the size is 0 reads the whole
		// body in one pass.
		return body.length;
	}

	/** @return the current chunk */
	public byte[] getBodyLocal() {
		return body;
	}

	/** Moves to the next chunk. */
	public void getNextBody() {
		// Emptying the body ends the sequence, since the single chunk is all there is.
		body = new byte[0];
	}
}

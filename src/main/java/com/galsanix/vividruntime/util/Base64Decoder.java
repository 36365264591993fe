/*
 * Decodes Base64 text to bytes with Android's Base64 and its default flags.
 */
package com.galsanix.vividruntime.util;

import android.util.Base64;

/**
 * Decodes Base64 text (the Market's keys and signatures) to bytes.
 */
public final class Base64Decoder {
	public byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}

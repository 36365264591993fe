/*
 * Hands out the Base64 X.509 licence key string through one static getter, and the private
 * constructor keeps the class from being instantiated.
 */
package com.galsanix.vividruntime.config;

/**
 * The publisher's Market licence key (Base64, X.509) that Security verifies purchases with.
 * This project does not have the key, so it is empty and every signature is refused.
 */
public final class LicenseKeyProvider {
	private LicenseKeyProvider() {}

	public static String getPublicKey() {
		return "";
	}
}

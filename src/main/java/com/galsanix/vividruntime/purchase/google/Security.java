/*
 * Holds the state and checks for billing replies. generateNonce records each random nonce it hands
 * out, and isNonceKnown and removeNonce let PurchaseProcessor accept each nonce once.
 * verifySignature checks signed data against the RSA public key from LicenseKeyProvider. The nonce
 * set is a static in-memory field, so nonces last only as long as the process.
 */
package com.galsanix.vividruntime.purchase.google;

import com.galsanix.vividruntime.util.Base64Decoder;
import com.galsanix.vividruntime.config.LicenseKeyProvider;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

/**
 * Google課金の安全性を保証します.
 */
public final class Security
{
	/**
	 * Read once when the class loads; the Base64 text is parsed into a key again on every
	 * verifySignature call.
	 */
	private static final String publicKey = LicenseKeyProvider.getPublicKey();
	private static HashSet nonces = new HashSet();
	private static SecureRandom random = new SecureRandom();

	public static long generateNonce()
	{
		long nonce = random.nextLong();
		nonces.add(Long.valueOf(nonce));
		return nonce;
	}

	private static PublicKey parsePublicKey(String key)
	{
		PublicKey publicKey = null;
		try
		{
			// The key text is decoded from Base64 and read as an X.509-encoded RSA public key.
			byte buf[] = (new Base64Decoder()).decode(key);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(buf);
			publicKey = keyFactory.generatePublic(x509encodedkeyspec);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvalidKeySpecException e)
		{
			// A malformed key becomes an unchecked IllegalArgumentException, which verifySignature
			// does not catch, so it reaches the caller instead of a false result.
			throw new IllegalArgumentException(e);
		}
		return publicKey;
	}

	public static void removeNonce(long nonce)
	{
		nonces.remove(Long.valueOf(nonce));
	}

	static boolean isNonceKnown(long nonce)
	{
		return nonces.contains(Long.valueOf(nonce));
	}

	public static boolean verifySignature(String originalData, String signature)
	{
		boolean isVerified = false;
		try
		{
			PublicKey key = parsePublicKey(publicKey);
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The bytes come from the platform default charset and must match the bytes that were
			// signed.
			sig.update(originalData.getBytes());
			// The signature arrives Base64-encoded; an algorithm, key or signature exception
			// leaves the result false.
			isVerified = sig.verify((new Base64Decoder()).decode(signature));
		}
		catch (NoSuchAlgorithmException e)
		{
		}
		catch (InvalidKeyException e)
		{
		}
		catch (SignatureException e)
		{
		}
		return isVerified;
	}
}

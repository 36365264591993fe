/*
 * Holds a fixed key/value pair of strings; neither is checked, so either may be null.
 */
package com.galsanix.vividruntime.purchase;

/**
 * 文字列のキーと値の組
 */
public final class StringPair {
	private final String  key;
	private final String  value;

	public StringPair(String key, String value){
		this.key   = key;
		this.value = value;
	}

	public final String getKey() {
		return key;
	}

	public final String getValue() {
		return value;
	}
}

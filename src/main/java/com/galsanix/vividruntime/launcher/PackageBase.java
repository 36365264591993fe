/*
 * Stores the job type once at construction; subclasses pass it up and the queue reads it back
 * through getType.
 */
package com.galsanix.vividruntime.launcher;

/**
 * One job of the download service's queue: a download (type 2) or an install package job
 * (0 install, 1 uninstall, 3 the loader's own .apk).
 */
abstract class PackageBase {
	private final int type;

	PackageBase(int type) {
		this.type = type;
	}

	final int getType() {
		return type;
	}
}

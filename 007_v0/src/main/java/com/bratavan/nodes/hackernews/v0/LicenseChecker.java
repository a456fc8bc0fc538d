/*
 * Offers one static check that reports refusal by throwing IllegalStateException; the private
 * constructor prevents any instances.
 */
package com.bratavan.nodes.hackernews.v0;

/**
 * Stand-in for the licence check, whose licence server is not part of this project: it always
 * refuses.
 */
public final class LicenseChecker {

	public static void checkLicense() throws IllegalStateException {
		throw new IllegalStateException("No valid licence found.");
	}

	private LicenseChecker() {
	}
}

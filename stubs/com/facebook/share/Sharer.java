// Stand-in for the Facebook SDK's Sharer: only its Result, what a successful stand-in share reports.
package com.facebook.share;

public interface Sharer {

	/**
	 * Carries no post id, unlike the SDK's Result.
	 */
	final class Result {

		public Result() {
		}
	}
}

/*
 * Lazily creates one PlatformPPS on the first getPlatform call and returns that same instance
 * afterwards.
 */
package org.welvavan;

public class PlatformFactory {

	private static PlatformInterface platformObj = null;

	public static PlatformInterface getPlatform() {

		if (platformObj == null) {
			platformObj = new PlatformPPS();
		}
		return platformObj;
	}
}

/*
 * Holds one lazily created CacheManager, through which SdkManager registers, starts and stops the
 * "debug_log" LogManager task.
 */
package org.ox.core2;

import org.dalneza.CacheManager;

public class ProfileManager extends CacheManager {
	private static ProfileManager instance;

	private ProfileManager() {
	}

	public static synchronized ProfileManager getInstance() {
		if (instance == null) {
			instance = new ProfileManager();
		}
		return instance;
	}
}

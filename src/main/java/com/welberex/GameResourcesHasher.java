package com.welberex;

import java.util.Arrays;

/**
 * Tells whether the game data ships inside the APK itself.
 */
public class GameResourcesHasher {
	/** The main data pack; PackFilesManager finds packs under the "Files" assets too. */
	private static final String MAIN_DATA_PACK = "data.afgpack";

	/**
	 * @param assetsFilesListing - listing of the APK's "Files" assets folder
	 * @return true when the main data pack is among them, so no pack has to be downloaded
	 */
	public static boolean IsRawDataIncludedInProject(String[] assetsFilesListing) {
		return Arrays.asList(assetsFilesListing).contains(MAIN_DATA_PACK);
	}
}

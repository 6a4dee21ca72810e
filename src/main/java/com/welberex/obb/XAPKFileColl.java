package com.welberex.obb;

/**
 * The expansion files the game expects.
 */
public class XAPKFileColl {
	private final XAPKFile[] mXApks;

	public XAPKFileColl(XAPKFile[] xApks) {
		mXApks = xApks;
	}

	public XAPKFile[] GetXApksArray() {
		return mXApks;
	}

	/**
	 * @return the first main (isMain true) or patch file, or null when there is none
	 */
	public XAPKFile GetXApk(boolean isMain) {
		for (XAPKFile xApk : mXApks) {
			if (xApk.mIsMain == isMain)
				return xApk;
		}
		return null;
	}
}

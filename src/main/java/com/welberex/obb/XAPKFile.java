package com.welberex.obb;

/**
 * One APK expansion file the store delivers: main or patch, its version and its size in bytes
 * (-1 when no size is given).
 */
public class XAPKFile {
	public final boolean mIsMain;
	public final int mFileVersion;
	public final long mFileSize;

	public XAPKFile(boolean isMain, int version, long size) {
		mIsMain = isMain;
		mFileVersion = version;
		mFileSize = size;
	}
}

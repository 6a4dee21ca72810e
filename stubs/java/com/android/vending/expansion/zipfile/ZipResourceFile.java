/*
 * Stands in for the APK expansion zip library's ZipResourceFile
 * (com.android.vending.expansion.zipfile): reads the central directory of one or more zip files
 * and hands out each stored (uncompressed) entry as an AssetFileDescriptor over its bytes inside
 * the zip. An entry of a later (patch) file replaces one of the same name from an earlier file.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ZipResourceFile {
	private static final int END_OF_DIRECTORY = 0x06054b50;
	private static final int DIRECTORY_ENTRY = 0x02014b50;
	private static final int END_SIZE = 22;
	private static final int LOCAL_HEADER_SIZE = 30;

	/** A stored entry: its zip file, where its data starts and how long it is. */
	private static class Entry {
		final File mFile;
		final long mOffset;
		final long mLength;

		Entry(File file, long offset, long length) {
			mFile = file;
			mOffset = offset;
			mLength = length;
		}
	}

	private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	void addPatchFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			// The end record is the last 22 bytes, followed by a comment of up to 64 KB.
			long length = raf.length();
			int tail = (int) Math.min(length, END_SIZE + 0xffff);
			ByteBuffer end = read(raf, length - tail, tail);
			int pos = tail - END_SIZE;
			while (pos >= 0 && end.getInt(pos) != END_OF_DIRECTORY)
				pos--;
			if (pos < 0)
				throw new IOException("Not a zip file: " + zipFileName);
			int count = end.getShort(pos + 10) & 0xffff;
			ByteBuffer dir = read(raf, end.getInt(pos + 16) & 0xffffffffL, end.getInt(pos + 12));
			for (int i = 0, p = 0; i < count; i++) {
				if (dir.getInt(p) != DIRECTORY_ENTRY)
					throw new IOException("Bad central directory: " + zipFileName);
				int nameLength = dir.getShort(p + 28) & 0xffff;
				if (dir.getShort(p + 10) == 0) {
					// The local header's name and extra field lengths may differ from the
					// directory's, so the data offset is read from the local header.
					long header = dir.getInt(p + 42) & 0xffffffffL;
					ByteBuffer local = read(raf, header, LOCAL_HEADER_SIZE);
					long offset = header + LOCAL_HEADER_SIZE + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
					String name = new String(dir.array(), p + 46, nameLength, StandardCharsets.UTF_8);
					mEntries.put(name, new Entry(file, offset, dir.getInt(p + 20) & 0xffffffffL));
				}
				p += 46 + nameLength + (dir.getShort(p + 30) & 0xffff) + (dir.getShort(p + 32) & 0xffff);
			}
		} finally {
			raf.close();
		}
	}

	private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
		byte[] bytes = new byte[length];
		raf.seek(offset);
		raf.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * @return the stored entry at assetPath, or null when there is none (compressed entries
	 * cannot be read at an offset and are left out)
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		Entry entry = mEntries.get(assetPath);
		if (entry == null)
			return null;
		try {
			return new AssetFileDescriptor(ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY),
					entry.mOffset, entry.mLength);
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}

/*
 * Extracts every entry of a zip file under a destination folder, streaming each file through one
 * buffer sized by the constructor. Folders are made for directory entries and for the parent of
 * each file entry, so files extract even when the archive lists no folder entry for them.
 */
package calnora.kotisuper.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files.
 */
public class ZipUtil {

	private static final String TAG = "ZipUtil";

	/**
	 * Must be positive: with a zero length, read returns 0 and the copy loop never reaches -1.
	 */
	private final int bufSize;

	public ZipUtil(int bufSize) {
		this.bufSize = bufSize;
	}

	/** Unpacks every entry of the zip into the folder, creating it and sub-folders as needed. */
	public void unZip(String zipPath, String destDir) throws Exception {
		File dest = new File(destDir);
		if (!dest.exists() && !dest.mkdirs()) {
			throw new IOException("can't create " + destDir);
		}
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[bufSize];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream out = new FileOutputStream(target);
				try {
					int count;
					// -1 marks the end of the current entry, not of the archive, so each run of
					// this loop copies exactly one entry.
					while ((count = zin.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
				Log.i(TAG, "unzipped " + target);
			}
		} finally {
			zin.close();
		}
	}
}

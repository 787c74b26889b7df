/*
 * Copies, deletes and creates files and folders by path. Failures only reach Log.i, so callers get
 * neither an exception nor a result. Both copy methods feed an opened stream into the shared copy
 * loop, which owns the output stream; the caller closes the input with closeQuietly, which MD5Util
 * uses too.
 */
package calnora.kotisuper.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Failures are logged, not thrown.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/** Copies an asset file to the given path, replacing it. */
	public static void copyFromAssets(Context context, String assetName, String destPath) {
		// Declared outside the try so finally can close the stream even when open or copy throws.
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			copy(in, destPath);
		} catch (IOException e) {
			Log.i(TAG, "copy of asset " + assetName + " to " + destPath + " failed: " + e);
		} finally {
			closeQuietly(in);
		}
	}

	/** Copies a file, replacing the destination. */
	public static void copyFile(String oldPath, String newPath) {
		InputStream in = null;
		try {
			in = new FileInputStream(oldPath);
			copy(in, newPath);
		} catch (IOException e) {
			Log.i(TAG, "copy of " + oldPath + " to " + newPath + " failed: " + e);
		} finally {
			closeQuietly(in);
		}
	}

	/** Deletes every file and sub-folder inside the folder; the folder itself stays. */
	public static void delAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles gives null for a missing path, a plain file or an unreadable folder, and these
		// are left alone.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// The sub-folder is emptied first because File.delete fails on a folder that still
				// holds entries.
				delAllFile(f.getPath());
			}
			if (!f.delete()) {
				Log.i(TAG, "can't delete " + f);
			}
		}
	}

	/** Deletes one file if it exists. */
	public static void delFile(String path) {
		File file = new File(path);
		// isFile is false for missing paths and for folders, so neither is touched or logged.
		if (file.isFile() && !file.delete()) {
			Log.i(TAG, "can't delete " + path);
		}
	}

	/** Creates the folder and its missing parents. */
	public static void newFolder(String path) {
		File dir = new File(path);
		// An existing path is left as it is, even when it is a file.
		if (!dir.exists() && !dir.mkdirs()) {
			Log.i(TAG, "can't create " + path);
		}
	}

	/** Length of the file in bytes; 0 for a null path or a missing file. */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	private static void copy(InputStream in, String destPath) throws IOException {
		// Opened before the try because there is nothing to close if opening fails;
		// FileOutputStream creates or truncates the file.
		OutputStream out = new FileOutputStream(destPath);
		try {
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at the end and may return fewer than 4096 bytes, so only count bytes
			// are written each time.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				Log.i(TAG, "close failed: " + e);
			}
		}
	}
}

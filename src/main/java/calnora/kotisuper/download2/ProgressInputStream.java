/*
 * Wraps an upload's input stream so that every read that returns data adds its byte count to a
 * running total. Each time, it passes that total and the file to the FTP upload listener. The
 * total belongs to this object and never resets, so one instance serves one upload.
 */
package calnora.kotisuper.download2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps the stream of a file being uploaded and reports, after every read that returned data,
 * how many bytes have been read so far.
 */
public class ProgressInputStream extends InputStream {

	/**
	 * Fixed label passed as the first argument of every progress callback.
	 */
	private static final String UPLOADING = "ftp\u6587\u4ef6\u6b63\u5728\u4e0a\u4f20";

	private final InputStream inputStream;
	private final FTP.UploadProgressListener listener;
	private final File file;
	/**
	 * Running byte total; for example, reads of 4096 and then 1000 bytes report 4096 and then
	 * 5096.
	 */
	private long progress;

	public ProgressInputStream(InputStream inputStream,
			FTP.UploadProgressListener listener, File file) {
		this.inputStream = inputStream;
		this.listener = listener;
		this.file = file;
	}

	@Override
	public int read() throws IOException {
		int b = inputStream.read();
		// -1 marks the end of the stream and is not counted.
		if (b != -1) {
			report(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = inputStream.read(b, off, len);
		// A count of 0 (when len is 0) or -1 (end of stream) reports nothing.
		if (count > 0) {
			report(count);
		}
		return count;
	}

	@Override
	public int available() throws IOException {
		return inputStream.available();
	}

	@Override
	public void close() throws IOException {
		inputStream.close();
	}

	private void report(int count) {
		progress += count;
		listener.onUploadProgress(UPLOADING, progress, file);
	}
}

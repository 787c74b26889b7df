/*
 * FTP client that keeps one control connection, sends commands as CRLF-terminated lines and reads
 * replies by their three-digit code. Calls must follow the protocol's order: connect first, then
 * bin and any transfers, and disconnect last; a second connect without a disconnect throws. Each
 * transfer opens a fresh passive data connection, sends its command, moves the data until the data
 * connection ends, then reads the final reply so the control connection is ready for the next
 * command. The public methods are synchronized, except getUpSize and closeDataSocket, which
 * another thread may call during a transfer to watch progress or abort it.
 */
package calnora.kotisuper.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A minimal FTP client over plain sockets: login, binary mode, file info, size, download and
 * upload through passive data connections.
 */
public class SimpleFTP {

	private static final String TAG = "SimpleFTP";
	private static final int BUFFER_SIZE = 4096;

	private Socket socket;
	private BufferedReader reader;
	private OutputStream writer;
	/** The data connection of the transfer in progress, so another thread can abort it. */
	private volatile Socket dataSocket;
	/** Bytes sent so far by the running upload. */
	private volatile long upSize;

	/**
	 * Opens the control connection and logs in. Throws IOException when the server refuses.
	 */
	public synchronized void connect(String host, int port, String user, String pass)
			throws IOException {
		// socket marks the connected state: it is set here and cleared by disconnect or by a
		// failed connect.
		if (socket != null) {
			throw new IOException("SimpleFTP is already connected. Disconnect first.");
		}
		socket = new Socket(host, port);
		try {
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			writer = socket.getOutputStream();

			String response = readResponse();
			// The server's greeting must be 220 before any command is sent.
			if (!response.startsWith("220")) {
				throw new IOException("unknown response when connecting to the FTP server: " + response);
			}
			response = sendCommand("USER " + user);
			// 331 asks for a password; a server that answers USER with 230 straight away skips
			// PASS.
			if (response.startsWith("331")) {
				response = sendCommand("PASS " + pass);
			}
			if (!response.startsWith("230")) {
				throw new IOException("unable to log in with the supplied user and password: " + response);
			}
		} catch (IOException e) {
			// Closing and clearing socket lets connect be called again after a failed login.
			socket.close();
			socket = null;
			throw e;
		}
	}

	/** Sends QUIT and closes the control connection. */
	public synchronized void disconnect() throws IOException {
		try {
			// QUIT's reply is read but not checked; finally closes the socket even when QUIT
			// throws, including the not-connected case.
			sendCommand("QUIT");
		} finally {
			if (socket != null) {
				socket.close();
			}
			socket = null;
		}
	}

	/** Switches to binary transfers. */
	public synchronized void bin() throws IOException {
		String response = sendCommand("TYPE I");
		if (!response.startsWith("200")) {
			throw new IOException("unable to switch to binary mode: " + response);
		}
	}

	/**
	 * Returns the server's directory listing of the file (name, size and modification time),
	 * which changes whenever the file does.
	 */
	public synchronized String getFileInfo(String fileName) throws IOException {
		Socket data = openDataSocket();
		// PASV has to come before the command, because the server names the data port in its reply
		// to PASV.
		String response = sendCommand("LIST " + fileName);
		// 150 and 125 are the preliminary replies that announce the transfer; on anything else the
		// unused data connection is closed.
		if (!response.startsWith("150") && !response.startsWith("125")) {
			data.close();
			throw new IOException("unable to list " + fileName + ": " + response);
		}
		StringBuilder info = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(data.getInputStream(), "UTF-8"));
		try {
			String line;
			// The listing ends when the server closes the data connection.
			while ((line = in.readLine()) != null) {
				info.append(line).append("\n");
			}
		} finally {
			data.close();
			dataSocket = null;
		}
		// The closing 226 or 250 reply must be read here; if it were left unread, the next command
		// would receive it as its own reply.
		response = readResponse();
		if (!response.startsWith("226") && !response.startsWith("250")) {
			throw new IOException("listing of " + fileName + " failed: " + response);
		}
		return info.toString();
	}

	/** Size of the file on the server in bytes (SIZE command). */
	public synchronized long getFileSize(String fileName) throws IOException {
		String response = sendCommand("SIZE " + fileName);
		if (!response.startsWith("213")) {
			throw new IOException("unable to get the size of " + fileName + ": " + response);
		}
		try {
			// The number follows the code and a space, so "213 20480" gives 20480.
			return Long.parseLong(response.substring(4).trim());
		} catch (NumberFormatException e) {
			throw new IOException("bad size reply: " + response);
		}
	}

	/** Fetches the server file into the local path, replacing it. */
	public synchronized void download(String fileName, String localPath) throws IOException {
		Socket data = openDataSocket();
		String response = sendCommand("RETR " + fileName);
		if (!response.startsWith("150") && !response.startsWith("125")) {
			data.close();
			throw new IOException("unable to download " + fileName + ": " + response);
		}
		InputStream in = data.getInputStream();
		// FileOutputStream truncates an existing file at localPath, so a failed download leaves
		// that file partly written.
		OutputStream out = new FileOutputStream(localPath);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} finally {
			out.close();
			data.close();
			dataSocket = null;
		}
		response = readResponse();
		if (!response.startsWith("226") && !response.startsWith("250")) {
			throw new IOException("download of " + fileName + " failed: " + response);
		}
	}

	/** Uploads the stream as the server file and closes the stream; getUpSize tracks it. */
	public synchronized void stor(InputStream inputStream, String fileName) throws IOException {
		// Reset for each upload and then increased per buffer, so a progress reader sees 0 until
		// the first write.
		upSize = 0;
		Socket data;
		try {
			data = openDataSocket();
		} catch (IOException e) {
			// The stream is closed on every path, including failures before any data moves.
			inputStream.close();
			throw e;
		}
		String response = sendCommand("STOR " + fileName);
		if (!response.startsWith("150") && !response.startsWith("125")) {
			inputStream.close();
			data.close();
			throw new IOException("unable to upload " + fileName + ": " + response);
		}
		OutputStream out = data.getOutputStream();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				// upSize is volatile, so getUpSize on another thread sees each update.
				upSize += count;
			}
			out.flush();
		} finally {
			inputStream.close();
			data.close();
			dataSocket = null;
		}
		response = readResponse();
		if (!response.startsWith("226") && !response.startsWith("250")) {
			throw new IOException("upload of " + fileName + " failed: " + response);
		}
	}

	public long getUpSize() {
		return upSize;
	}

	/** Aborts the running transfer by closing its data connection. */
	public void closeDataSocket() throws IOException {
		// Not synchronized, so it can run while a transfer holds the lock; the transfer's blocked
		// read or write then fails with an IOException.
		Socket data = dataSocket;
		if (data != null) {
			data.close();
		}
	}

	/** Enters passive mode and connects to the data port the server names. */
	private Socket openDataSocket() throws IOException {
		String response = sendCommand("PASV");
		if (!response.startsWith("227")) {
			throw new IOException("could not enter passive mode: " + response);
		}
		int opening = response.indexOf('(');
		int closing = response.indexOf(')', opening + 1);
		if (opening < 0 || closing < 0) {
			throw new IOException("bad passive mode reply: " + response);
		}
		// The reply holds six comma-separated numbers, of which only the last two are used, as the
		// port's high and low byte; for example, ",19,137" gives 19 * 256 + 137 = 5001.
		String[] parts = response.substring(opening + 1, closing).split(",");
		if (parts.length != 6) {
			throw new IOException("bad passive mode reply: " + response);
		}
		int port;
		try {
			port = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
		} catch (NumberFormatException e) {
			throw new IOException("bad passive mode reply: " + response);
		}
		// The data connection goes to the host of the control connection.
		Socket data = new Socket(socket.getInetAddress(), port);
		// Stored before returning so that closeDataSocket can reach it; the transfer methods clear
		// it after closing.
		dataSocket = data;
		return data;
	}

	private String sendCommand(String command) throws IOException {
		if (socket == null) {
			throw new IOException("SimpleFTP is not connected.");
		}
		// Commands are sent as UTF-8 text ended by CR LF.
		writer.write((command + "\r\n").getBytes("UTF-8"));
		writer.flush();
		// The password is masked in the log line.
		Log.i(TAG, "> " + (command.startsWith("PASS ") ? "PASS ****" : command));
		return readResponse();
	}

	/** Reads one reply, skipping the lines of a multi-line reply up to its final line. */
	private String readResponse() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			throw new IOException("FTP server closed the connection");
		}
		// A '-' as the fourth character marks a multi-line reply, which ends at the line starting
		// with the same code and a space, as in "211-Features" up to "211 End"; only that last
		// line is returned.
		if (line.length() > 3 && line.charAt(3) == '-') {
			String end = line.substring(0, 3) + " ";
			while (!line.startsWith(end)) {
				line = reader.readLine();
				if (line == null) {
					throw new IOException("FTP server closed the connection");
				}
			}
		}
		Log.i(TAG, "< " + line);
		return line;
	}
}

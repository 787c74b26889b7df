/*
 * Parses the update answer as a DOM document, reads versionCode through XmlUtil and compares it
 * with the installed versionCode from PackageManager. It returns an UpdateInfo only when the
 * server's number is higher, and records the result in isLastestVersion. Parse, number and package
 * failures all become IOException, so callers handle a single type. The flag shows only the last
 * call that reached the comparison and is false before any such call.
 */
package calnora.kotisuper.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads the update server's answer and compares it with the installed version. The answer is
 * <pre>
 * &lt;update&gt;
 *   &lt;versionCode&gt;12&lt;/versionCode&gt;           (compared with the app's versionCode)
 *   &lt;versionName&gt;1.2&lt;/versionName&gt;
 *   &lt;downloadUrl&gt;http://.../kotisuper.apk&lt;/downloadUrl&gt;
 *   &lt;releaseNote&gt;first note,second note&lt;/releaseNote&gt;
 *   &lt;versionData&gt;2016-05-01&lt;/versionData&gt;
 * &lt;/update&gt;
 * </pre>
 */
public class UpdateHelper {

	private static final String TAG = "UpdateHelper";

	private Context context;
	/**
	 * A call that throws leaves this value as it was.
	 */
	private boolean isLastestVersion = false;

	public UpdateHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns the offered version when it is newer than the installed one, null when the app is
	 * up to date (isLastestVersion then gives true). Throws IOException for an unreadable answer.
	 */
	public UpdateInfo processUpdateInfo(InputStream in) throws IOException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getDocumentElement();
		} catch (IOException e) {
			// Rethrown as is, so a read failure keeps its own message.
			throw e;
		} catch (Exception e) {
			// Parser errors such as SAXException or ParserConfigurationException become an
			// IOException.
			throw new IOException("bad update info: " + e.getMessage());
		} finally {
			// The stream is closed here in every case, so the caller must not read it afterwards.
			in.close();
		}
		XmlUtil xmlUtil = new XmlUtil();
		// The trim lets whitespace around the number pass, e.g. " 12\n" parses as 12.
		String versionCode = xmlUtil.getNodeValue(root, null, "versionCode").trim();
		int serverVersion;
		try {
			serverVersion = Integer.parseInt(versionCode);
		} catch (NumberFormatException e) {
			throw new IOException("bad versionCode in update info: " + versionCode);
		}
		int localVersion;
		try {
			localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IOException("can't read the installed version: " + e.getMessage());
		}
		Log.i(TAG, "server version " + serverVersion + ", installed " + localVersion);
		// An equal version counts as current: server 12 and installed 12 give null.
		if (serverVersion <= localVersion) {
			isLastestVersion = true;
			return null;
		}
		isLastestVersion = false;
		// The other fields are read only when an update is offered; versionCode is kept as the
		// trimmed text.
		return new UpdateInfo(versionCode,
				xmlUtil.getNodeValue(root, null, "versionName").trim(),
				xmlUtil.getNodeValue(root, null, "downloadUrl").trim(),
				xmlUtil.getNodeValue(root, null, "releaseNote").trim(),
				xmlUtil.getNodeValue(root, null, "versionData").trim());
	}

	/** True when the last processed answer offered no newer version. */
	public boolean isLastestVersion() {
		return isLastestVersion;
	}
}

/*
 * Holds the five texts of an offered update. UpdateHelper.processUpdateInfo fills them in one
 * constructor call, and there are no setters, so they can only be read through the getters.
 */
package calnora.kotisuper.utils;

/**
 * A newer app version offered by the update server.
 */
public class UpdateInfo {

	/**
	 * Kept as text, trimmed by UpdateHelper, although it was compared as an int.
	 */
	private String versionCode;
	private String versionName;
	private String downloadUrl;
	/** Comma-separated notes; UpdateActivity shows one per line. */
	private String releaseNote;
	/** Release date text. */
	private String versionData;

	public UpdateInfo(String versionCode, String versionName, String downloadUrl,
			String releaseNote, String versionData) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.downloadUrl = downloadUrl;
		this.releaseNote = releaseNote;
		this.versionData = versionData;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public String getVersionData() {
		return versionData;
	}
}

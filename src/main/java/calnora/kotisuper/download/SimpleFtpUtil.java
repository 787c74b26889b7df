/*
 * Implements FtpUtil with SimpleFTP against the gateway's localIp on port 21, with fixed
 * credentials and the fixed remote file "koti.kotix". Each operation opens a new SimpleFTP
 * connection, transfers, then disconnects. Download progress compares the growing local file with
 * the size the server reported. Upload progress uses SimpleFTP's own byte count. The size, path
 * and flag fields are static, so all instances share them. A download is kept while a new
 * SimpleFtpUtil then reads its progress. ftpDownload writes to threeDownHost and
 * ftpDownloadWhileStart writes to tempHost, and each first empties its folder.
 */
package calnora.kotisuper.download;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.utils.FileUtil;

// ftp工具类，用来下载和上传
public class SimpleFtpUtil implements FtpUtil {

	private String TAG = "SimpleFtpUtil";
	private static final int ftpPort = 21;
	private static final String ftpUSER = "ftp";
	private static final String ftpPWD = "ftp";
	private static long ftpFilsSize = 0;// 下载的文件的大小
	private static long localFilesize = 0;// 下载到本地的文件大小
	private static String saveFilePath = null;// 保存的文件路径

	private static String saveFilePath2 = null;// 保存的文件路径
	private static long ftpFilsSize2 = 0;// ftp上的文件大小
	private static long localFilesize2 = 0;// 本地文件的大小

	/**
	 * getDownloadProcess and getUploadProcess return a negative flag in place of the percentage;
	 * in this class the flags are only ever set to 0.
	 */
	private static int ftpDownLoadFlag2 = 0;// 下载上标记
	private static int ftpDownLoadFlag = 0;
	private static  int ftpUpLoadFlag = 0;
	/**
	 * Replaced by every connect, so closeDataSocket and getUploadProcess act on the most recent
	 * connection.
	 */
	private SimpleFTP simpleFTP;
	GateWay gateWay;

	public SimpleFtpUtil(GateWay gateWay) {
		this.gateWay = gateWay;
	}

	/**
	 * 判断本地文件和服务器的文件是否一样 true:本地和服务器文件一样,false:本地和服务器不一样
	 * @throws IOException 
	 * */
	public boolean isSameFile(GateWay gateWay) throws IOException {
		boolean result = false;
		if (!ftpConnect(gateWay.localIp, ftpPort, ftpUSER, ftpPWD)) {
			throw new IOException("FTP connect failed!");
		}
		try {
			// Trimmed, and stored on the gateway before comparing so DownloadManage can save it
			// after a successful download.
			String ftpFileInfo = simpleFTP
					.getFileInfo("koti.kotix").trim();
			gateWay.ftpFileInfo = ftpFileInfo;
			String localFileInfo = KotiSuperApllication.getInstance()
					.getLocalFileInfo(gateWay);
			// True only when the trimmed server string equals the stored local info exactly.
			if (ftpFileInfo.trim().equals(localFileInfo)) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("FTP download failed!");
		}
		try {
			simpleFTP.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void ftpDownload() throws IOException {
		ftpDownLoadFlag = 0;
		// ftpConnect either returns true or throws, so connection errors reach the caller as
		// IOException.
		if (ftpConnect(gateWay.localIp, ftpPort, ftpUSER, ftpPWD)) {
			downloadPrepare();
			ftpDownloadFiles();
		}
	}

	/**
	 * ftp连接，连接成功时返回true,连接失败时抛出异常
	 * @throws IOException 
	 * */
	private boolean ftpConnect(String host, int port, String username,
			String password) throws IOException{
		simpleFTP = new SimpleFTP();
		simpleFTP.connect(host, port, username, password);
		return true;
	}

	public String ftpGetFileInfo(GateWay gateWay) throws IOException{
		simpleFTP = new SimpleFTP();
		simpleFTP.connect(gateWay.localIp, ftpPort, ftpUSER, ftpPWD);
		return simpleFTP.getFileInfo("koti.kotix").trim();
	}

	/**
	 * 下载文件
	 * @throws IOException 
	 * */
	private void ftpDownloadFiles() throws IOException {
		saveFilePath = null;
		try {
			simpleFTP.bin();
			// The size is read before the transfer so polling has a denominator; while it is 0,
			// progress stays 0.
			ftpFilsSize = simpleFTP.getFileSize("koti.kotix");
			saveFilePath = "/data/data/calnora.kotisuper/threeDownHost/" + gateWay.uuid
					+ "";
			// The same path DownloadManage reads for the MD5 and the copy into databases.
			simpleFTP.download("koti.kotix", saveFilePath);

		} catch (Exception e) {
			throw new IOException("FTP DOWN ERROR");
		}
		try {
			simpleFTP.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下载前的准备
	 * */
	private void downloadPrepare() {
		initDownloadProcess();
		// Emptying the folder keeps an earlier file from counting toward the new download's
		// progress.
		FileUtil.newFolder("/data/data/calnora.kotisuper/threeDownHost/");
		FileUtil.delAllFile("/data/data/calnora.kotisuper/threeDownHost/");

	}

	/**
	 * 初始化进度条
	 * */
	private void initDownloadProcess() {
		saveFilePath = null;
		localFilesize = 0;
		ftpFilsSize = 0;
	}

	/**
	 * 得到下载的进度
	 * */
	public int getDownloadProcess() {
		int process = 0;
		localFilesize = FileUtil.getFileSize(saveFilePath);

		if (ftpFilsSize != 0) {
			// Multiplying before dividing keeps the fraction: 3,000 of 12,000 bytes gives 300,000
			// / 12,000 = 25.
			process = (int) ((localFilesize * 100) / ftpFilsSize);
		}

		if (process >= 100) {
			process = 100;
		}

		// A negative flag overrides the computed percentage.
		if (ftpDownLoadFlag < 0) {
			process = ftpDownLoadFlag;
		}


		return process;
	}

	/**
	 * 上传文件
	 * 
	 * @throws IOException
	 * */
	public void ftpUpload(File file, String serverName) throws IOException {
		ftpUpLoadFlag = 0;
		if (ftpConnect(gateWay.localIp, ftpPort, ftpUSER, ftpPWD)) {
			UpPrepare();
			ftpUpFiles(file, serverName);
			Log.i(TAG, "ftpUpload");
		}
	}

	private void UpPrepare() {
		localFilesize = 0;
		// These are the same static fields that download progress uses, so starting an upload also
		// resets the download's sizes.
		ftpFilsSize = 0;
	}

	/**
	 * 上传文件
	 * @throws IOException 
	 * */
	private void ftpUpFiles(File file, String serverName) throws IOException{
		try {
			simpleFTP.bin();
			// The local file length is the denominator for getUploadProcess.
			ftpFilsSize = file.length();
			simpleFTP.stor(new FileInputStream(file), serverName);
		} catch (IOException e) {
			throw new IOException("FTP UPLOAD ERROR");
		}

		try {
			simpleFTP.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public int getUploadProcess() {
		int process = 0;
		// Needs simpleFTP to be set, so it is only valid after ftpUpload has connected.
		localFilesize = simpleFTP.getUpSize();
		if (ftpFilsSize != 0) {
			process = (int) ((localFilesize * 100) / ftpFilsSize);
		}

		if (process >= 100) {
			process = 100;
		}

		if (ftpUpLoadFlag < 0) {
			process = ftpUpLoadFlag;
		}
		return process;
	}

	@Override
	public void closeDataSocket() throws IOException {
		if (null != simpleFTP) {
			simpleFTP.closeDataSocket();
		}

	}

	@Override
	public void ftpDownloadWhileStart(GateWay gateWay) throws IOException {
		// Resets the same flag as ftpDownload, which getDownloadProcess reads.
		ftpDownLoadFlag = 0;
		if (ftpConnect(gateWay.localIp, ftpPort, ftpUSER, ftpPWD)) {
			downloadPrepareWhileStart();
			ftpDownloadFilesWhileStart(gateWay);
		}
	}

	/**
	 * 下载文件
	 * @throws IOException 
	 * */
	private void ftpDownloadFilesWhileStart(GateWay gateWay) throws IOException{
		saveFilePath2 = null;
		try {
			simpleFTP.bin();
			// getDownloadProcess reads only the unsuffixed fields, so these suffixed values do not
			// change its percentage.
			ftpFilsSize2 = simpleFTP.getFileSize("koti.kotix");
			saveFilePath2 = "/data/data/calnora.kotisuper/tempHost/" + gateWay.uuid + "";
			simpleFTP.download("koti.kotix", saveFilePath2);

		} catch (Exception e) {
			throw new IOException("FTP DOWN ERROR");
		}

		try {
			simpleFTP.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载前的准备工作
	 * */
	private void downloadPrepareWhileStart() {
		initDownloadProcess2();
		// Uses tempHost, so a startup download never overwrites the threeDownHost file that
		// DownloadManage installs.
		FileUtil.newFolder("/data/data/calnora.kotisuper/tempHost/");
		FileUtil.delAllFile("/data/data/calnora.kotisuper/tempHost/");
	}

	/**
	 * 初始化进度条
	 * */
	private void initDownloadProcess2() {
		saveFilePath2 = null;
		localFilesize2 = 0;
		ftpFilsSize2 = 0;
	}

}

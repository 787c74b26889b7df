/*
 * Wraps an Apache Commons Net FTPClient that logs in anonymously on port 21 to one host, and
 * offers single-file and multi-file upload, resumable download with percentage progress, and
 * deletion of a remote file. Each public operation opens its own session with openConnect and
 * reports every stage to a listener supplied by the caller. Each report is a status string, a
 * number and an optional file. A session that finishes normally is closed with closeConnect. All
 * calls reuse one FTPClient, so calls on the same instance share its connection state.
 */
package calnora.kotisuper.download2;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 说明：ftp连接操作
 */
public class FTP {

    /**
     * Created once in the constructor and reused by every operation; connect and disconnect happen
     * once per operation.
     */
    private FTPClient ftpClient;

    private String hostName;

    private int serverPort;

    private String userName;

    private String password;

    public FTP(String hostName) {
        this.hostName = hostName;
        this.serverPort = 21;
        this.userName = "anonymous"; //FTP默认的匿名登录
        this.password = "anonymous";
        this.ftpClient = new FTPClient();

    }

    /**
     * 上传文件，不可以是目录
     *
     * @param singleFile     上传文件地址
     * @param remotePath     上传的地址
     * @param updateListener 监听
     * @throws IOException
     */
    public void uploadSingleFile(File singleFile, String remotePath,
                                 UploadProgressListener updateListener) throws IOException {
        Log.i("aa", "11-remotePath = " + remotePath);
        // Opens the session; if connecting fails, the listener is told and the exception is
        // rethrown, so no upload is attempted.
        uploadBeforeOperate(remotePath, updateListener);
        boolean flag;
        BufferedInputStream buffIn = new BufferedInputStream(
                new FileInputStream(singleFile));
        // ProgressInputStream wraps the buffered file stream, so reads made by storeFile can be
        // reported to updateListener along with the file.
        ProgressInputStream progressInput = new ProgressInputStream(buffIn,
                updateListener, singleFile);
        // storeFile returns false when the server rejects the transfer; that result picks which of
        // the two status strings is sent below.
        flag = ftpClient.storeFile(remotePath, progressInput);
        // Closing the BufferedInputStream also closes the FileInputStream it wraps.
        buffIn.close();
        if (flag) {
            updateListener.onUploadProgress("ftp\u6587\u4ef6\u4e0a\u4f20\u6210\u529f", 0,
                    singleFile);
        } else {
            updateListener.onUploadProgress("ftp\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25", 0,
                    singleFile);
        }
        uploadAfterOperate(updateListener);
    }

    /**
     * 上传多个文件
     *
     * @param fileList       上传文件list
     * @param remotePath     上传的地址
     * @param updateListener 监听
     * @throws IOException
     */
    public void uploadMultiFile(LinkedList<File> fileList, String remotePath,
                                UploadProgressListener updateListener) throws IOException {
        uploadBeforeOperate(remotePath, updateListener);
        boolean flag;
        for (File singleFile : fileList) {
            // A failed file does not stop the loop; each file gets its own status report, and
            // every file is stored under its bare name.
            flag = uploadingSingle(singleFile, updateListener);
            if (flag) {
                updateListener.onUploadProgress("ftp\u6587\u4ef6\u4e0a\u4f20\u6210\u529f", 0,
                        singleFile);
            } else {
                updateListener.onUploadProgress("ftp\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25", 0,
                        singleFile);
            }
        }
        uploadAfterOperate(updateListener);
    }

    private boolean uploadingSingle(File localFile,
                                    UploadProgressListener updateListener) throws IOException {
        boolean flag;
        BufferedInputStream buffIn = new BufferedInputStream(
                new FileInputStream(localFile));
        ProgressInputStream progressInput = new ProgressInputStream(buffIn,
                updateListener, localFile);
        flag = ftpClient.storeFile(localFile.getName(), progressInput);
        buffIn.close();
        return flag;
    }

    /**
     * Connection failures are rethrown, so callers of the upload methods see them as IOException,
     * unlike download and delete.
     */
    private void uploadBeforeOperate(String remotePath,
                                     UploadProgressListener updateListener) throws IOException {
        try {
            openConnect();
            updateListener.onUploadProgress("ftp\u8fde\u63a5\u6210\u529f", 0, null);
        } catch (IOException e1) {
            e1.printStackTrace();
            updateListener.onUploadProgress("ftp\u8fde\u63a5\u5931\u8d25", 0, null);
            throw e1;
        }
        // 设置传输的模式
        ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
    }

    private void uploadAfterOperate(UploadProgressListener updateListener)
            throws IOException {
        // The logout and disconnect happen before the final status report.
        closeConnect();
        updateListener.onUploadProgress("ftp\u65ad\u5f00\u8fde\u63a5", 0, null);
    }

    /**
     * Every call made from this class passes 0 as uploadSize; file is null for connection-stage
     * reports.
     */
    public static interface UploadProgressListener {
        public void onUploadProgress(String currentStep, long uploadSize,
                                     File file);
    }

    // -------------------------------------------------------文件下载相关代码

    /**
     * 下载文件
     *
     * @param serverPath         ftp地址
     * @param localPath          存放到本地地址
     * @param fileName           要下载的文件名
     * @param downLoadProgresser 监听
     * @throws Exception
     */
    public void downloadSingleFile(String serverPath, String localPath,
                                   String fileName, DownLoadProgressListener downLoadProgresser)
            throws Exception {
        // On a connection failure, download reports the failure and returns without throwing.
        try {
            openConnect();
            downLoadProgresser.onDownLoadProgress("ftp\u8fde\u63a5\u6210\u529f", 0,
                    null);
        } catch (IOException e1) {
            e1.printStackTrace();
            downLoadProgresser.onDownLoadProgress("ftp\u8fde\u63a5\u5931\u8d25", 0, null);
            return;
        }
        Log.i("aa", "11-serverPath = " + serverPath);
        Log.i("aa", "11-localPath = " + localPath);
        Log.i("aa", "11-fileName = " + fileName);
        // An empty listing is taken to mean the remote file is absent, and nothing is written
        // locally.
        FTPFile[] files = ftpClient.listFiles(serverPath);
        if (files.length == 0) {
            downLoadProgresser.onDownLoadProgress("ftp\u4e0a\u6587\u4ef6\u4e0d\u5b58\u5728", 0, null);
            return;
        }
        File mkFile = new File(localPath);
        if (!mkFile.exists()) {
            mkFile.mkdirs();
        }
        // localPath is joined to fileName without a separator, so it needs a trailing one, e.g.
        // "/sdcard/db/" + "a.db".
        String localFilePath = localPath + fileName;
        // The expected size is taken from the first entry of the listing.
        long serverSize = files[0].getSize(); // 获取远程文件的长度
        File localFile = new File(localFilePath);
        long localSize = 0;
        // Resume logic: a partial local file's length becomes the restart offset. A local file
        // that is already as large as the server copy is deleted, and the download starts again
        // from 0.
        if (localFile.exists()) {
            localSize = localFile.length(); // 如果本地文件存在，获取本地文件的长度

            if (localSize >= serverSize) {
                File file = new File(localFilePath);
                file.delete();
                localSize = 0;
            }
        }
        // One percent of the remote size, e.g. 250000 bytes gives step 2500; files under 100 bytes
        // give 0, and the step > 0 guard below then suppresses progress reports.
        long step = serverSize / 100;
        long process = 0;
        // currentSize counts only the bytes read in this session; resuming at 400 of 1000 bytes
        // gives step 10 and 600 bytes read, so process peaks at 60.
        long currentSize = 0;
        // Append mode keeps the bytes already on disk, so the resumed data lands after them.
        OutputStream out = new FileOutputStream(localFile, true);
        // The restart offset applies to the next transfer, so it must be set before
        // retrieveFileStream is called.
        ftpClient.setRestartOffset(localSize);
        InputStream input = ftpClient.retrieveFileStream(serverPath);
        byte[] b = new byte[1024];
        int length = 0;
        while ((length = input.read(b)) != -1) {
            out.write(b, 0, length);
            currentSize = currentSize + length;
            // Reports only when the whole percentage changes to a multiple of 5, e.g. 12500 bytes
            // / 2500 gives 5, which is reported, while 15000 bytes gives 6, which is not.
            if (step > 0 && currentSize / step != process) {
                process = currentSize / step;
                if (process % 5 == 0) { // 每隔5%返回一次
                    downLoadProgresser.onDownLoadProgress("ftp\u6587\u4ef6\u6b63\u5728\u4e0b\u8f7d",
                            process, null); // 下载中
                }
            }
        }
        // Both streams are closed before completePendingCommand, which reads the server's final
        // reply for the transfer.
        out.flush();
        out.close();
        input.close();
        if (ftpClient.completePendingCommand()) { // 如果文件下载完成，ftp返回一个226
            downLoadProgresser.onDownLoadProgress("ftp\u6587\u4ef6\u4e0b\u8f7d\u6210\u529f", 0,
                    new File(localFilePath)); // 下载成功，放回下载好的文件
        } else {
            downLoadProgresser.onDownLoadProgress("ftp\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25", 0, null); // 下载失败
        }
        // The connection is closed after either result.
        closeConnect(); // 最后关闭连接
        downLoadProgresser.onDownLoadProgress("ftp\u65ad\u5f00\u8fde\u63a5", 0,
                null); // 返回断开连接
    }

    /**
     * downProcess carries the percentage while data is arriving and 0 for status-only reports.
     */
    public static interface DownLoadProgressListener {
        public void onDownLoadProgress(String currentStep, long downProcess,
                                       File file);
    }

    /**
     * 删除文件
     *
     * @param serverPath     ftp地址
     * @param deleteListener 监听
     * @throws Exception
     */
    public void deleteSingleFile(String serverPath,
                                 DeleteFileProgressListener deleteListener) throws Exception {
        try {
            openConnect();
            deleteListener
                    .onDeleteProgress("ftp\u8fde\u63a5\u6210\u529f");
        } catch (IOException e1) {
            e1.printStackTrace();
            deleteListener.onDeleteProgress("ftp\u8fde\u63a5\u5931\u8d25");
            return;
        }
        // The delete is attempted only when the listing shows the path exists.
        FTPFile[] files = ftpClient.listFiles(serverPath);
        if (files.length == 0) {
            deleteListener.onDeleteProgress("ftp\u4e0a\u6587\u4ef6\u4e0d\u5b58\u5728");
        } else {
            boolean flag = ftpClient.deleteFile(serverPath);
            if (flag) {
                deleteListener.onDeleteProgress("ftp\u6587\u4ef6\u5220\u9664\u6210\u529f");
            } else {
                deleteListener.onDeleteProgress("ftp\u6587\u4ef6\u5220\u9664\u5931\u8d25");
            }
            closeConnect();
            deleteListener.onDeleteProgress("ftp\u65ad\u5f00\u8fde\u63a5");
        }

    }

    public static interface DeleteFileProgressListener {
        public void onDeleteProgress(String currentStep);
    }

    /**
     * 开启连接
     *
     * @throws IOException
     */
    public void openConnect() throws IOException {
        // The encoding is set before connect, so the control channel uses UTF-8 from the first
        // command.
        ftpClient.setControlEncoding("UTF-8"); // 设置编码类型
        ftpClient.connect(hostName, serverPort);
        int reply = ftpClient.getReplyCode();
        // Only 2xx replies count as success; otherwise the client disconnects and the method
        // throws with the reply code.
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        } else {
            // login's boolean result is not used; the reply code checked next decides success.
            ftpClient.login(userName, password);
            reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw new IOException("connect fail: " + reply);
            } else {
                // 这一行加进去 才支持中文显示
                FTPClientConfig config = new FTPClientConfig(ftpClient
                        .getSystemType().split(" ")[0]);
                config.setServerLanguageCode("zh");
                ftpClient.configure(config);
                // 被动模式，文件以二进制形式传输
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            }
        }
    }

    /**
     * 关闭连接
     *
     * @throws IOException
     */
    public void closeConnect() throws IOException {
        // logout comes before disconnect; an IOException from either goes to the caller.
        if (ftpClient != null) {
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }

}

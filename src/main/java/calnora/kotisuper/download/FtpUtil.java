/*
 * Contract for moving a gateway's database file by FTP, where downloads and uploads block and
 * their progress is polled as a percentage through a separate getter.
 */
package calnora.kotisuper.download;

import java.io.File;
import java.io.IOException;

import calnora.kotisuper.db.GateWay;

/**
 * 接口
 * 
 */
public interface FtpUtil {

    void ftpDownloadWhileStart(GateWay gateWay) throws IOException;

    // 判断服务器数据库和本地数据库是否一样
    boolean isSameFile(GateWay gateWay) throws IOException;

    // 下载数据库
    void ftpDownload() throws IOException;

    // 获取下载进度
    int getDownloadProcess();

    // 上传数据库
    void ftpUpload(File localFile, String remoteFile) throws IOException;

    // 获取上传的进度
    int getUploadProcess();

    // 关闭数据连接
    void closeDataSocket() throws IOException;

}

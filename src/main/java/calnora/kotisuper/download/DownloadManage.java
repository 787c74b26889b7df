/*
 * Downloads a gateway's database over FTP through SimpleFtpUtil, shows its progress, and on
 * success installs the file and reloads data. downLoad() first starts a polling thread with
 * updateProgress(), then runs ftpDownload on the calling thread. The poller, the download's
 * failure path and stopFtpDownload share mIsDownloading and mIsOverTime. On success the server
 * file info and the file's MD5 go into the "localsets" preferences before the file is moved into
 * the databases folder. Subclasses supply navigation, progress display and failure reporting
 * through the abstract methods.
 */
package calnora.kotisuper.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.FileUtil;
import calnora.kotisuper.utils.MD5Util;

/**
 * 下载数据库，runable没有使用
 *
 */
public abstract class DownloadManage {
    /**
     * Replaced on every downLoad call, so stopFtpDownload and the poller always act on the latest
     * transfer; null before the first download.
     */
    FtpUtil mFtpUtil;
    private String TAG = "DownloadManage";
    private final int SLEEP_TIME = 100;
    /**
     * The check is count > 20, so failure needs 21 polls in a row without growth, about 2.1 s of
     * sleeping.
     */
    private final int OVERTIME_COUNT = 20;// 说明超时20*100 = 2s,就是超过2秒就算超时

    private GateWay gateWay;
    private Context mContext = null;

    /**
     * The only condition of the polling loop; completion, timeout, stopFtpDownload and a failed
     * ftpDownload all clear it.
     */
    private boolean mIsDownloading = false;
    /**
     * Set only on timeout, so that downLoad's catch does not also call gotoHomeAndUpnp when the
     * transfer fails because the poller closed the data socket.
     */
    private boolean mIsOverTime = false;

    public DownloadManage(Context context, GateWay gateWay) {
        this.gateWay = gateWay;
        mContext = context;
    }

    // 终止下载进程
    public void stopFtpDownload() {
        // Clearing the flag first makes the polling loop exit on its next pass; the socket is
        // closed only if a download has created mFtpUtil.
        mIsDownloading = false;
        if (null != mFtpUtil) {
            try {
                mFtpUtil.closeDataSocket();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // 下载数据库
    public void downLoad() {
        Log.i(TAG, "downLoad");
        mFtpUtil = new SimpleFtpUtil(gateWay);
        try {
            // The poller must start before ftpDownload, because ftpDownload runs on this thread
            // and returns only when the transfer ends.
            updateProgress();
            mFtpUtil.ftpDownload();
        } catch (IOException e) {
            // Stops the poller so it reports neither success nor timeout for a failed transfer.
            mIsDownloading = false;
            // 如果已经超时，就不去做其它的处理
            if (!mIsOverTime) {
                gotoHomeAndUpnp();
            }
            e.printStackTrace();
        }

    }

    // 进度条用
    public void updateProgress() {
        Thread thread = new Thread() {
            int progress = 0;
            int progressFlag = 0;
            int count = 0;

            public void run() {
                mIsDownloading = true;
                while (mIsDownloading) {
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Polled every 100 ms: a percentage from 0 to 100, or a negative flag from
                    // SimpleFtpUtil.
                    progressFlag = mFtpUtil.getDownloadProcess();
                    // Any growth resets the stall counter; an equal, smaller or negative value
                    // counts as one stalled poll.
                    if (progressFlag > progress) {
                        count = 0;
                    } else {
                        count++;
                    }
                    progress = progressFlag;
                    updateProgress(progress);
                    // 下载完成了
                    if (progress == 100) {
                        mIsDownloading = false;
                        downloadSuccess();
                        break;
                    } else if (count > OVERTIME_COUNT) {
                        mIsDownloading = false;
                        // 超时，终止下载
                        mIsOverTime = true;
                        stopFtpDownload();
                        Log.i(TAG, "");
                        // Runs on this background thread, not the thread that called downLoad.
                        downloadFailed(mContext
                                .getString(R.string.load_download_faild));
                        break;
                    }

                }
            }

        };
        thread.setName("downProcessThread");
        thread.start();
    }

    // 下载成功，重新加载数据库到内存中
    private void downloadSuccess() {
        saveCurFileInfo(gateWay);
        saveDBMD5(gateWay);
        initData();
        gotoHome();
    }

    /**
     * Stores whatever gateWay.ftpFileInfo holds; isSameFile sets it from the server before a
     * download.
     */
    private void saveCurFileInfo(GateWay gateWay) {
        SharedPreferences sp = mContext.getSharedPreferences("localsets",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 得到最新的配置文件信息
        editor.putString(Parameter.getDbFileSpKey(gateWay), gateWay.ftpFileInfo)
                .commit();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String oldPath = "/data/data/calnora.kotisuper/threeDownHost/" + gateWay.uuid
                    + "";
            String newPath = "/data/data/calnora.kotisuper/databases/" + gateWay.uuid + "";
            FileUtil.copyFile(oldPath, newPath);
            Log.i(TAG, "延时3秒复制完成");
        }
    };
    private Handler myHandler = new Handler();

    /**
     * The MD5 of the downloaded file is stored under the gateway's uuid as key.
     */
    public void saveDBMD5(GateWay gateWay) {
        String localMD5 = MD5Util.getMd5ByFile(new File(
                "/data/data/calnora.kotisuper/threeDownHost/" + gateWay.uuid + ""));
        SharedPreferences mPreferences = mContext.getSharedPreferences(
                "localsets", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(gateWay.uuid + "", localMD5);
        editor.commit();
        Log.i(TAG, "22222" + localMD5);
    }

    // 用下载的数据库替换本地数据库，并重新加载
    public void initData() {
        try {
            // 先删除原先的数据库，再把新下载的数据库复制过去
            File file = new File("/data/data/calnora.kotisuper/databases/" + gateWay.uuid + "");
            // The old database is removed before the new one is put at the same path.
            if (file.exists()) {
                file.delete();
            }

            String oldPath = "/data/data/calnora.kotisuper/threeDownHost/" + gateWay.uuid
                    + "";
            String newPath = "/data/data/calnora.kotisuper/databases/" + gateWay.uuid + "";
            FileUtil.copyFile(oldPath, newPath);
            File oldFile = new File(oldPath);
            // createNewFile does nothing when the downloaded file exists; renameTo then moves it
            // onto newPath.
            oldFile.createNewFile();
            File newFile = new File(newPath);
            Log.i(TAG, "oldFile==" + oldFile.length() + ":newFile=="
                    + newFile.length());
            oldFile.renameTo(newFile);

            // Reloads only after the new file is in place under databases.
            DataManage.load();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 抽象方法
    protected abstract void gotoHome();

    /**
     * Called when ftpDownload throws and no timeout has already been reported.
     */
    protected abstract void gotoHomeAndUpnp();

    /**
     * Receives every polled value from the polling thread, including negative flags.
     */
    protected abstract void updateProgress(int progress);

    /**
     * Called from the polling thread on timeout with the localized failure message.
     */
    protected abstract void downloadFailed(String message);

}

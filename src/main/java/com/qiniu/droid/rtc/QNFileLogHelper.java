/*
 * Writes the SDK's log messages to size-limited rotating files in the app's private storage, and
 * uploads chosen files to a report server. onLogMessage stamps the time on the caller's thread and
 * posts the write to one background handler thread. There, checkAndSaveFile opens a new log file
 * and its companion info file when needed, trims old files and appends the formatted line. The
 * info file receives JSON lines of device and room details. init must run before logging or
 * reporting, because the posted tasks use the directory it sets; stream and current-file fields
 * are touched only from tasks on the handler thread.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.qiniu.droid.rtc.qos.ReportClient;
import com.qiniu.droid.rtc.utils.CodecUtils;
import com.qiniu.droid.rtc.utils.FileUtils;
import com.qiniu.droid.rtc.utils.HttpRequest;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.Logger;

import annotation.ExposedApi;
import annotation.RenderThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class QNFileLogHelper {

    private static final String TAG = "QNFileLogHelper";

    /**
     * Names each new log file; it is used only on the handler thread, so unlike LOG_TIME_FORMAT it
     * needs no lock.
     */
    private static final SimpleDateFormat LOG_FILE_DATE_FORMAT = new SimpleDateFormat("MM-dd-HH-mm-ss");
    private static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    private static final String LOG_DIR = "QNRTCLog";
    private static final String LOG_FILE_SUFFIX = ".log";
    private static final String LOG_INFO_POSTFIX = "qnloginfo";
    private static final String LOG_FORMAT = "%s %d %d %s %s: %s";
    private static final String NAME_CONNECTOR = "-";
    /**
     * 3 MiB, that is 3145728 bytes; the size is checked before each write, so a file can pass it
     * by one line before it rotates.
     */
    private static final int LOG_FILE_MAX_SIZE = 3 * 1024 * 1024;
    private static final int LOG_MAX_NUM = 3;
    private static QNFileLogHelper mInstance = null;
    private int mLogFileMaxCount;
    private int mPid;
    private String mLogDirPath;
    private Handler mLogHelperHandler;
    private Context mContext;
    private String mUserPathPrefix;

    private File mCurrentLogFile;
    private File mCurrentLogInfoFile;
    private File mLogDirPathFile;
    private FileOutputStream mCurrentOutputStream;
    private FileOutputStream mCurrentInfoOutputStream;
    private boolean mIsLogFileEnabled;
    private boolean mInit;

    /**
     * Starts a dedicated looper thread; every write, rotation and upload is posted to its handler,
     * so they run one at a time in posting order.
     */
    private QNFileLogHelper() {
        mLogFileMaxCount = LOG_MAX_NUM;
        mIsLogFileEnabled = true;
        HandlerThread handlerThread = new HandlerThread("logHelper");
        handlerThread.start();
        mLogHelperHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Lazy singleton; the method lock stops two first callers from creating two instances and two
     * handler threads.
     */
    public static synchronized QNFileLogHelper getInstance() {
        if (mInstance == null) {
            mInstance = new QNFileLogHelper();
        }
        return mInstance;
    }

    public void init(Context ctx) {
        if (ctx == null) {
            Logger.e(TAG, "Error: context is null!");
            return;
        }

        // A second init is ignored until release clears the flag.
        if (mInit) {
            Logger.w(TAG, "Not allow repeat init!");
            return;
        }

        // Keeps the application context so the long-lived singleton does not hold an activity.
        mContext = ctx.getApplicationContext();
        mPid = android.os.Process.myPid();
        mLogDirPath = mContext.getFilesDir().getAbsolutePath() + File.separator + LOG_DIR;
        Logger.i(TAG, "QNFileLogHelper init, log file directory: " + mLogDirPath);
        mLogDirPathFile = new File(mLogDirPath);
        mInit = true;
    }

    /**
     * The timestamp is taken here, not in the queued task, so each line shows when the message was
     * logged even if writes are backed up.
     */
    public void onLogMessage(final String level, final String tag, final String message, final int tid) {
        if (!mIsLogFileEnabled) {
            return;
        }

        final String logTimestamp;
        // SimpleDateFormat keeps internal state and this method is called from many threads, so
        // formatting is serialized on the shared instance.
        synchronized (LOG_TIME_FORMAT) {
            logTimestamp = LOG_TIME_FORMAT.format(new Date());
        }
        mLogHelperHandler.post(() -> {
            // The directory is recreated on demand if it was removed; if that fails, the message
            // is dropped.
            if (!mLogDirPathFile.exists() && !mLogDirPathFile.mkdir()) {
                Log.e("QRTCDroid", TAG + " Can not create dir " + mLogDirPath);
                return;
            }
            checkAndSaveFile(level, tag, message, tid, logTimestamp);
        });
    }

    private void checkAndSaveFile(String level, String tag, String message, int tid, String logTimestamp) {
        // Rotates when no file is open or the current one has reached the limit; for example, a
        // file at 3145800 bytes causes a new pair of files before this message is written.
        if (mCurrentLogFile == null || mCurrentLogFile.length() >= LOG_FILE_MAX_SIZE) {
            releaseStream();
            // The prefix is read at rotation time, so a prefix change through setLogFileEnabled
            // affects only the next file.
            String fileName = mUserPathPrefix != null ? mUserPathPrefix + NAME_CONNECTOR + LOG_FILE_DATE_FORMAT.format(new Date()) : LOG_FILE_DATE_FORMAT.format(new Date());
            mCurrentLogFile = new File(mLogDirPath, fileName + LOG_FILE_SUFFIX);
            mCurrentLogInfoFile = new File(mLogDirPath, fileName + NAME_CONNECTOR + LOG_INFO_POSTFIX + LOG_FILE_SUFFIX);
            Logger.i(TAG, "new log file path: " + mCurrentLogFile.getAbsolutePath());
            try {
                mCurrentOutputStream = new FileOutputStream(mCurrentLogFile);
                mCurrentInfoOutputStream = new FileOutputStream(mCurrentLogInfoFile);
            } catch (FileNotFoundException e) {
                Log.e("QRTCDroid", TAG + " e: " + e.getMessage());
                return;
            }
            // The base info is posted rather than written directly, so it lands in the info file
            // after this task finishes.
            saveCurrentBaseInfo();

            // remove the oldest log files beyond the max count
            File[] files = mLogDirPathFile.listFiles();
            List<File> fileList = new ArrayList<>();
            // The list includes the file just opened, because creating its stream creates it on
            // disk; info files are left out so only log files count toward the limit.
            for (File file : files) {
                if (!file.getName().contains(LOG_INFO_POSTFIX)) {
                    fileList.add(file);
                }
            }

            // Sorted oldest first, so with 5 log files and a limit of 3, the first 2 and their
            // info files are deleted.
            if (fileList.size() > mLogFileMaxCount) {
                Collections.sort(fileList, new FileComparator());
                int deleteCount = fileList.size() - mLogFileMaxCount;
                for (int i = 0; i < deleteCount; ++i) {
                    if (getInfoFileName(fileList.get(i).getName()) != null) {
                        new File(mLogDirPath, getInfoFileName(fileList.get(i).getName())).delete();
                    }
                    fileList.get(i).delete();
                }
            }
        }

        // Newlines are stripped so each entry stays on one line, e.g. "<time> 1234 5678 I Tag:
        // text".
        String log = String.format(LOG_FORMAT, logTimestamp, mPid, tid, level, tag, message.replace("\n", ""));
        saveOutputStream(mCurrentOutputStream, log);
    }

    public void setLogFileMaxCount(int count) {
        mLogFileMaxCount = count;
    }

    /**
     * The enabled flag takes effect on the next onLogMessage call.
     */
    public void setLogFileEnabled(boolean enabled, String userPathPrefix) {
        mIsLogFileEnabled = enabled;
        mUserPathPrefix = userPathPrefix;
        Logger.i(TAG, "Log file is " + (mIsLogFileEnabled ? "enabled" : "disabled") + "; prefix " + mUserPathPrefix);
    }

    /**
     * The JSON line goes to whichever info stream is open when the task runs; if no log file has
     * been opened yet, the stream is null and the line is dropped.
     */
    public void setRoomInfoAndSave(String userID, String roomName, String appID) {
        JSONObject roomInfo = new JSONObject();
        JsonUtils.put(roomInfo, "user_id", userID);
        JsonUtils.put(roomInfo, "room_name", roomName);
        JsonUtils.put(roomInfo, "app_id", appID);
        mLogHelperHandler.post(() -> saveOutputStream(mCurrentInfoOutputStream, roomInfo.toString()));
    }

    private void saveCurrentBaseInfo() {
        JSONObject baseInfo = new JSONObject();
        JsonUtils.put(baseInfo, "bundle_id", CodecUtils.getPackageName(mContext));
        JsonUtils.put(baseInfo, "app_version", CodecUtils.getAppVersion(mContext));
        JsonUtils.put(baseInfo, "sdk_version", "5.1.1-0f0107b");
        JsonUtils.put(baseInfo, "device_model", CodecUtils.getDeviceModel());
        JsonUtils.put(baseInfo, "os_platform", "Android");
        JsonUtils.put(baseInfo, "os_version", CodecUtils.getOsVersion());
        mLogHelperHandler.post(() -> saveOutputStream(mCurrentInfoOutputStream, baseInfo.toString()));
    }

    /**
     * Appends one newline-terminated entry using the platform default charset; write errors are
     * logged and otherwise ignored.
     */
    private void saveOutputStream(FileOutputStream stream, String info) {
        if (stream != null && info != null) {
            try {
                stream.write((info + "\n").getBytes());
            } catch (IOException e) {
                Log.e("QRTCDroid", TAG + " e: " + e.getMessage());
            }
        }
    }

    /**
     * Returns log file names oldest first, leaving out info files, or null when the directory
     * listing yields null.
     */
    public List<String> getLogFiles() {
        File[] files = FileUtils.listFiles(mLogDirPathFile);
        if (files != null) {
            List<String> fileNames = new ArrayList<>();
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new FileComparator());
            for (File file : fileList) {
                if (file.getName().contains(LOG_INFO_POSTFIX)) {
                    continue;
                }
                fileNames.add(file.getName());
            }
            return fileNames;
        }
        return null;
    }

    /**
     * Orders files by last-modified time, oldest first.
     */
    public class FileComparator implements Comparator<File> {

        private FileComparator() {}

        @Override
        public int compare(File file1, File file2) {
            if (file1.lastModified() < file2.lastModified()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Derives the companion info name by cutting at the first ".log", e.g. "x.log" gives
     * "x-qnloginfo.log"; it returns null when there is no ".log".
     */
    private String getInfoFileName(String name) {
        if (name != null && name.contains(LOG_FILE_SUFFIX)) {
            return name.substring(0, name.indexOf(LOG_FILE_SUFFIX)) + NAME_CONNECTOR + LOG_INFO_POSTFIX + LOG_FILE_SUFFIX;
        }
        return null;
    }

    /**
     * Only clears the init flag, so a later init call is accepted.
     */
    public void release() {
        mInit = false;
    }

    /**
     * Clearing the file fields makes the next checkAndSaveFile call open a fresh pair of files.
     */
    private void releaseStream() {
        try {
            if (mCurrentOutputStream != null) {
                mCurrentOutputStream.close();
            }
            if (mCurrentInfoOutputStream != null) {
                mCurrentInfoOutputStream.close();
            }
        } catch (IOException e) {
            Log.e("QRTCDroid", TAG + " release: " + e.getMessage());
        }
        mCurrentLogFile = null;
        mCurrentLogInfoFile = null;
    }

    @ExposedApi
    public String getLogDir() {
        return mLogDirPath;
    }

    /**
     * Runs on the handler thread and sends the file's info file contents as extra data. After a
     * successful upload the streams are closed first, so a reported current file is not written to
     * after deletion, and the next message starts new files.
     */
    @RenderThread
    public void reportLogFile(String fileName, LogReportCallback callback) {
        if (fileName != null && !fileName.isEmpty()) {
            mLogHelperHandler.post(() -> {
                File file = new File(mLogDirPath, fileName);
                String infoName = getInfoFileName(fileName);
                File infoFile = infoName == null ? null : new File(mLogDirPath, infoName);
                String baseInfo = infoFile != null ? FileUtils.readFile(infoFile, true) : null;
                if (reportFileToPandora(file, baseInfo, callback)) {
                    releaseStream();
                    file.delete();
                    if (infoFile != null) {
                        infoFile.delete();
                    }
                    Logger.i(TAG, "After report, delete " + fileName);
                }
            });
        } else {
            Logger.w(TAG, "Bad report path!");
        }
    }

    @RenderThread
    public void reportLogFileByPath(String path, LogReportCallback callback) {
        if (path != null && !path.isEmpty()) {
            mLogHelperHandler.post(() -> reportFileToPandora(new File(path), null, callback));
        } else {
            Logger.w(TAG, "Bad report path!");
        }
    }

    /**
     * Returns true only when the server sends a non-null response; each failure calls
     * onReportError with the file name rather than its full path.
     */
    private boolean reportFileToPandora(File file, String extraInfo, LogReportCallback callback) {
        if (!file.exists()) {
            if (callback != null) {
                callback.onReportError(file.getName(), "File not exist");
            }
            return false;
        }

        if (!file.isFile()) {
            Logger.w(TAG, "Invalid log file path!");
            if (callback != null) {
                callback.onReportError(file.getName(), "Invalid log file path!");
            }
            return false;
        }

        String body = ReportClient.getInstance().createReportBody(file, extraInfo);
        if (body == null) {
            Logger.w(TAG, "Invalid log file!");
            if (callback != null) {
                callback.onReportError(file.getName(), "Invalid log file!");
            }
            return false;
        }

        Logger.i(TAG, "reportLogFileByPath " + file.getPath());
        HttpRequest client = new HttpRequest("POST", ReportClient.getInstance().getReportUrl(), body);
        client.setContentType("application/json");
        client.setContentEncoding("gzip");
        String response = client.send(true);
        if (response != null) {
            if (callback != null) {
                callback.onReportSuccess(file.getName());
            }
        } else {
            Logger.w(TAG, "Upload error for " + file.getName() + " : " + client.getErrorMessage());
            if (callback != null) {
                callback.onReportError(file.getName(), "Upload error : " + client.getErrorMessage());
            }
        }

        return response != null;
    }

    public interface LogReportCallback {

        void onReportSuccess(String filePath);

        void onReportError(String filePath, String error);

    }
}

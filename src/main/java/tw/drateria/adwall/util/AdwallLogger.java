/*
 * Appends timestamped debug messages to one text file per day in an app folder on external
 * storage, and can also echo them to the Android system log. The public methods drop null or blank
 * text and may prefix the caller's file, method and line from a fresh stack trace. They then hand
 * off to writeToFile, which finds the folder through getLogDir and the day's file through
 * getLogFile. It deletes the oldest files when space runs short, then appends the entry and closes
 * the file, so nothing stays open between calls.
 */
package tw.drateria.adwall.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import tw.drateria.adwall.OfferWallConfig;

/**
 * 紀錄除錯訊息產生器
 */
public class AdwallLogger {

    /**
     * 最後更新日期時間比較器<br>
     * 用來尋找最新更新的檔案與最舊更新的檔案
     */
    public static class LastModifiedComparator implements Comparator<Object> {

        /**
         * Returns 1, 0 or -1 by last-modified time, so sorting with this comparator puts the
         * oldest file first; e.g. a file stamped 100 against one stamped 200 gives -1.
         */
        public int compareModified(File file1, File file2) {
            return (file1.lastModified() > file2.lastModified() ? 1
                    : (file1.lastModified() == file2.lastModified() ? 0 : -1));
        }
        @Override
        public int compare(Object o1, Object o2) {
            return compareModified((File) o1, (File) o2);
        }
    }

    /**
     *  是否顯示記錄<br>
     *  n&(1<<4): 印在Android系統 Log 中,供除錯時使用<br>
     *  0x1f: 所有<br>
     */
    public static char logFlags = 0x1f;
    public static char defaultFlag = 0x00;

    /**
     * 取得記錄除錯訊息檔案資料夾
     */
    public static File getLogDir() {
        File logDir = null;
        String state = Environment.getExternalStorageState();
        // Any state other than mounted returns null, so every caller has to check the result
        // before use.
        if (true != Environment.MEDIA_MOUNTED.equals(state)) {
            Log.e("onlineOfferWallSdk", "Not mount SD card!");
        } else if (true == Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            Log.e("onlineOfferWallSdk", "Not allow write SD card!");
        } else {
            // The folder sits under the external storage root, then OfferWallConfig.appName, then
            // OfferWallConfig.logDirName; mkdirs also creates a missing parent.
            String path = Environment.getExternalStorageDirectory() + File.separator
                    + OfferWallConfig.appName + File.separator + OfferWallConfig.logDirName;
            logDir = new File(path);
            if (true != logDir.exists())
                logDir.mkdirs();
            // The File is still returned when creation fails, with only a system-log error.
            if (true != logDir.exists()) {
                Log.e("onlineOfferWallSdk", "Create log folder failed!");
            }
        }
        return logDir;
    }

    /**
     * 記載除錯資訊
     * @param msg 除錯訊息
     */
    public static void logWithCaller(String msg) {
        // Blank or whitespace-only text is ignored, but kept text is not trimmed; unlike log, this
        // path never echoes to the Android log.
        if (msg == null || true == msg.trim().equals(""))
            return ;
        // Frame 0 of a new Throwable is this method, so frame 1 is its caller, giving a prefix
        // such as [Foo.java;bar;42].
        StackTraceElement[] ste = new Throwable().getStackTrace();
        if (null != ste[1]) {
            msg = "[" + ste[1].getFileName() + ";" + ste[1].getMethodName() + ";"
                    + ste[1].getLineNumber() + "] " + msg;

            writeToFile(msg);
        }
    }

    /**
     * 記載除錯資訊
     * @param msg 除錯訊息
     */
    public static void log(String msg, boolean withCaller) {
        if (msg == null || true == msg.trim().equals("")) {
            return ;
        }
        if (withCaller) {
            StackTraceElement[] ste = new Throwable().getStackTrace();
            if (null != ste[1]) {
                msg = "[" + ste[1].getFileName() + ";" + ste[1].getMethodName() + ";"
                        + ste[1].getLineNumber() + "] " + msg;
            }
        }
        writeToFile(msg);

        // Bit 4 (0x10) switches the echo: the default 0x1f has it set, while 0x0f would keep
        // messages in the file only.
        if (0 != (logFlags & (1 << 4))) {
            Log.e("onlineOfferWallSdk", msg);
        }
    }

    /**
     * 取得記載資訊檔案系統所在磁碟可用空間
     */
    public static long getFreeSpace() {
        // 建立此對象的檔案目錄
        File path = getLogDir();
        // Stays 0 when there is no log folder or StatFs throws; e.g. 1,000 available blocks of
        // 4,096 bytes give 4,096,000.
        long space = 0;
        if(null != path) {
            try {
                StatFs statfs = new StatFs(getLogDir().getAbsolutePath());
                long blockSize = statfs.getBlockSize();
                long availableBlocks = statfs.getAvailableBlocks();
                space = availableBlocks * blockSize;
            } catch(Exception e) {}
        }
        return space;
    }

    /**
     * 記載除錯訊息
     * @param msg 欲記錄文字
     */
    public static void logMessage(String msg) {
        log(msg, false);
    }

    /**
     * 取得紀錄除錯訊息檔案
     */
    private static File getLogFile() {
        File file = null;
        File logPath = getLogDir();
        if (logPath != null) {
            // Names the file by the current date as yyyyMMdd with no extension, so writes move to
            // a new file when the local date changes.
            String name = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).format(new Date());
            file = new File(logPath.getAbsolutePath(), name);
            if (true != file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException objE) {
                    file = null;
                }
            }
        }
        return file;
    }

    public static void flushLog(String msg) {

    }

    /**
     * 將欲記錄文字存到檔案內
     * @param msg 欲記錄文字
     */
    private static void writeToFile(String msg) {
        FileWriter objFileWriter = null;
        BufferedWriter objBufferedWriter = null;
        File logFile = getLogFile();
        // A null file also enters this block; new FileWriter then throws, and the method returns
        // after a system-log message.
        if (logFile == null || logFile.exists()) {
            // Counts only the message bytes in the default charset, not the timestamp and newlines
            // added later.
            int size = msg.getBytes().length;
            long freeSpace = getFreeSpace();
            if (getLogDir() != null) {
                // Any exception while pruning is swallowed so the write below still runs.
                try {
                    File[] fileList = getLogDir().listFiles();
                    if (fileList != null) {
                        // 2097152 is 2 × 1024 × 1024 bytes; below that much free disk space, files
                        // are deleted oldest first only if the message is larger than the free
                        // space, stopping once it fits.
                        if (2097152L > freeSpace) {
                            if (size > freeSpace) {
                                Arrays.sort(fileList, new LastModifiedComparator());
                                for (int i = 0, leng = fileList.length; i < leng; i++) {
                                    fileList[i].delete();
                                    if (size <= getFreeSpace())
                                        break;
                                }
                            }
                        } else {
                            // With enough disk space the folder total is capped at 2 MiB instead:
                            // with 2,000,000 bytes stored and a 100,000-byte message, the 97,152
                            // left is too little, so deleting a 50,000-byte oldest file leaves
                            // 147,152 and stops.
                            int allSize = 0;
                            for (int i = 0; i < fileList.length; i++) { // setup all log size
                                allSize += fileList[i].length();
                            }
                            if (size > 2097152 - allSize) { // recheck delete some files
                                Arrays.sort(fileList, new LastModifiedComparator());
                                for (int i = 0, leng = fileList.length; i < leng; i++) {
                                    allSize -= fileList[i].length();
                                    // Today's file can be deleted too; opening it in append mode
                                    // below creates it again.
                                    fileList[i].delete();
                                    if (size <= 2097152 - allSize)
                                        break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {}

                try {
                    objFileWriter = new FileWriter(logFile, true);
                } catch (Exception e) {
                    Log.e("onlineOfferWallSdk", "New FileWriter Instance failed");
                    return ;
                }

                objBufferedWriter = new BufferedWriter(objFileWriter);
                // Each entry starts with a newline, then a yyyy-MM-dd HH:mm:ss timestamp and a
                // space, and ends with a newline.
                String strLog = "\n" +
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                           Locale.TAIWAN).format(new Date())+ " " +
                    msg +
                    "\n" ;
                try {
                    objBufferedWriter.write(strLog);
                    objBufferedWriter.flush();
                } catch (Exception objE) {
                    Log.e("onlineOfferWallSdk", "objBufferedWriter.write or objBufferedWriter.flush failed");
                    objE.printStackTrace();
                }
                if ( objBufferedWriter != null ) {
                    try {
                        objBufferedWriter.close();
                    } catch (Exception objE) {
                        objE.printStackTrace();
                    }
                }
                if ( objFileWriter != null ) {
                    try {
                        objFileWriter.close();
                    } catch (Exception objE) {
                        objE.printStackTrace();
                    }
                }
            }
        }
    }
}

/*
 * Writes log messages to logcat and, for INFO and higher, also appends them to a daily file on
 * external storage. Each public level method funnels into trace, which derives a caller tag from
 * the stack and appends any throwable's stack trace to the message. trace then dispatches to the
 * matching Log method and calls writeLog. writeLog writes only when storage is mounted and a
 * Context is given; it picks a per-account folder and a UTC-dated file name and appends through
 * FileUtils.saveFile.
 */
package cn.selretra.soundshowbar.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import cn.selretra.soundshowbar.constants.Configs;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

public final class LogUtils {
    public static final String TAG = LogUtils.class.getName();

    public static final String LOG_EXTENSION = ".log";
    /**
     * Maps Android log levels to the single letter that starts each line in the log file; writeLog
     * looks levels up here.
     */
    public static final SparseArray<String> MAP_LOG_LEVELS = new SparseArray<String>();

    static {
        MAP_LOG_LEVELS.put(Log.VERBOSE, "V");
        MAP_LOG_LEVELS.put(Log.DEBUG, "D");
        MAP_LOG_LEVELS.put(Log.INFO, "I");
        MAP_LOG_LEVELS.put(Log.WARN, "W");
        MAP_LOG_LEVELS.put(Log.ERROR, "E");
    }

    private LogUtils() {
    }

    public static void v(Context context, String strMsg) {
        LogUtils.trace(context, Log.VERBOSE, null, strMsg, null);
    }

    public static void v(Context context, String strTag, String strMsg) {
        LogUtils.trace(context, Log.VERBOSE, strTag, strMsg, null);
    }

    public static void d(Context context, String strMsg) {
        LogUtils.trace(context, Log.DEBUG, null, strMsg, null);
    }

    public static void d(Context context, String strTag, String strMsg) {
        LogUtils.trace(context, Log.DEBUG, strTag, strMsg, null);
    }

    public static void i(Context context, String strMsg) {
        LogUtils.trace(context, Log.INFO, null, strMsg, null);
    }

    public static void i(Context context, String strTag, String strMsg) {
        LogUtils.trace(context, Log.INFO, strTag, strMsg, null);
    }

    public static void w(Context context, String strMsg) {
        LogUtils.trace(context, Log.WARN, null, strMsg, null);
    }

    public static void w(Context context, String strTag, String strMsg) {
        LogUtils.trace(context, Log.WARN, strTag, strMsg, null);
    }

    public static void e(Context context, String strMsg, Throwable e) {
        LogUtils.trace(context, Log.ERROR, null, strMsg, e);
    }

    public static void e(Context context, String strTag, String strMsg, Throwable throwable) {
        LogUtils.trace(context, Log.ERROR, strTag, strMsg, throwable);
    }

    /**
     * Builds the tag and message for one log call. An empty strTag is replaced by the automatic
     * caller tag. The file copy always uses the automatic tag, whatever strTag was passed.
     */
    private static void trace(Context context, int iLogLevel, String strTag, String strMsg,
            Throwable throwable) {
        Thread currentThread = Thread.currentThread();
        StringBuffer sbTag = new StringBuffer();
        if (currentThread != null) {
            StackTraceElement[] autoStackTraceElements = currentThread.getStackTrace();
            // Takes the first frame after those of this class, so the automatic tag names the
            // logging caller.
            StackTraceElement autoStackTraceElement = null;
            boolean bInLogUtils = false;
            for (StackTraceElement element : autoStackTraceElements) {
                boolean bLogUtils = TAG.equals(element.getClassName());
                if (bInLogUtils && !bLogUtils) {
                    autoStackTraceElement = element;
                    break;
                }
                bInLogUtils |= bLogUtils;
            }

            if (autoStackTraceElement != null) {
                String strClassName = autoStackTraceElement.getClassName();
                String strMethodName = autoStackTraceElement.getMethodName();
                int iMethodLine = autoStackTraceElement.getLineNumber();

                sbTag.append("[");
                sbTag.append(strClassName);
                sbTag.append(".");
                sbTag.append(strMethodName);
                sbTag.append(" ");
                sbTag.append(iMethodLine);
                sbTag.append("行");
                sbTag.append("]");
            }
        }

        if (StringUtils.isNull(strTag)) {
            strTag = sbTag.toString();
        }

        StringBuffer sbNativeMsg = new StringBuffer();
        if (!StringUtils.isNull(strMsg)) {
            sbNativeMsg.append(strMsg);
        }

        // The throwable's full stack trace is appended after a CRLF, so logcat and the file both
        // receive it as part of the one message.
        if (throwable != null) {
            sbNativeMsg.append("\r\n");
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            sbNativeMsg.append(stringWriter.toString());
        }

        strMsg = sbNativeMsg.toString();

        switch (iLogLevel) {
        case Log.VERBOSE:
            Log.v(strTag, strMsg);
            break;

        case Log.DEBUG:
            Log.d(strTag, strMsg);
            break;

        case Log.INFO:
            Log.i(strTag, strMsg);
            break;

        case Log.WARN:
            Log.w(strTag, strMsg);
            break;

        case Log.ERROR:
            Log.e(strTag, strMsg);
            break;

        // Levels outside the five handled ones fall back to verbose output.
        default:
            Log.v(strTag, strMsg);
            break;
        }

        // Log.INFO, Log.WARN and Log.ERROR have higher constants than VERBOSE and DEBUG, so only
        // those three levels from the public methods reach the file.
        if (iLogLevel >= Log.INFO) {
            LogUtils.writeLog(context, iLogLevel, sbTag.toString(), strMsg);
        }
    }

    /**
     * Appends one line of level letter, UTC time, tag and message, ending in CRLF, to
     * LOG_DIR/<account>/<UTC date>.log. The folder is Common when no last_login_user_account
     * preference is stored. Nothing is written when external storage is not mounted or context is
     * null.
     */
    private static void writeLog(Context context, int iLogLevel, String strTag,
            String strMsg) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            StringBuffer sbMsg = new StringBuffer();
            sbMsg.append(MAP_LOG_LEVELS.get(iLogLevel));
            sbMsg.append(" ");
            sbMsg.append(TimeUtils.getCurUtcDateTimeString());
            sbMsg.append(" ");
            sbMsg.append(strTag);
            sbMsg.append(" ");
            sbMsg.append(strMsg);
            sbMsg.append("\r\n");

            StringBuffer sbFileName = new StringBuffer();
            sbFileName.append(TimeUtils.getCurUtcDateString());
            sbFileName.append(LOG_EXTENSION);
            if (context != null) {
                String strUserAccount = PreferencesUtils.getString(context,
                        "last_login_user_account");
                String strLogDirName = null;
                if (StringUtils.isNull(strUserAccount)) {
                    strLogDirName = new StringBuilder()
                            .append(Configs.Dir.LOG_DIR).append(File.separator)
                            .append("Common").toString();
                } else {
                    strLogDirName = new StringBuilder()
                            .append(Configs.Dir.LOG_DIR).append(File.separator)
                            .append(strUserAccount).toString();
                }

                FileUtils.createDir(strLogDirName);
                File file = new File(strLogDirName, sbFileName.toString());
                // Both branches pass false to saveFile, so entries accumulate in the day's file
                // instead of replacing it; the existence check only decides whether the header is
                // prepended.
                if (!file.exists()) {
                    // a new log file starts with the system info
                    String strSysInfo = SystemInfoUtils.genInfo(context);
                    strSysInfo += sbMsg.toString();

                    FileUtils.saveFile(strLogDirName, sbFileName.toString(),
                            strSysInfo.getBytes(Charset.defaultCharset()), false);
                } else {
                    FileUtils.saveFile(strLogDirName, sbFileName.toString(),
                            sbMsg.toString().getBytes(Charset.defaultCharset()), false);
                }

            }

        }
    }
}

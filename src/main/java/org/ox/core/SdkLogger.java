/*
 * Logs SDK messages to logcat under the tag OxLogger and to files under the app cache directory.
 * Every file write goes through writeLog, which formats one line, passes its Base64 form through
 * CryptoUtils.decodeShifted and writes it to a newly created file. debugEnabled gates logcat
 * output for all methods, and for debug and debugTagged it also gates the file write; the error
 * and inner methods always write to file. getLogDir and openLogStream build the file paths and
 * need SdkManager to already hold a Context.
 */
package org.ox.core;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ox.core.util.codec.CryptoUtils;
import org.ox.core.util.codec.IdGenerator;
import org.ox.core2.SdkManager;

public class SdkLogger {

    /**
     * Changed only through setDebugEnabled; it starts true, so logcat output stays on until a
     * caller turns it off.
     */
    private static boolean debugEnabled = true;

    public static void debugTagged(String tag, String msg) {
        if (debugEnabled) {
            Log.d("OxLogger", "[" + tag + "] " + msg);
            writeLog("debug", tag, msg, null);
        }
    }

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d("OxLogger", message);
            writeLog("debug", "", message, null);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        if (debugEnabled) {
            Log.e("OxLogger", "[" + tag + "] " + message, throwable);
        }
        // Outside the debugEnabled check, so errors reach the log file even when logcat output is
        // off.
        writeLog("error", tag, message, throwable);
    }

    public static void logErrorMessage(String tag, String message) {
        if (debugEnabled) {
            Log.e("OxLogger", "[" + tag + "] " + message);
        }
        writeLog("error", tag, message, null);
    }

    public static void writeInner(String tag, String message) {
        writeLog("inner", tag, message, null);
    }

    public static void writeError(String tag, String message, Throwable throwable) {
        writeLog("error", tag, message, throwable);
    }

    public static void writeVerbose(String tag, String message, Throwable throwable) {
        onLogEntry("V", tag, message, throwable);
    }

    private static void onLogEntry(String level, String tag, String message, Throwable throwable) {
    }

    public static void setDebugEnabled(boolean enable) {
        debugEnabled = enable;
    }

    /**
     * 记录日志
     *
     * @param level     日志等级
     * @param tag       日志标签
     * @param message   日志内容
     * @param throwable 异常信息
     */
    synchronized private static void writeLog(String level, String tag, String message, Throwable throwable) {
        onLogEntry(level, tag, message, throwable);

        // synchronized makes concurrent callers write one entry at a time. Each call opens a new
        // file, prints one formatted line and closes it, so every entry ends up in its own file.
        try {
            PrintStream out = openLogStream();
            // One Date feeds both %tF (year-month-day) and %tT (24-hour time), so date and time
            // come from the same instant. A null throwable leaves a trailing space, because
            // stackTraceToString then returns an empty string.
            Date date = new Date();
            if (out != null) {
                out.print(CryptoUtils.decodeShifted(Base64.encodeToString(String.format(Locale.SIMPLIFIED_CHINESE, "[%tF %tT][%s][%s]%s %s", date, date, level, tag, message, stackTraceToString(throwable)).getBytes(), Base64.NO_WRAP)));
            }
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            // Failures go to writeVerbose rather than back into writeLog, so an error here does
            // not re-enter this method.
            writeVerbose("", "write Exception", e);
        }
    }

    /**
     * 创建流向日志文件的打印流
     *
     * @return 输入/日志文件的打印流
     */
    public static PrintStream openLogStream() {
        PrintStream stream = null;
        try {
            File root = getLogDir();
            // Files are grouped into one folder per local day, named yyyyMMdd; mkdirs runs only
            // when that folder is missing.
            String folder = new SimpleDateFormat("yyyyMMdd").format(new Date());
            File dayDir = new File(root, folder);
            if (!dayDir.exists()) {
                dayDir.mkdirs();
            }
            // A millisecond timestamp plus a compact UUID keeps file names apart even when two
            // entries are written in the same millisecond.
            String name = String.valueOf(new Date().getTime()) + "-" + IdGenerator.randomUuidCompact() + ".log";
            File file = new File(dayDir, name);
            //第二个参数为自动刷新，则在调用println方法或字节数组write时，每行结尾处以及字节数组写入时才会自动flush
            stream = new PrintStream(new FileOutputStream(file, true), true);
        } catch (Exception e) {
            writeVerbose("", "PrintStream Exception", e);
        }
        // Null when anything above threw; writeLog checks for null before printing.
        return stream;
    }

    /**
     * 获取日志根目录
     *
     * @return 日志根目录
     */
    public static File getLogDir() {
        // The folder sits inside the app cache directory, which the system may clear, and is
        // created on first use.
        File cacheDir = SdkManager.getInstance().getContext().getCacheDir();
        File root = new File(cacheDir, "oxLog/");
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * 将异常的堆栈跟踪转为字符串
     *
     * @param throwable 异常
     * @return 异常堆栈跟踪字符串
     */
    private static String stackTraceToString(Throwable throwable) {
        // Null yields an empty string, so callers without an exception can pass null straight into
        // the format call.
        if (throwable == null) {
            return "";
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // After the top-level trace, each cause in the chain is printed again as its own trace
        // until getCause returns null.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.flush();
        printWriter.close();
        return writer.toString();
    }
}

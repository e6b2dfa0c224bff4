/*
 * Writes timestamped text entries to crash.log and data.log, which live in a "crash" folder under
 * the device-protected cache directory. appendCrashLog and appendDataLog each get their file
 * through a helper. The helper creates the folder and the file, and it deletes a file that has
 * grown past about 1000 KB, so the log starts over instead of growing without limit. logException
 * turns a stack trace into text and passes it to appendCrashLog. The writers are synchronized
 * instance methods, so callers sharing the instance from getInstance write one entry at a time.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import evveto.runningapp.runningtracker.provider.MyFileProvider;

public final class CrashLogger {
    private static CrashLogger instance;

    private CrashLogger() {}

    /**
     * Creates the shared instance on first use; the method is synchronized so that two first
     * callers at the same time cannot create two instances.
     */
    public static synchronized CrashLogger getInstance() {
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }

    /**
     * Creates any missing folders on the way to the path. The path is returned even if mkdirs
     * fails, so callers can get a folder that does not exist.
     */
    public static String getCrashDir(Context context) {
        Context appContext = MyFileProvider.toDeviceProtectedContext(context);
        File crashDir = new File(appContext.getCacheDir().getAbsolutePath() + "/crash/");

        if (!crashDir.exists()) {
            crashDir.mkdirs();
            if (!crashDir.isDirectory()) {
                crashDir.mkdirs();
            }
        }

        return crashDir.getAbsolutePath();
    }

    /**
     * Treats available() as the file size in bytes. For example, 1,100,000 bytes / 1024 ≈ 1074 KB,
     * which is over 1000, so the file is deleted and createNewFile makes it again, empty. An
     * IOException is only printed, and the path is returned anyway.
     */
    private static File getCrashLogFile(Context context) {
        try {
            File logFile = new File(getCrashDir(context) + "/crash.log");

            if (logFile.exists()) {
                FileInputStream fis = new FileInputStream(logFile);
                double fileSize = fis.available() / 1024.0;
                fis.close();

                if (fileSize > 1000.0) {
                    logFile.delete();
                }
            }

            logFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new File(getCrashDir(context) + "/crash.log");
    }

    /**
     * Time numbers months from zero, hence the +1. Fields are not zero-padded, so a time prints
     * as, for example, 9:5:7.
     */
    public static String getTimestamp() {
        Time now = new Time();
        now.setToNow();
        return now.year + "-" + (now.month + 1) + "-" + now.monthDay
                + " " + now.hour + ":" + now.minute + ":" + now.second;
    }

    /**
     * Works like getCrashLogFile but for any file name in the same folder, with the same 1000 KB
     * reset rule.
     */
    private static File getLogFile(Context context, String filename) {
        try {
            File logFile = new File(getCrashDir(context) + "/" + filename);

            if (logFile.exists()) {
                FileInputStream fis = new FileInputStream(logFile);
                double fileSize = fis.available() / 1024.0;
                fis.close();

                if (fileSize > 1000.0) {
                    logFile.delete();
                }
            }

            logFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new File(getCrashDir(context) + "/" + filename);
    }

    /**
     * Only builds a path string under external storage; nothing here creates the folder.
     */
    public static String getCrashDirPath() {
        return Environment.getExternalStorageDirectory() + "/WalkPlan/crash/";
    }

    /**
     * Each entry starts a new CRLF line, followed by the timestamp, "-->" and the message, written
     * in append mode. getBytes uses the platform default charset. Any exception is printed and not
     * rethrown, so a failed write is silent to the caller.
     */
    public final synchronized void appendCrashLog(Context context, String message) {
        try {
            File logFile = getCrashLogFile(context);
            String timestamp = "\r\n" + getTimestamp() + "-->";

            FileOutputStream fos = new FileOutputStream(logFile, true);
            fos.write(timestamp.getBytes());
            fos.write(message.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header entry turns LF into CRLF so the trace matches the log's CRLF line endings.
     */
    public final synchronized void logException(Context context, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);

        StringBuffer buffer = stringWriter.getBuffer();
        appendCrashLog(context, "\r\nException:uncatched\r\n" + buffer.toString().replaceAll("\n", "\r\n"));
        appendCrashLog(context, buffer.toString());
    }

    public final synchronized void appendDataLog(Context context, String message) {
        try {
            File logFile = getLogFile(context, "data.log");
            // Adds a millisecond part from currentTimeMillis % 1000. For example, …1234567 gives
            // .567, and 5 ms shows as .5 because it is not padded.
            String timestamp = getTimestamp() + "." + (System.currentTimeMillis() % 1000);
            String logEntry = "\r\n" + timestamp + "-->";

            FileOutputStream fos = new FileOutputStream(logFile, true);
            fos.write(logEntry.getBytes());
            fos.write(message.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

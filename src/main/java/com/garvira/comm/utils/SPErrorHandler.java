/*
 * Writes uncaught exceptions to sp_error.txt under the SPFileUtil SD card path, then passes the
 * exception on. It passes to the handler that was the default when the singleton was built, or
 * kills the process if there was none. instance() builds the singleton on its first call. The
 * constructor records both the previous handler and the file path, and uncaughtException uses
 * them. A fresh log file gets a header of build fields before any traces are appended.
 */
package com.garvira.comm.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 错误处理
 */
public class SPErrorHandler implements Thread.UncaughtExceptionHandler {
	private static SimpleDateFormat FMT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private static SPErrorHandler _instance = null;

    /**
     * 获取实例
     * @return 实例
     */
    public static SPErrorHandler instance() {
		// Built on the first call and reused afterwards; the constructor runs only once.
		if (_instance == null) {
			_instance = new SPErrorHandler();
		}
		return _instance;
	}

    /**
     * 提交错误日志
     * @param context 上下文
     * @param url     地址
     * @param extra   附加信息
     */
    public static void commitError(Context context, final String url, final String extra) {
        String path = SPFileUtil.getSdCardPath() + "/sp_error.txt";
        File errfile = new File(path);
        errfile.exists();
    }

    private String mErrorFile;
	private Thread.UncaughtExceptionHandler mPrevExpHdr;

    /**
     * 构造
     */
    private SPErrorHandler() {
		// Reads the current default handler, so whatever was installed before this instance
		// existed gets the exception after it is logged.
		mPrevExpHdr = Thread.getDefaultUncaughtExceptionHandler();
        mErrorFile = SPFileUtil.getSdCardPath() + "/sp_error.txt";
        System.out.println(mErrorFile);
	}

    /**
     * 未捕获异常处理
     * @param thread 线程
     * @param ex 异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File file = new File(mErrorFile);
            // A missing file, or one above 2 MiB (2,097,152 bytes), is recreated with a build
            // header, so the header appears once at the top of each new file.
            if (!file.exists() || file.length() > 2 * 1024 * 1024) {
                file.delete();
                file.getParentFile().mkdirs();
                file.createNewFile();
                StringBuilder sb = new StringBuilder();
                sb.append("\nDISPLAY=").append(Build.DISPLAY);
                sb.append("\nPRODUCT=").append(Build.PRODUCT);
                sb.append("\nMODEL=").append(Build.MODEL);
                sb.append("\nDEVICE=").append(Build.DEVICE);
                sb.append("\nMANUFACTURER=").append(Build.MANUFACTURER);
                sb.append("\nVERSION=").append(Build.VERSION.SDK_INT);
                FileWriter writer = new FileWriter(file);
                writer.write(sb.toString());
                writer.close();
            }
            // Opens in append mode, so traces follow the header and any earlier entries.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(mErrorFile, true)));

            out.println("\n\n  ----===================----- ");
            out.println(FMT_DATETIME.format(new Date()));
            ex.printStackTrace(out);
            if (ex.getCause() != null) {
                ex.getCause().printStackTrace(out);
            }
            out.close();
        } catch (Throwable ee) {

        }
        // Runs whether or not logging succeeded, because logging errors are swallowed above; with
        // no previous handler, the process is killed instead of continuing after the crash.
        if (mPrevExpHdr != null) {
            mPrevExpHdr.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
	}
}

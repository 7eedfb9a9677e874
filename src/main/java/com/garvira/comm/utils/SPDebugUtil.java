/*
 * Appends debug messages and exception stack traces to debug_msg.txt under the
 * SPFileUtil.getSdCardPath() directory. Each entry starts with a separator and a timestamp to the
 * minute. Both public methods are synchronized on the class, so the shared formatter and the
 * cached path are used by one thread at a time. Every exception is swallowed, so a logging call
 * never throws to its caller.
 */
package com.garvira.comm.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug Utility
 */
public class SPDebugUtil {
    /**
     * SimpleDateFormat is not thread-safe; it is only reached through getOutput from the
     * synchronized methods.
     */
    private static final SimpleDateFormat FMT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static String _errorFile = null;

    /**
     * dump error
     * @param ex exception
     */
    public static synchronized void dumpError(Throwable ex) {
        try {
            PrintWriter out = getOutput();
            ex.printStackTrace(out);
            // The cause is printed again as its own trace, after a separator line.
            if (ex.getCause() != null) {
                out.println("\n---\n");
                ex.getCause().printStackTrace(out);
            }
            // Closing flushes the BufferedWriter; if it is skipped, buffered text may never reach
            // the file.
            out.close();
        } catch (Exception e) {
            // ignore it
        }
    }

    /**
     * dump message
     * @param msg message
     */
    public static synchronized void dumpMsg(String msg) {
        try {
            PrintWriter out = getOutput();
            out.println(msg);
            out.close();
        } catch (Exception e) {
            // ignore it
        }
    }

    private static PrintWriter getOutput() throws IOException {
        if (_errorFile == null) {
            // The path is resolved on first use and cached for all later calls.
            _errorFile = SPFileUtil.getSdCardPath() + "/debug_msg.txt";
        }
        File file = new File(_errorFile);
        // Past 10,000,000 bytes the file is deleted, so the append below starts a fresh file; a
        // missing file reports length 0 and is kept.
        if (file.length() > 10000000) {
            file.delete();
        }
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(_errorFile, true)));

        out.println("\n\n -------------------------------- \n");
        out.println(FMT_DATETIME.format(new Date()));
        return out;
    }
}

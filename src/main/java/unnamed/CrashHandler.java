/*
 * Captures whichever default handler is installed at construction time and passes every exception
 * on to it after logging. The log is written synchronously on the crashing thread, before the
 * exception is handed on.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace to crash.log in the app's files dir, then hands the
 * exception on to the handler that was installed before this one. It never ends the process
 * itself.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final File logFile;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.logFile = new File(context.getFilesDir(), "crash.log");
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // FileWriter without append overwrites, so the file only ever holds the latest crash.
        try (PrintWriter out = new PrintWriter(new FileWriter(this.logFile))) {
            out.println(thread.getName());
            throwable.printStackTrace(out);
        } catch (IOException ignored) {
        }
        // With no earlier handler the exception goes no further than the log.
        if (this.previous != null) {
            this.previous.uncaughtException(thread, throwable);
        }
    }
}

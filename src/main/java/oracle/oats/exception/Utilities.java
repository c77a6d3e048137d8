package oracle.oats.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Utility methods for printing exceptions.
 * 
 */
public class Utilities {

    /**
     * Dump exception info.
     */
    public static String ThrowableToString(Throwable th) {
        // Captures the full trace, including the "Caused by" sections, as one String.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    /**
     * Gets the first Throwable that is an instance of the class <i>clazz</i>
     * from the exception chain rooted at <i>thr</i>. Note that since this checks
     * for being an instance of the requested class, it will also find subclasses of
     * the requested class.
     */
    public static Throwable findThrowableInChain(Throwable thr, Class clazz) {
        if (thr == null) {
            return null;
        }

        // isInstance also matches subclasses. A null thr returns null before this call.
        if (clazz.isInstance(thr)) {
            return thr;
        }

        Throwable cause = thr.getCause();
        // The identity check stops a Throwable that lists itself as its own cause from recursing
        // forever.
        if (cause != null && cause != thr) {
            return findThrowableInChain(cause, clazz);
        }

        return null;
    }

    /**
     * Prints the nested exception, if there is one, next to the stack trace.
     */
    public static void printStackTrace(Throwable thr) {
        // Prints only the immediate cause. Its message goes on the same line as the label, and its
        // trace then includes any deeper causes.
        Throwable e = thr.getCause();
        if (e != null && e != thr) {
            System.err.print("Linked exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Prints the nested exception, if there is one, next to the stack trace.
     */
    public static void printStackTrace(Throwable thr, PrintStream s) {
        Throwable e = thr.getCause();
        if (e != null && e != thr) {
            s.print("Linked exception: " + e.getMessage());
            e.printStackTrace(s);
        }
    }

    /**
     * Prints the nested exception, if there is one, next to the stack trace.
     */
    public static void printStackTrace(Throwable thr, PrintWriter s) {
        Throwable e = thr.getCause();
        if (e != null && e != thr) {
            s.print("Linked exception: " + e.getMessage());
            e.printStackTrace(s);
        }
    }
}

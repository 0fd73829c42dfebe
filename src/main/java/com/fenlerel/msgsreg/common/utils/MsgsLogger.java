package com.fenlerel.msgsreg.common.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * A logger per class, writing to android.util.Log under the class' simple name.
 */
public class MsgsLogger {
    private final String tag;

    private MsgsLogger(String tag) {
        this.tag = tag;
    }

    public static MsgsLogger get(Class<?> cls) {
        return new MsgsLogger(cls.getSimpleName());
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    /** The values are appended; a Throwable among them is logged with its stack trace. */
    public void debug(String message, Object... values) {
        Throwable t = null;
        for (Object v : values)
            if (v instanceof Throwable)
                t = (Throwable) v;
        Log.d(tag, message + " " + Arrays.toString(values), t);
    }

    public void error(Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}

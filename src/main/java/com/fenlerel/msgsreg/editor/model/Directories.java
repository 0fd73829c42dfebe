/*
 * Helpers for the app's buffers directory under the files directory, plus recursive deletion and a
 * plain byte copy for files.
 */
package com.fenlerel.msgsreg.editor.model;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * buffers: the parent of the working directories
 */
public class Directories {

    public static void initBuffers(Context context) {
        // Creates buffers and any missing parents; an existing directory is left as is.
        getBuffersDirectory(context).mkdirs();
    }

    public static File getBuffersDirectory(Context context) {
        return new File(context.getFilesDir(), "buffers");
    }

    /**
     * Depth first: children go before their directory. For a plain file listFiles gives null, so
     * only the file is deleted.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /**
     * Copies in 64 KiB chunks into a created or truncated target; both streams are closed even
     * when a read or write throws.
     */
    static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

// Stand-in for the vendor SDK's file helper (com.sohu.inputmethod.util).
package com.sohu.inputmethod.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileOperator {

    public static boolean writeStringToFile(String content, String path) {
        return content != null && writeByteToFile(content.getBytes(StandardCharsets.UTF_8), path);
    }

    public static boolean writeByteToFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtil.closeStream(out);
        }
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFileToString(File file) {
        byte[] data = readBytes(file);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static boolean copyFile(File from, File to) {
        byte[] data = readBytes(from);
        return data != null && writeByteToFile(data, to.getPath());
    }

    private static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtil.closeStream(in);
        }
    }
}

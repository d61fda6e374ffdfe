package com.ixnotia.admediation.common;

import android.content.Context;

import com.ixnotia.admediation.DGAdSetting;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for app-private and asset files. Failures are passed to
 * DGAdSetting.recordException and come back as null or false, never as a thrown IOException.
 */
public class DGAdFileHelper {
    public static String getFilePath(Context context, String fileName) {
        if (null == context || null == fileName || fileName.isEmpty()) {
            return null;
        }
        // The path sits under the app's internal files directory. No file is created, so the
        // result can name a file that does not exist yet.
        String filePath = context.getFilesDir() + File.separator + fileName;
        return filePath;
    }

    public static boolean isFileExists(String filePath) {
        if (null == filePath || filePath.isEmpty()) {
            return false;
        }

        File file = new File(filePath);

        return file.exists();
    }

    public static String readAssetFileData(Context context, String filePath) {
        String retData = null;

        try (InputStream input = context.getAssets().open(filePath)) {
            // available() is taken as the whole asset length, and the buffer is read until full,
            // since one read() may return less. An empty asset gives null rather than "".
            int size = input.available();

            if (size > 0) {
                byte[] buffer = new byte[size];
                new DataInputStream(input).readFully(buffer);
                retData = new String(buffer);
            }
        } catch (IOException e) {
            DGAdSetting.recordException(e);
        }
        return retData;
    }

    /**
     * Returns null for a bad path, a missing file or a read error. Line breaks are dropped, so
     * "a\nb" comes back as "ab".
     */
    public static String readFile(String filePath) {
        if (null == filePath || filePath.isEmpty()) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        FileReader fileReader;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            DGAdSetting.recordException(e);
            return null;
        }
        BufferedReader reader = new BufferedReader(fileReader);
        StringBuilder res = new StringBuilder();
        boolean hasError = false;
        String line;
        // The loop ends when readLine returns null or throws; an IOException sets hasError.
        while (true) {
            try {
                if (null != (line = reader.readLine())) {
                    res.append(line);
                } else {
                    break;
                }
            } catch (IOException e) {
                DGAdSetting.recordException(e);
                hasError = true;
                break;
            }
        }
        try {
            reader.close();
        } catch (IOException e) {
        }

        // A partial read is thrown away, so callers never get truncated content.
        return hasError ? null : res.toString();
    }

    /**
     * The file is truncated and overwritten, and missing parent directories are not created. A
     * null content returns false, while an empty string writes an empty file.
     */
    public static boolean writeFile(String filePath, String content) {
        if (null == filePath || filePath.isEmpty() || null == content) {
            return false;
        }
        File file = new File(filePath);
        FileWriter fileWriter;
        try {
            fileWriter = new FileWriter(file);
        } catch (IOException e) {
            DGAdSetting.recordException(e);
            return false;
        }
        try (BufferedWriter writer = new BufferedWriter(fileWriter)) {
            writer.write(content);
            // close() at the end of this block flushes the buffer, so the data is only on disk
            // once it succeeds; it closes the file when the write fails too.
        } catch (IOException e) {
            DGAdSetting.recordException(e);
            return false;
        }
        return true;
    }
}

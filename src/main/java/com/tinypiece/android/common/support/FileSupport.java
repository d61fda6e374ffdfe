/*
 * Copies one file to a path, making any missing destination folders first and turning a folder or
 * I/O failure into false.
 */
package com.tinypiece.android.common.support;

import com.dralerix.melteno.template.Utils;

import java.io.File;
import java.io.IOException;

public class FileSupport {

    /**
     * Copies through Utils.copyFile, creating the destination's folders first; false on any
     * failure.
     */
    public static boolean copyFileTo(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        // An existing parent folder skips mkdirs; a null parent, as with a bare file name, goes
        // straight to the copy.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return Utils.copyFile(new File(srcPath), dst);
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Helpers for preparing, deleting and writing files on disk. buildFile and subDirectory create the
 * target directory under a parent as a side effect and return null when a name is null or empty.
 * writeBytes reports an I/O failure as false instead of throwing.
 */
package ir.tapsell.plus;

import android.text.TextUtils;

import com.google.android.exoplayer2.util.Util;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FileUtils {
    public static File ensureDirectory(File dir, boolean recursive) {
        // A plain file at the path is removed only when recursive is set. Otherwise it stays, no
        // directory is made, and the returned File is not a directory.
        if (recursive && dir.exists() && !dir.isDirectory()) {
            dir.delete(); // The dir exists, but it is a file. Let's remove the fake file
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    public static File buildFile(String dir, String filename, File path) {
        File file = null;

        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(filename)) {
            file = new File(FileUtils.subDirectory(dir, path), filename);
        }

        return file;
    }
    public static File subDirectory(final String dir, final File path) {
        File subDir = null;
        if (!TextUtils.isEmpty(dir)) {
            subDir = new File(path, dir);
            FileUtils.ensureDirectory(subDir, false);
        }
        return subDir;
    }
    public static boolean deleteRecursively(File dir) {
        if (!dir.exists()) {
            return true;
        }

        File[] subFiles = dir.listFiles();
        boolean success = true;
        if (subFiles != null) {
            // Each child is still attempted after an earlier failure, because the recursive call
            // comes before success in the condition.
            for (int i = 0; i < subFiles.length; i++) {
                File file = subFiles[i];
                // A null entry counts as a failed deletion
                success = file != null && deleteRecursively(file) && success;
            }
        }

        // listFiles returns null for a plain file, so a file argument skips the loop and is
        // deleted directly.
        return dir.delete() && success;
    }

    public static boolean writeBytes(File file, byte[] bytes) {
        FileOutputStream output = null;

        try {
            output = new FileOutputStream(file);
            output.write(bytes);
            output.flush();
        } catch (IOException e) {
            return false;
        } finally {
            Util.closeQuietly(output);
        }

        return true;
    }

}

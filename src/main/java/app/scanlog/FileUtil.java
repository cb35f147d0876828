/*
 * Deletes directory trees and creates directories from path strings.
 */
package app.scanlog;

import java.io.File;

public class FileUtil {

    public static void deleteDir(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // listFiles is null for plain files and missing paths, which ends the recursion. Children
        // go first because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True when the directory already exists or was created along with its missing parents.
        return dir.isDirectory() || dir.mkdirs();
    }
}

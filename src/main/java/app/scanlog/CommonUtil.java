/*
 * Turns possibly null or malformed text into safe defaults, and extracts a zip archive onto disk.
 * unzip opens the archive and walks its entries in order. It checks that each entry's resolved
 * path stays inside the destination, then either creates a directory or passes the shared stream
 * to unzipEntryFile. unzipEntryFile copies the bytes of the current entry only. Failures inside
 * unzip are logged and turned into a false return instead of being thrown.
 */
package app.scanlog;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import common.text.TextBuilder;

public class CommonUtil {
    /**
     * Returns 0 for null, blank or unparsable input, so a real "0" cannot be told apart from a
     * failure. For example, " 42 " gives 42, while "4x" is logged and gives 0.
     */
    public static int parseIntSafe(String str) {
        if (str == null)
            return 0;
        int ret = 0;
        try {
            str = str.trim();
            if (str.equals(""))
                return ret;
            // Non-digit text and values outside the int range throw NumberFormatException, which
            // the catch below absorbs.
            ret = Integer.parseInt(str);
        } catch (Exception e) {
            Log.e("trimNumber", e.toString());
        }
        return ret;
    }

    /**
     * Null gives an empty string; anything else is converted with toString and then trimmed.
     */
    public static String toTrimmedString(Object o) {
        return o != null ? o.toString().trim() : "";
    }

    /**
     * Copies whatever entry the stream is currently positioned on, so the caller must have called
     * getNextEntry first. Exceptions are logged and rethrown, and the output file is closed in the
     * finally block either way.
     */
    public static void unzipEntryFile(File entryFile, ZipInputStream zipIn) throws IOException {
        FileOutputStream fos = null;
        try {
            // Missing parent directories are created first, because FileOutputStream does not
            // create them.
            File parentFile = new File(entryFile.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            fos = new FileOutputStream(entryFile);

            byte[] buffer = new byte[2048];
            int len = 0;
            // ZipInputStream.read returns -1 at the end of the current entry, not the end of the
            // archive, so this loop copies only that one entry.
            while (true) {
                len = zipIn.read(buffer);
                if (len <= 0)
                    break;

                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.e("ZipUtil", TextBuilder.start("unzipEntryFile: ").append(e.toString()).toString());
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Returns true only when every entry was extracted. Any exception, including an entry that
     * resolves outside destDirectory, is logged and gives false, and files already written stay on
     * disk.
     */
    public static boolean unzip(String zipFilePath, String destDirectory) {
        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;

        try {
            fileInputStream = new FileInputStream(zipFilePath);
            zipInputStream = new ZipInputStream(fileInputStream);

            ZipEntry entry = null;

            while ((entry = zipInputStream.getNextEntry()) != null) {
                Log.e("Decompress", "Unzipping " + entry.getName());

                // An entry name may contain "../" segments. The check below compares canonical
                // paths, so "../x" under "/data/out" resolves to "/data/x" and is rejected.
                File entryFile = new File(destDirectory, entry.getName());

                if (!isInsideDirectory(new File(destDirectory, ""), entryFile)) {
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }

                // Directory entries go through FileUtil with a string-built path; file entries are
                // streamed by unzipEntryFile.
                if (entry.isDirectory()) {
                    FileUtil.createDirectory(destDirectory + "/" + entry.getName());
                } else {
                    unzipEntryFile(entryFile, zipInputStream);
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            Log.e("ZipUtil", "unzip", e);
            return false;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the comparison. The trailing
     * separator stops a sibling such as "/data/outer" from matching the base "/data/out" by prefix
     * alone.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Returns "" for null and the trimmed text otherwise; callers test for blank by comparing the
     * result with "".
     */
    public static String trimString(final String str) {
        if (str == null)
            return "";
        try {
            return str.trim();
        } catch (Exception e) {
            Log.e("trimString", e.toString());
            return "";
        }
    }
}

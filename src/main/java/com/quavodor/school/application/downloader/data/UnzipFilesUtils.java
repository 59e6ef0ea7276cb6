/*
 * Unzips one archive entry by entry. Each entry's path is resolved against the canonical
 * destination, and any entry that escapes it is refused before anything is written for it.
 */
package com.quavodor.school.application.downloader.data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a downloaded zip archive into a folder.
 */
public class UnzipFilesUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Extracts every entry of zipPath under destDir, replacing files that exist. An entry whose
     * path would land outside destDir stops the extraction with an IOException.
     */
    public static void extractZipFiles(String zipPath, String destDir) throws IOException {
        // The canonical form resolves links and dot segments, so the prefix check below compares
        // real paths.
        File destination = new File(destDir).getCanonicalFile();
        if (!destination.isDirectory() && !destination.mkdirs()) {
            throw new IOException("Cannot create " + destination);
        }
        // The trailing separator stops a sibling folder with a longer name, such as out2 next to
        // out, from passing the check.
        String destinationPrefix = destination.getPath() + File.separator;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // For example, an entry named ../x under /data/out resolves to /data/x, which
                // lacks the /data/out/ prefix and stops the extraction.
                File target = new File(destination, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(destinationPrefix)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("Cannot create " + target);
                    }
                } else {
                    File parent = target.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Cannot create " + parent);
                    }
                    // copy reads only to the end of the current entry and leaves the zip stream
                    // open for the next one; the same buffer is reused for every entry.
                    copy(zipInputStream, target, buffer);
                }
                zipInputStream.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, File target, byte[] buffer) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}

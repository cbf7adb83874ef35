/*
 * Stand-in of HPatch (com.github.sisong), a native patch library no registry serves. It applies
 * bsdiff patches with jbsdiff (io.sigpipe, Maven Central), the package the stand-in server makes
 * them with. A folder patch is a zip with one bsdiff entry per file of the new folder, made
 * against the file of the same name in the old folder (or against nothing).
 * Results: 0 done, 1 an input can't be read, 2 the patch is not valid, 3 the output can't be
 * written, 24 no space left.
 */
package com.github.sisong;

import android.system.ErrnoException;
import android.system.OsConstants;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HPatch {

    public static final int OK = 0;
    public static final int INPUT_ERROR = 1;
    public static final int PATCH_ERROR = 2;
    public static final int OUTPUT_ERROR = 3;
    public static final int NO_SPACE = 24;

    public static int patch(String oldFile, String diffFile, String outNewFile) {
        return patch(oldFile, diffFile, outNewFile, -1);
    }

    /** cacheMemory is the native library's memory bound; the patch is made in memory here. */
    public static int patch(String oldFile, String diffFile, String outNewFile, long cacheMemory) {
        byte[] old;
        byte[] diff;
        try {
            old = Files.readAllBytes(new File(oldFile).toPath());
            diff = Files.readAllBytes(new File(diffFile).toPath());
        } catch (IOException e) {
            return INPUT_ERROR;
        }
        return apply(old, diff, new File(outNewFile));
    }

    public static int patchDir(String oldDir, String diffFile, String outNewDir) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(diffFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File old = new File(oldDir, entry.getName());
                File out = new File(outNewDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(new File(outNewDir).getCanonicalPath() + File.separator)) {
                    return PATCH_ERROR;
                }
                ByteArrayOutputStream diff = new ByteArrayOutputStream();
                zip.transferTo(diff);
                int code = apply(old.exists() ? Files.readAllBytes(old.toPath()) : new byte[0], diff.toByteArray(), out);
                if (code != OK) {
                    return code;
                }
            }
            return OK;
        } catch (IOException e) {
            return INPUT_ERROR;
        }
    }

    private static int apply(byte[] old, byte[] diff, File outFile) {
        ByteArrayOutputStream patched = new ByteArrayOutputStream();
        try {
            Patch.patch(old, diff, patched);
        } catch (Exception e) {
            return PATCH_ERROR;
        }
        try (OutputStream out = new FileOutputStream(outFile)) {
            patched.writeTo(out);
            return OK;
        } catch (IOException e) {
            return writeError(e);
        }
    }

    private static int writeError(IOException e) {
        boolean noSpace = e.getCause() instanceof ErrnoException && ((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC
                || String.valueOf(e.getMessage()).contains("No space left");
        return noSpace ? NO_SPACE : OUTPUT_ERROR;
    }
}

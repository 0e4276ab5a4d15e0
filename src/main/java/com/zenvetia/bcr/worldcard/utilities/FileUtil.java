package com.zenvetia.bcr.worldcard.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: existence, copy, delete, rename, read, zip archives and free space.
 */
public class FileUtil {
    /** Larger images are scaled down by copyFileForResize. */
    private static final int MAX_IMAGE_PIXELS = 2000000;
    private static final int MAX_IMAGE_LONG_SIDE = 1600;
    private static final int MAX_IMAGE_SHORT_SIDE = 1200;

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * True for an existing plain file that can be read; false for a folder.
     */
    public static boolean isReadableFile(String path) {
        return path != null && isReadableFile(new File(path));
    }

    public static boolean isReadableFile(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    /**
     * Copies the bytes of one file to another, replacing it and creating its folder when
     * missing. False when the source is not a readable file or the copy fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        if (!isReadableFile(srcPath) || destPath == null) {
            return false;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies an image, scaling it down to fit 1600x1200 (either way round) when it holds more
     * than 2,000,000 pixels. False when the source is not an image or cannot be written.
     */
    public static boolean copyFileForResize(String srcPath, String destPath) {
        BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(srcPath);
        int width = sizeOptions.outWidth;
        int height = sizeOptions.outHeight;
        if (width <= 0 || height <= 0) {
            return false;
        }
        if ((long) width * height <= MAX_IMAGE_PIXELS) {
            return copyFile(srcPath, destPath);
        }

        int reqWidth = width >= height ? MAX_IMAGE_LONG_SIDE : MAX_IMAGE_SHORT_SIDE;
        int reqHeight = width >= height ? MAX_IMAGE_SHORT_SIDE : MAX_IMAGE_LONG_SIDE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = BitmapUtil.computeSampleSize(width, height, reqWidth, reqHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
            bitmap.recycle();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left at the path.
     */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean renameFile(String srcPath, String destPath) {
        return srcPath != null && destPath != null && new File(srcPath).renameTo(new File(destPath));
    }

    /**
     * The whole file, or null when it is not a readable file.
     */
    public static byte[] readBytesFromFile(String path) {
        if (!isReadableFile(path)) {
            return null;
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int count;
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes zipDir/zipFileName holding the given files and folders. A file is stored under its
     * own name, a folder under its name with everything below it ("images/a.jpg"), so that
     * unzipFile gives the folders back. The filter, when not null, picks the files taken from
     * folders. Paths that do not exist are skipped; an archive with no entry fails.
     */
    public static boolean zipFiles(ArrayList<String> paths, String zipDir, String zipFileName, FileFilter filter) {
        if (paths == null || zipDir == null || zipFileName == null) {
            return false;
        }
        File zipFile = new File(zipDir, zipFileName);
        if (zipFile.getParentFile() != null && !zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            int entries = 0;
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    entries += addToZip(out, file, file.getName(), filter, true);
                }
            }
            out.close();
            out = null;
            if (entries == 0) {
                zipFile.delete();
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            close(out);
            zipFile.delete();
            return false;
        }
    }

    /** Adds the file, or the folder with everything below it; returns the entries added. */
    private static int addToZip(ZipOutputStream out, File file, String entryName, FileFilter filter, boolean isTop) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(entryName + "/"));
                out.closeEntry();
                return 1;
            }
            int entries = 0;
            for (File child : children) {
                entries += addToZip(out, child, entryName + "/" + child.getName(), filter, false);
            }
            return entries;
        }
        if (!isTop && filter != null && !filter.accept(file)) {
            return 0;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            copyStream(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
        return 1;
    }

    /**
     * Extracts every entry under outDir, keeping the folders of the archive and replacing files
     * already there. Entries that would land outside outDir are skipped.
     */
    public static boolean unzipFile(String zipPath, String outDir) {
        if (!isReadableFile(zipPath) || outDir == null) {
            return false;
        }
        ZipInputStream in = null;
        try {
            File root = new File(outDir).getCanonicalFile();
            root.mkdirs();
            in = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    copyStream(in, out);
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Bytes free to this app on the storage that holds the path, 0 when the path does not exist.
     */
    public static long getAvailableStorageSpace(String path) {
        return path == null ? 0 : new File(path).getUsableSpace();
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

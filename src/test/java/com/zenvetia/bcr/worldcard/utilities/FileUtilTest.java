/*
 * Tests FileUtil's zip backup and restore inside a JUnit temporary folder. Three data folders, one
 * of them empty, are zipped and unzipped, and the files and the empty folder must come back under
 * the same relative names. A second test checks that zipping only a missing file fails, and that
 * unzip skips an entry whose path climbs above the target folder while still extracting the rest.
 */
package com.zenvetia.bcr.worldcard.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    /**
     * The TemporaryFolder rule deletes this folder after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private static void write(File file, String text) throws IOException {
        // Creates parent folders so nested paths such as images/card_1.jpg can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** A backup zips the data folders; the restore finds them again under its temp folder. */
    @Test
    public void backupZipOfFoldersUnzipsToTheSameFolders() throws IOException {
        File data = mFolder.newFolder("data");
        write(new File(data, "images/worldcard.sqlite"), "db");
        write(new File(data, "images/card_1.jpg"), "front");
        write(new File(data, "thumbnails/card_1.jpg"), "thumb");
        new File(data, "bitmap").mkdirs();
        ArrayList<String> folders = new ArrayList<>(Arrays.asList(
                data + "/images/", data + "/bitmap/", data + "/thumbnails/"));
        String backupDir = mFolder.newFolder("backup").getPath();

        assertTrue(FileUtil.zipFiles(folders, backupDir, "WorldCard.zip", null));
        String temp = mFolder.getRoot() + "/temp/";
        assertTrue(FileUtil.unzipFile(backupDir + "/WorldCard.zip", temp));

        assertArrayEquals("db".getBytes("UTF-8"), FileUtil.readBytesFromFile(temp + "images/worldcard.sqlite"));
        assertArrayEquals("front".getBytes("UTF-8"), FileUtil.readBytesFromFile(temp + "images/card_1.jpg"));
        assertTrue(FileUtil.isReadableFile(temp + "thumbnails/card_1.jpg"));
        // The empty bitmap folder comes back as a directory, so empty folders are kept in the zip.
        assertTrue(new File(temp + "bitmap").isDirectory());

        // deleteFile removes the whole temp tree, not just a single file.
        assertTrue(FileUtil.deleteFile(temp));
        assertFalse(FileUtil.isFileExists(temp));
    }

    @Test
    public void nothingToZipFailsAndEntriesLeavingTheFolderAreNotExtracted() throws IOException {
        String dir = mFolder.getRoot().getPath();
        // The only input path does not exist, so zipFiles returns false.
        assertFalse(FileUtil.zipFiles(new ArrayList<>(Arrays.asList(dir + "/missing.vcf")), dir, "Vcf.zip", null));

        File zip = new File(dir, "evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // This entry name would resolve to dir itself, one level above the out folder.
        out.putNextEntry(new ZipEntry("../outside.txt"));
        out.write(1);
        out.putNextEntry(new ZipEntry("inside.txt"));
        out.write(2);
        out.close();
        // unzipFile still returns true: the climbing entry is skipped and the one-byte inside.txt
        // is written.
        assertTrue(FileUtil.unzipFile(zip.getPath(), dir + "/out"));
        assertFalse(new File(dir, "outside.txt").exists());
        assertEquals(1, new File(dir, "out/inside.txt").length());
    }
}

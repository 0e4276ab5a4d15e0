package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.models.database.DBHelper;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The app's folders. The private ones are in the app's own data folder: PRIVATE_ROOT_PATH holds
 * the licence and recognition files, PRIVATE_DB_PATH the database. The card data folder is a
 * folder named after the app under the card data path of the preferences (the external storage
 * root unless the user moved it); it holds the card images (images), the enhanced bitmaps
 * (bitmap), the thumbnails (thumbnails) and the temporary files (temp). Every path ends with a
 * separator. initDir must run before the paths are read.
 */
public class FileManager
{
    public static String PRIVATE_ROOT_PATH = "";
    public static String PRIVATE_DB_PATH = "";
    public static String DATA_PATH = "";
    public static String IMAGES_PATH = "";
    public static String BITMAPS_PATH = "";
    public static String THUMBNAILS_PATH = "";
    public static String TEMP_PATH = "";
    public static String DCIM_PATH = "";

    private static final String NOMEDIA = ".nomedia";

    /**
     * Sets the paths from the app's data folder and the card data path preference.
     */
    public static void initDir(Context aContext)
    {
        PRIVATE_ROOT_PATH = withSeparator(aContext.getApplicationInfo().dataDir);
        PRIVATE_DB_PATH = withSeparator(aContext.getDatabasePath(DBHelper.DATABASE_NAME).getParent());
        DATA_PATH = targetDir(aContext, AppPreferenceManager.getCardDataPathValue(aContext));
        IMAGES_PATH = DATA_PATH + "images" + File.separator;
        BITMAPS_PATH = DATA_PATH + "bitmap" + File.separator;
        THUMBNAILS_PATH = DATA_PATH + "thumbnails" + File.separator;
        TEMP_PATH = DATA_PATH + "temp" + File.separator;
        DCIM_PATH = withSeparator(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
    }

    /**
     * Sets the paths and creates the folders, each card data folder with a .nomedia file so the
     * gallery does not list card images.
     */
    public static void createDirs(Context aContext)
    {
        initDir(aContext);
        createDir(PRIVATE_ROOT_PATH);
        createDir(PRIVATE_DB_PATH);
        createDirs(aContext, DATA_PATH);
    }

    /**
     * Creates the card data folders under the data folder aDataPath (a path that targetDir gave).
     */
    public static void createDirs(Context aContext, String aDataPath)
    {
        String dataPath = withSeparator(aDataPath);
        createDir(dataPath);
        for (String folder : new String[] { "images", "bitmap", "thumbnails", "temp" })
        {
            String path = dataPath + folder + File.separator;
            if (createDir(path))
            {
                createNomediaFile(path);
            }
        }
    }

    /**
     * True when the folder exists afterwards.
     */
    public static boolean createDir(String aPath)
    {
        File dir = new File(aPath);
        if (!dir.isDirectory())
        {
            dir.mkdirs();
        }
        return dir.isDirectory();
    }

    public static void createNomediaFile(String aPath)
    {
        File file = new File(withSeparator(aPath) + NOMEDIA);
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The app's data folder under the folder aRootPath.
     */
    public static String targetDir(Context aContext, String aRootPath)
    {
        return withSeparator(aRootPath) + aContext.getString(R.string.app_name) + File.separator;
    }

    /**
     * Asks the media scanner to index the files.
     */
    public static void callMediaScanner(Context aContext, String[] aPaths)
    {
        MediaScannerConnection.scanFile(aContext, aPaths, null, null);
    }

    /**
     * With aIsBackup, copies the database aside before it is changed; otherwise puts the copy
     * back in place of the database. The caller closes the database first.
     */
    public static boolean backupDatabase(Context aContext, boolean aIsBackup)
    {
        File database = aContext.getDatabasePath(DBHelper.DATABASE_NAME);
        File backup = aContext.getDatabasePath(DBHelper.DATABASE_NAME_TMP);
        return aIsBackup ? FileUtil.copyFile(database.getPath(), backup.getPath()) : FileUtil.copyFile(backup.getPath(), database.getPath());
    }

    public static boolean hasBackupDatabase(Context aContext)
    {
        return aContext.getDatabasePath(DBHelper.DATABASE_NAME_TMP).exists();
    }

    public static void deleteBackupDatabase(Context aContext)
    {
        File backup = aContext.getDatabasePath(DBHelper.DATABASE_NAME_TMP);
        if (backup.exists())
        {
            backup.delete();
        }
    }

    /**
     * A size for people: bytes up to 1023, then KB, MB and GB with one decimal, e.g. 1536 gives
     * "1.5 KB".
     */
    public static String getFileSizeString(long aSize)
    {
        if (aSize < 1024)
        {
            return aSize + " B";
        }
        String[] units = { "KB", "MB", "GB" };
        double size = aSize / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1)
        {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    private static String withSeparator(String aPath)
    {
        return aPath.endsWith(File.separator) ? aPath : aPath + File.separator;
    }
}

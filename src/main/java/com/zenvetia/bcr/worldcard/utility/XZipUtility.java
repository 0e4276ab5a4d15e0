/*
 * Packs and unpacks the app's folder trees as zip archives on the device file system. GetFileList
 * and UpZip only read an archive: the first lists its entry names as relative File objects, the
 * second opens one entry as a stream. ZipFolder writes the images, bitmap and thumbnails trees
 * into one archive through the recursive ZipFiles overloads, naming each entry by its path below
 * the tree's parent. UnZipFolder reverses this: it moves entries under images/ to the output root,
 * recreates the bitmap and thumbnails folders, and writes nothing that resolves outside the output
 * folder.
 */
package com.zenvetia.bcr.worldcard.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class XZipUtility {

	/* ===============================================================================================================================*/
	@Override
	public void finalize() throws Throwable {}
	/* ===============================================================================================================================*/

	/* ===============================================================================================================================*/
	public static List<File> GetFileList(String aZipFileString, boolean aIsContainFolder, boolean aIsContainFile) throws Exception
	/* ===============================================================================================================================*/

	{
		// Each File is built from the bare entry name, so it is relative and never checked against
		// the disk; an empty archive gives an empty list.
		List<File> fileList = new ArrayList<>();
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(aZipFileString)); 
		ZipEntry zipEntry = null;  
		String szName = "";  

		// The stream is read entry by entry without reading entry data; getNextEntry skips over
		// the unread bytes.
		while ((zipEntry = inZip.getNextEntry()) != null) {  
			szName = zipEntry.getName();  

			if (zipEntry.isDirectory()) 
			{  
				//strip the trailing separator from the folder name  
				szName = szName.substring(0, szName.length() - 1);  
				// The two flags only filter the result, so passing false for both still walks the
				// whole archive and returns an empty list.
				File folder = new File(szName);  
				if(aIsContainFolder)
					fileList.add(folder);
			} 
			else 
			{  
				File file = new File(szName);  
				if(aIsContainFile)
					fileList.add(file);

			}  
		}

		inZip.close();
		
		return fileList;
	}

	/* ===============================================================================================================================*/
	public static InputStream UpZip(String aZipFileString, String aFileString) throws Exception 
	/* ===============================================================================================================================*/
	{ 
		// Closing the returned stream also closes zipFile, which the stream reads from. getEntry
		// returns null for a name that is not in the archive.
		final ZipFile zipFile = new ZipFile(aZipFileString);  
		// The entry name must match exactly, including any folder prefix such as images/.
		ZipEntry zipEntry = zipFile.getEntry(aFileString);  
		InputStream ptrStream;
		try {
			ptrStream = zipFile.getInputStream(zipEntry);
		} catch (Exception e) {
			// The archive is closed before rethrowing, because no wrapper stream exists yet to
			// close it later.
			zipFile.close();
			throw e;
		}
		return new FilterInputStream(ptrStream) {
			@Override
			public void close() throws IOException {
				try {
					// The entry stream is closed first, inside try, so the archive is still closed
					// when that close throws.
					super.close();
				} finally {
					zipFile.close();
				}
			}
		};
	}

	/* ===============================================================================================================================*/
	// entries must not resolve to a location outside the output folder
	private static boolean IsInsideFolder(File aFile, String aFolderString) throws Exception
	/* ===============================================================================================================================*/
	{
		// The separator is appended so a sibling such as /data/out2 does not pass as a prefix
		// match of /data/out. For example, an entry images/../../x resolves to /data/x, which does
		// not start with /data/out/ and is skipped. The output folder itself also fails the check,
		// because its canonical path has no trailing separator.
		String szFolder = new File(aFolderString).getCanonicalPath() + File.separator;
		return aFile.getCanonicalPath().startsWith(szFolder);
	}

	/* ===============================================================================================================================*/
	public static void UnZipFolder(String aZipFileString, String aOutPathString) throws Exception 
	/* ===============================================================================================================================*/

	{  
		ZipInputStream ptrInZip = new ZipInputStream(new FileInputStream(aZipFileString));  
		ZipEntry ptrZipEntry = null;  
		String ptrSzName = "";  
		if(ptrInZip != null)
		{
			while ((ptrZipEntry = ptrInZip.getNextEntry()) != null) 
			{  
				ptrSzName = ptrZipEntry.getName();  
				// Directory entries end with a separator, so one trailing character is stripped:
				// images/sub/ becomes images/sub, created as out/images/sub with mkdirs.
				if (ptrZipEntry.isDirectory()) 
				{  
					//strip the trailing separator from the folder name  
					ptrSzName = ptrSzName.substring(0, ptrSzName.length() - 1);  
					File ptrFolder = new File(aOutPathString + File.separator + ptrSzName);  
					if(ptrFolder != null)
					{
						if (IsInsideFolder(ptrFolder, aOutPathString))
						{
							ptrFolder.mkdirs();  
						}
					}
				} 
				else 
				{
					// The test looks for the text anywhere in the entry name, so any name
					// containing bitmap, not only a folder prefix, causes the bitmap folder to be
					// created.
					if(ptrSzName.contains("bitmap"))
					{
						File ptrFile = new File(aOutPathString + File.separator + "bitmap");
						if(ptrFile != null)
						{
							if (!ptrFile.exists()) 
							{  
								ptrFile.mkdir();  
							}
						}
					}
					if(ptrSzName.contains("thumbnails"))
					{
						File ptrFile = new File(aOutPathString + File.separator + "thumbnails");
						if(ptrFile != null)
						{
							if (!ptrFile.exists()) 
							{  
								ptrFile.mkdir();  
							}
						}
					}
					File ptrFile = new File(aOutPathString);  
					if(ptrFile != null)
					{
						if (!ptrFile.exists()) 
						{  
							ptrFile.mkdir();  
						}
					}
					// entries under images/ are extracted directly into the output folder
					String szNewName = ptrSzName.replaceAll("images/", "");
					File ptrFile1 = new File(aOutPathString + File.separator + szNewName);
					if(ptrFile1 != null)
					{
						// createNewFile returns false when the file already exists, so existing
						// files are kept rather than overwritten, and that entry's data is skipped
						// by the next getNextEntry.
						if (IsInsideFolder(ptrFile1, aOutPathString) && ptrFile1.createNewFile()) 
						{  
							FileOutputStream ptrOut = new FileOutputStream(ptrFile1);  
							if(ptrOut != null)
							{
								byte[] buffer = new byte[1024];  
								int len;  
								// read returns only the bytes of the current entry and gives -1 at
								// the end of that entry, not at the end of the archive.
								while ((len = ptrInZip.read(buffer)) != -1)
								{  
									ptrOut.write(buffer, 0, len);  
									ptrOut.flush();  
								}  
								ptrOut.close();  
							}
						}  
					}
				}  
			}  
			ptrInZip.closeEntry();  
			ptrInZip.close();  
		}
		
	}

	/* ===============================================================================================================================*/
	public static void ZipFolder(String aImagesDir, String aBitmapDir, String aThumbnailsDir, String aZipFileString, boolean aIsOnlyDB) throws Exception 
	/* ===============================================================================================================================*/

	{
		// Each tree's entries are named relative to its parent folder. For example, aImagesDir
		// /sd/app/images gives the prefix /sd/app/ and entries such as images/db.sqlite, which
		// matches the images/ stripping in UnZipFolder.
		ZipOutputStream ptrOutZip = new ZipOutputStream(new FileOutputStream(aZipFileString));  
		File ptrFile = new File(aImagesDir);
		if(ptrFile != null)
		{
			ZipFiles(ptrFile.getParent() + File.separator, ptrFile.getName(), ptrOutZip, aIsOnlyDB);  
		}
		// In database-only mode the bitmap and thumbnails trees are left out, and only .sqlite
		// files from the images tree get data.
		if(aIsOnlyDB == false)
		{
			File ptrFile1 = new File(aBitmapDir);
			if(ptrFile1 != null)
			{
				ZipFiles(ptrFile1.getParent() + File.separator, ptrFile1.getName(), ptrOutZip);
			}
			File ptrFile2 = new File(aThumbnailsDir);
			if(ptrFile2 != null)
			{
				ZipFiles(ptrFile2.getParent() + File.separator, ptrFile2.getName(), ptrOutZip);
			}
		}
		// finish writes the archive's central directory, which must follow every entry before the
		// stream is closed.
		ptrOutZip.finish();  
		ptrOutZip.close();  
	}

	/* ===============================================================================================================================*/
	private static void ZipFiles(String aFolderString, String aFileString, ZipOutputStream aZipOutputSteam, boolean aIsOnlyDB) throws Exception 
	/* ===============================================================================================================================*/

	{  
		if(aZipOutputSteam != null)
		{
			// aFolderString stays fixed through the recursion while aFileString grows by one path
			// segment per level, so the entry name is always the path below the tree's parent.
			File ptrFile = new File(aFolderString + aFileString);  
			if(ptrFile != null)
			{
				if (ptrFile.isFile()) 
				{  
					boolean isZip = false;
					if(aIsOnlyDB == true)
					{
						// The suffix test ignores case, so DB.SQLITE matches as well.
						if(aFileString.toLowerCase().endsWith(".sqlite"))
						{
							isZip = true;
						}
					}
					else
					{
						isZip = true;
					}
					if(isZip == true)
					{
						ZipEntry ptrZipEntry =  new ZipEntry(aFileString);  
						if(ptrZipEntry != null)
						{
							aZipOutputSteam.putNextEntry(ptrZipEntry);  
							FileInputStream ptrInputStream = new FileInputStream(ptrFile);  
							if(ptrInputStream != null)
							{
								int len;  
								byte[] buffer = new byte[4096];  
								while((len = ptrInputStream.read(buffer)) != -1)
								{  
									aZipOutputSteam.write(buffer, 0, len);  
								}
								ptrInputStream.close();
							}
						}  
					}
					// closeEntry runs for every file, including a file whose entry was not written
					// because the filter rejected it.
					aZipOutputSteam.closeEntry();  
				} 
				else 
				{  
					String ptrLileList[] = ptrFile.list();  
					if (ptrLileList.length <= 0)
					{  
						// A folder with no children gets its own entry ending in a separator, so
						// the empty folder still exists after extraction.
						ZipEntry ptrZipEntry = new ZipEntry(aFileString + File.separator);  
						aZipOutputSteam.putNextEntry(ptrZipEntry);  
						aZipOutputSteam.closeEntry();  
					}  

					for (int i = 0; i < ptrLileList.length; i++) 
					{  
						// Each child is added by a recursive call that passes the same filter
						// flag, so the .sqlite rule applies at every depth.
						ZipFiles(aFolderString, aFileString + File.separator + ptrLileList[i], aZipOutputSteam, aIsOnlyDB);  
					}  
				}  
			}
		}
	}  

	/* ===============================================================================================================================*/
	private static void ZipFiles(String aFolderString, String aFileString, ZipOutputStream aZipOutputSteam) throws Exception 
	/* ===============================================================================================================================*/

	{  
		if(aZipOutputSteam != null)
		{
			File ptrFile = new File(aFolderString + aFileString);  
			if(ptrFile != null)
			{
				if (ptrFile.isFile()) 
				{  
					// Does the same as the filtered overload, but adds every file. ZipFolder uses
					// it for the bitmap and thumbnails trees.
					ZipEntry ptrZipEntry =  new ZipEntry(aFileString);  
					if(ptrZipEntry != null)
					{
						aZipOutputSteam.putNextEntry(ptrZipEntry);  
						FileInputStream ptrInputStream = new FileInputStream(ptrFile);  
						if(ptrInputStream != null)
						{
							int len;  
							byte[] buffer = new byte[4096];  
							while((len = ptrInputStream.read(buffer)) != -1)
							{  
								aZipOutputSteam.write(buffer, 0, len);  
							}
							ptrInputStream.close();
						}
					}
					aZipOutputSteam.closeEntry();  
				} 
				else 
				{  
					String ptrLileList[] = ptrFile.list();  
					if (ptrLileList.length <= 0)
					{  
						ZipEntry ptrZipEntry = new ZipEntry(aFileString + File.separator);  
						aZipOutputSteam.putNextEntry(ptrZipEntry);  
						aZipOutputSteam.closeEntry();  
					}  

					for (int i = 0; i < ptrLileList.length; i++) 
					{  
						ZipFiles(aFolderString, aFileString + File.separator + ptrLileList[i], aZipOutputSteam);  
					}  
				}
			}
		}
	}  

}

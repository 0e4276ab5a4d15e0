/*
 * Manages the dictionary and recognition data files kept in the app's private data directory.
 * copyDatabasebyLang writes them out of raw resources, checkIsDatabaseExist reports whether all of
 * them are present, and deleteDatabase removes them so that a later copy writes fresh content.
 * Which files are involved depends on Define.getAppVersion: values 1, 2 and 3 add the Korean,
 * Japanese and Chinese sets, value 0 adds two Western European dictionaries, and a base set plus
 * surname.dat is handled for every version. deletePaymentFile separately removes lite.dat,
 * lite2.dat and code.dat, and getRomAvailableSpace reports free space on the data partition.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Do utility of update.
 * 
 */
public class UpdateUtility
{
	/*
	 * Get ROM Available space
	 */
	public static long getRomAvailableSpace() {
		   // Free space is available blocks times block size, e.g. 250000 blocks of 4096 bytes
		   // give 1024000000 bytes.
		   File dataDir = Environment.getDataDirectory();//返回 File 类型的目录
	
		   StatFs statFs = new StatFs(dataDir.getPath());  //StatFs 返回 linux 的文件系统的空间信息
		   long blockSize = statFs.getBlockSize();
		   long availBlocks = statFs.getAvailableBlocks();
		   // Both operands are long, so the product is computed in long arithmetic and does not
		   // wrap at the int limit on large partitions.
		   return availBlocks * blockSize;
		  }

	/**
	 * IsExist
	 * @param aFilename
	 * @return
	 */
	private static boolean IsExist(String aFilename)
	{
		File f = new File(aFilename);
		return f.exists();
	}
	
	/**
	 * Check the database is exist or not.
	 * @param aContext
	 * @return
	 */
	public static boolean checkIsDatabaseExist(Context aContext)
	{
		// The flag starts true and is only ever cleared, so every file is still checked after the
		// first missing one, and the result is true only when all listed files exist.
		boolean result_file_exist = true;

		// Get the device path full file name.
		String dataPath = aContext.getApplicationInfo().dataDir + File.separator;
        
        //------------Base---------->
        String filename = dataPath + "dict_eng.dat";
        // These three base files are required whatever the app version is.
        if (!IsExist(filename))
        	result_file_exist = false;
        filename = dataPath + "engdict.dat";
        if (!IsExist(filename))
        	result_file_exist = false;
        filename = dataPath + "ppkkc.dat";
        if (!IsExist(filename))
        	result_file_exist = false;
        //<-----------Base-----------
        
        //------------CHINESE------------>
        int version_of_app = Define.getAppVersion(aContext);
        // Values 1, 2 and 3 share exactly the same file lists in every block below, so the blocks
        // could be read as one set; any other value skips them.
        if (version_of_app == 1 
        		|| version_of_app == 2 
        		|| version_of_app == 3)
        {
        	filename = dataPath + "cocr_dts";
            if (!IsExist(filename))
            	result_file_exist = false;
        }
        //<-----------CHINESE------------
        
        //------------CHINA------------>
        if (version_of_app == 1 
        		|| version_of_app == 2 
        		|| version_of_app == 3)
        {
        	filename = dataPath + "bphrase1.gbk";
            if (!IsExist(filename))
            	result_file_exist = false;
            
        	filename = dataPath + "cocr_sim";
            if (!IsExist(filename))
            	result_file_exist = false;
            
        	filename = dataPath + "phgb.dat";
            if (!IsExist(filename))
            	result_file_exist = false;
            
        	filename = dataPath + "bphrase1.big";
            if (!IsExist(filename))
            	result_file_exist = false;
            
        	filename = dataPath + "phb5.dat";
            if (!IsExist(filename))
            	result_file_exist = false;
        	// phceng.dat is checked again in the Korean block; a second check of the same file
        	// cannot change the result.
        	filename = dataPath + "phceng.dat";
            if (!IsExist(filename))
            	result_file_exist = false;
        }
        //<-----------CHINA------------
        
        //------------CHINA/TW------------>
        if (version_of_app == 1 
        		|| version_of_app == 2 
        		|| version_of_app == 3)
        {
        	filename = dataPath + "cocr_trad";
            if (!IsExist(filename))
            	result_file_exist = false;
        }
        //<-----------CHINA---------------
        
        //------------US/EUROPE------------>
        if (version_of_app == 0)
        {
        	// Only version 0 requires these two dictionaries; versions 1 to 3 never look at them.
        	filename = dataPath + "dict_weu.dat";
            if (!IsExist(filename))
            	result_file_exist = false;
        	filename = dataPath + "eupdict.dat";
            if (!IsExist(filename))
            	result_file_exist = false;
        }
        //<-----------US/EUROPE------------
        
        //------------KOREA------------>
        if (version_of_app == 1 
        		|| version_of_app == 2 
        		|| version_of_app == 3)
        {
        	filename = dataPath + "bphrase1.ksc";
            if (!IsExist(filename))
            	result_file_exist = false;
        	filename = dataPath + "kocr";
            if (!IsExist(filename))
            	result_file_exist = false;
        	filename = dataPath + "phceng.dat";
            if (!IsExist(filename))
            	result_file_exist = false;
        	filename = dataPath + "phks.dat";
            if (!IsExist(filename))
            	result_file_exist = false;
        }
        //<-----------KOREA------------
        
        //------------JP------------>
        if (version_of_app == 1 
        		|| version_of_app == 2 
        		|| version_of_app == 3)
        {
        	filename = dataPath + "bphrase1.jap";
            if (!IsExist(filename))
            	result_file_exist = false;
        	filename = dataPath + "jocr";
            if (!IsExist(filename))
            	result_file_exist = false;
        	filename = dataPath + "jocra";
            if (!IsExist(filename))
            	result_file_exist = false;
        	filename = dataPath + "phjeng.dat";
            if (!IsExist(filename))
            	result_file_exist = false;
        	filename = dataPath + "phjp.dat";
            if (!IsExist(filename))
            	result_file_exist = false;
        }
        //<-----------JP------------
                
        filename = dataPath + "surname.dat";
        // surname.dat is required for every version, including values outside 0 to 3.
        if (!IsExist(filename))
        	result_file_exist = false;
         
		return result_file_exist;
	}
	
	/**
	 *  Delete payment file.
	 */
	public static void deletePaymentFile(Context aContext)
	{
		// Delete all of payment file here.
		String filename = aContext.getApplicationInfo().dataDir + "/" + "lite.dat";
		// The boolean from IsDelete is ignored here, so a failed delete of any of the three files
		// is not reported to the caller.
		IsDelete(filename);
		filename = aContext.getApplicationInfo().dataDir + "/" + "lite2.dat";
		IsDelete(filename);
		filename = aContext.getApplicationInfo().dataDir + "/" + "code.dat";
		IsDelete(filename);
	}
	
	/**
	 * Delete the database for update the datebase.
	 * @param aContext
	 */
	public static void deleteDatabase(Context aContext)
	{ 
        // Delete all of databases here.
        String filename = aContext.getApplicationInfo().dataDir + "/" + "dict_eng.dat"; 
		// Deletes the same base files that checkIsDatabaseExist requires, so after this call that
		// check returns false.
		IsDelete(filename);
		filename = aContext.getApplicationInfo().dataDir + "/" + "engdict.dat"; 
		IsDelete(filename);
		filename = aContext.getApplicationInfo().dataDir + "/" + "ppkkc.dat";
		IsDelete(filename);
	
        //------------CHINESE------------>
		int version_of_app = Define.getAppVersion(aContext);
		
		if (version_of_app == 1 
				|| version_of_app == 2 
				|| version_of_app == 3)
		{
			filename = aContext.getApplicationInfo().dataDir + "/" + "cocr_dts";
			IsDelete(filename);
		}
		//<-----------CHINESE------------

		//------------CHINA------------>
		if (version_of_app == 1 
				|| version_of_app == 2 
				|| version_of_app == 3)
		{
			filename = aContext.getApplicationInfo().dataDir + "/" + "bphrase1.gbk";
    		IsDelete(filename);
	        filename = aContext.getApplicationInfo().dataDir + "/" + "cocr_sim";
    		IsDelete(filename);
	        filename = aContext.getApplicationInfo().dataDir + "/" + "phgb.dat";
	        IsDelete(filename);
	        filename = aContext.getApplicationInfo().dataDir + "/" + "bphrase1.big";
	        IsDelete(filename);
	        filename = aContext.getApplicationInfo().dataDir + "/" + "phb5.dat";
	        IsDelete(filename);
	        // phceng.dat is deleted here and again in the Korean block; the second call finds no
	        // file and IsDelete returns true.
	        filename = aContext.getApplicationInfo().dataDir + "/" + "phceng.dat";
	        IsDelete(filename);
		}
		//<-----------CHINA------------
		
		//------------CHINA/TW------------>
		if (version_of_app == 1 || 
				version_of_app == 2 || 
				version_of_app == 3)
		{
			filename = aContext.getApplicationInfo().dataDir + "/" + "cocr_trad";
			IsDelete(filename);
		}
		//<-----------CHINA---------------
		
        //------------US/EUROPE------------>
        if (version_of_app == 0)
        {
            filename = aContext.getApplicationInfo().dataDir + "/" + "dict_weu.dat";
    		IsDelete(filename);
    		filename = aContext.getApplicationInfo().dataDir + "/" + "eupdict.dat";
    		IsDelete(filename);
        }
		//<-----------US/EUROPE------------
        //------------KOREA------------>
        if (version_of_app == 1 || 
        		version_of_app == 2 || 
        		version_of_app == 3)
        {
            filename = aContext.getApplicationInfo().dataDir + "/" + "bphrase1.ksc";
    		IsDelete(filename);
    		filename = aContext.getApplicationInfo().dataDir + "/" + "kocr";
    		IsDelete(filename);
    		filename = aContext.getApplicationInfo().dataDir + "/" + "phceng.dat";
    		IsDelete(filename);
    		filename = aContext.getApplicationInfo().dataDir + "/" + "phks.dat";
    		IsDelete(filename);
        }
		//<-----------KOREA------------
    	
		//------------JP------------>
        if (version_of_app == 1 || 
        		version_of_app == 2 ||
        		version_of_app == 3 )
        {
            filename = aContext.getApplicationInfo().dataDir + "/" + "bphrase1.jap";
    		IsDelete(filename);
    		filename = aContext.getApplicationInfo().dataDir + "/" + "jocr";
    		IsDelete(filename);
    		filename = aContext.getApplicationInfo().dataDir + "/" + "jocra";
    		IsDelete(filename);
    		filename = aContext.getApplicationInfo().dataDir + "/" + "phjeng.dat";
    		IsDelete(filename);
    		filename = aContext.getApplicationInfo().dataDir + "/" + "phjp.dat";
    		IsDelete(filename);
        }
		//<-----------JP------------
		
	    filename = aContext.getApplicationInfo().dataDir + "/" + "surname.dat";
		IsDelete(filename);
	}
	
	/**
	 * Delete file.
	 * @param aFileName - Filename: full path
	 * @return
	 */
	public static boolean IsDelete(String aFileName)
	{
		// Returns true when the file is absent, so the result means the file is gone afterwards,
		// not that something was removed; false comes only from a failed File.delete.
		File f = new File(aFileName);
		if (f.exists())
		{
			return f.delete();
		}
		
		return true;
	}
	
	/**
	 * copyFile
	 */
	private static void copyFile(Context aContext, BufferedOutputStream aOut, int aRawResId)
	{
		// Appends the resource's bytes to aOut and neither flushes nor closes it, so the caller
		// owns the stream and can join several resources into one file.
		try
		{
			// Open an input stream to the raw resource.
			InputStream in = aContext.getResources().openRawResource(aRawResId);
			BufferedInputStream inBuffer = new BufferedInputStream(in, 2048);
			
			byte buf[] = new byte[2048];
			int len;
			// read returns -1 at the end of the resource; the last chunk is usually shorter than
			// 2048 bytes, which is why only len bytes are written.
			while((len = inBuffer.read(buf)) != - 1)
			{
				aOut.write(buf, 0, len);
			}
			
			// Close the input.
			inBuffer.close();
		}
		catch(Exception e)
		{
			// The error is printed and rethrown unchecked, so the caller can remove a partial copy.
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * copyRawToDevice
	 * @param aContext
	 * @param aRawResId1
	 * @param aRawResId2
	 * @param aRawResId3
	 * @param aRawName
	 */
	private static void copyRawToDevice(Context aContext, int aRawResId1, int aRawResId2, int aRawResId3, String aRawName)
	{
		// Builds the target path from the app's data directory and the given file name, which is
		// why the same name must be used by the check and delete methods.
		String filename = aContext.getApplicationInfo().dataDir + File.separator + aRawName;
		// If already existing don't do copy this time.
		File file_new = new File(filename);
		// Any existing file is kept as it is, so deleteDatabase must run first to force a fresh
		// copy.
		if (!file_new.exists())
		{
			try
			{
				OutputStream out = new FileOutputStream(file_new);
				BufferedOutputStream outBuffer = new BufferedOutputStream(out, 2048);
				// A value of -1 marks an unused slot; the remaining resources are written one
				// after another in slot order, e.g. ppkkc1, ppkkc2, then ppkkc3 make up ppkkc.dat.
				if (aRawResId1 != -1)
					copyFile(aContext, outBuffer, aRawResId1);
				if (aRawResId2 != -1)
					copyFile(aContext, outBuffer, aRawResId2);
				if (aRawResId3 != -1)
					copyFile(aContext, outBuffer, aRawResId3);
	   
	           // Close the outputStream.
	            outBuffer.close();
	            // outBuffer.close() above already flushes the last buffered bytes and closes out
	            // as well, so this second close has no further effect.
	            out.close();
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
				// Removing the partial file matters because the existence check above would
				// otherwise skip this file on every later call and keep a truncated copy.
				file_new.delete();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				file_new.delete();
			}
			catch (RuntimeException e)
			{
				// This catches the IllegalStateException thrown by copyFile; its trace was already
				// printed there, so only the partial file is removed.
				file_new.delete();
			}
		}
	}
	
	/**
	 * copyDatabasebyLang
	 * @param aContext
	 */
	public static void copyDatabasebyLang(Context aContext)
	{
		// With a null context nothing is copied and no error is raised.
		if (aContext != null)
        {
			//------------Base---------->
			copyRawToDevice(aContext, R.raw.dict_eng, -1, -1, "dict_eng.dat");
			copyRawToDevice(aContext, R.raw.engdict, -1, -1, "engdict.dat");
			// The three raw parts are concatenated into a single ppkkc.dat.
			copyRawToDevice(aContext, R.raw.ppkkc1, R.raw.ppkkc2, R.raw.ppkkc3, "ppkkc.dat");
            //<-----------Base-----------
            
            int version_of_app = Define.getAppVersion(aContext);
            
            //------------KOREA------------>
            if (version_of_app == 1 
            		|| version_of_app == 2 
            		|| version_of_app == 3)
            {
        		// The language blocks run in a different order than in the check and delete
        		// methods; each file is written on its own, so the order does not change the
        		// result.
        		copyRawToDevice(aContext, R.raw.bphrase1_ksc, -1, -1, "bphrase1.ksc");
        		copyRawToDevice(aContext, R.raw.kocr0, R.raw.kocr1, R.raw.kocr2, "kocr");
        		// phceng.dat is written here for versions 1 to 3, so the later call in the China
        		// block finds it present and skips the copy.
        		copyRawToDevice(aContext, R.raw.phceng, -1, -1, "phceng.dat");
        		copyRawToDevice(aContext, R.raw.phks, -1, -1, "phks.dat");
            }
            //<-----------KOREA------------

            //------------JP------------>
            if (version_of_app == 1 
            		|| version_of_app == 2
            		|| version_of_app == 3)
            {
        		copyRawToDevice(aContext, R.raw.bphrase1_jap, -1, -1, "bphrase1.jap");
        		copyRawToDevice(aContext, R.raw.jocr, -1, -1, "jocr");
        		copyRawToDevice(aContext, R.raw.jocra, -1, -1, "jocra");
        		copyRawToDevice(aContext, R.raw.phjeng, -1, -1, "phjeng.dat");
        		copyRawToDevice(aContext, R.raw.phjp, -1, -1, "phjp.dat");
            }
            //<-----------JP------------
            
            //------------CHINA------------>
            if (version_of_app == 1 
            		|| version_of_app == 2 
            		|| version_of_app == 3)
            {
				copyRawToDevice(aContext, R.raw.bphrase1_gbk, -1, -1, "bphrase1.gbk");
				copyRawToDevice(aContext, R.raw.cocr_sim, -1, -1, "cocr_sim");
				copyRawToDevice(aContext, R.raw.phgb, -1, -1, "phgb.dat");
				copyRawToDevice(aContext, R.raw.bphrase1_big, -1, -1, "bphrase1.big");
				copyRawToDevice(aContext, R.raw.phb5, -1, -1, "phb5.dat");
				copyRawToDevice(aContext, R.raw.phceng, -1, -1, "phceng.dat");
            }
            //<-----------CHINA------------
	
            //------------CHINA/TW------------>
            if (version_of_app == 1 
            		|| version_of_app == 2 
            		|| version_of_app == 3)
            {
				// cocr_dts is copied in this block while the check and delete methods list it
				// under their Chinese block; both blocks use the same version condition, so the
				// same versions get the file.
				copyRawToDevice(aContext, R.raw.cocr_dts, -1, -1, "cocr_dts");
				copyRawToDevice(aContext, R.raw.cocr_trad, -1, -1, "cocr_trad");
            }
            //<-----------CHINA---------------
                   
	        copyRawToDevice(aContext, R.raw.surname, -1, -1, "surname.dat"); // Surname
        }
	}
}

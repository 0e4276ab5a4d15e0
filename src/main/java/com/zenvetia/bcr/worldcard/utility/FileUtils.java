/*
 * Locates writable storage roots and searches them for files whose names end in extensions listed
 * in an Android string-array resource, returning the results sorted by name or newest first.
 * FindSdcards picks the roots, and on releases before KitKat it reads the vold.fstab mount table
 * through FindExternalSdcards. Each FindFiles overload builds one suffix filter per extension and
 * hands the filters to the private listFilesAsArray/listFiles pair, which walks the directory
 * tree. All three overloads share the two static comparators. saveArray and loadArray separately
 * persist a string list as a gzip-compressed serialized object.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtils {
	
	/**
	 * Orders by String.compareTo on the bare file name, so the parent path is ignored and case
	 * matters: "B.jpg" sorts before "a.jpg".
	 */
	static Comparator<? super File> FileComparatorByName  = new Comparator<File>(){
		@Override
		public int compare(File aFile1, File aFile2) {
			return String.valueOf(aFile1.getName()).compareTo(aFile2.getName() );
		}
	};
	
	/**
	 * Orders newest first: a file modified at time 200 sorts before one modified at 100, and equal
	 * times compare as 0, so Arrays.sort keeps their existing order.
	 */
	static Comparator<? super File> FileComparatorByLMT  = new Comparator<File>(){
		@Override
		public int compare(File aFile1, File aFile2) {
			long getFileTime1 = aFile1.lastModified();
			long getFileTime2 = aFile2.lastModified();
			
			if(getFileTime1 > getFileTime2)
				return -1;
			else if(getFileTime1 == getFileTime2)
				return 0;
				
			return 1;
		}
	};
	
	/**
	 * This method detects the external sdcards listed in vold.fstab,
	 * excluding the primary external storage directory.
	 * 
	 * Noted: This method only support Android 4.3 or earlier.
	 * 
	 * @return A list of sdcard paths
	 */
	@SuppressWarnings("null")
	public static ArrayList<String> FindExternalSdcards(Context aContext){
		ArrayList<String> sdcards = new ArrayList<String>();	

		// If this table is absent, the FileNotFoundException is printed, fr stays null and an
		// empty list is returned.
		File test = new File("/system/etc/vold.fstab");
		
		FileReader fr = null;
		try {
			fr = new FileReader(test);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if(fr != null){
			BufferedReader br = null;
			try {				
				br = new BufferedReader(fr);
				String s = br.readLine();
				while (s != null) {
					// Lines of 16 characters or fewer are skipped without being examined.
					if(s.length() <= 16){
						s = br.readLine();	
						continue;
					}						
					
					String s1 = s.toLowerCase();
					if(s1.contains("sdcard")){
						//We found out external sdcard record
						if(s1.startsWith("dev_mount")){
							// Splitting on each single whitespace character, a line such as
							// "dev_mount sdcard /mnt/ext auto" yields tokens[2] = "/mnt/ext", the
							// mount point, which is kept only when it differs from the primary
							// external storage path.
							String[] tokens = s.split("\\s");
							String mount = tokens[2];
							if(!Environment.getExternalStorageDirectory().getAbsolutePath().equals(mount))
								sdcards.add(mount); 				
						}	
					}				
					s = br.readLine();
				}				
			} catch (IOException e) {
				e.printStackTrace();			
			}
			finally{
				try {
					if(fr != null)
						fr.close();
					if(br != null)
						br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    
	    return sdcards;
	}	
	
	/**
	 * This method detects the writable sdcard roots.
	 * 
	 * @return An array of sdcard roots, empty when no sdcard is mounted
	 */
	public static File[] FindSdcards(Context aContext){
		Vector<File> result = new Vector<File>();		
		
		// Returns no roots at all when CommonUtility.hasMountedSDCard() reports false, before any
		// path is checked.
		if(!CommonUtility.hasMountedSDCard())
			return new File[0];		
		
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
	    	ArrayList<String> sdcards =  FindExternalSdcards(aContext);
	    	// When the mount table lists zero or one extra card, the primary storage is added as
	    	// well; then every listed card is appended. Each candidate must exist and be writable
	    	// to be kept.
	    	if(sdcards == null || sdcards.size() <= 1){
	    		//No external sdcard, try to detect internal sdcard
	        	String MainPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	        	File MainPathFile = new File(MainPath);
	    	
	        	//Check this sdcard is available
	        	if(MainPathFile != null && MainPathFile.exists() && MainPathFile.canWrite())
	        		result.add(MainPathFile); 		    		
	    	}
	    	
	    	for(String sdcard : sdcards){
	    		File sdcardFile = new File(sdcard); 
	    		if(sdcardFile != null && sdcardFile.exists() && sdcardFile.canWrite())
	    			result.add(sdcardFile);    		
	    	}
	    }
	    else{
	    	// From KitKat on, only the primary external storage directory is considered.
	    	String MainPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	File MainPathFile = new File(MainPath);
	    	
	    	//Check this sdcard is available
	    	if(MainPathFile != null && MainPathFile.exists() && MainPathFile.canWrite())
	    		result.add(MainPathFile); 		    		
	    }

		File[] sdcards = new File[result.size()];
		sdcards = result.toArray(sdcards);
		return sdcards;

	}
	
	public static File[] FindFiles(Context aContext, String aRootDirectory, final int aSortType, int aResourcesID){
		Resources res = aContext.getResources();
		String[] FileTypes = res.getStringArray(aResourcesID);
		FilenameFilter[] filters = new FilenameFilter[FileTypes.length];
		int i = 0;
		// Each string in the array becomes a suffix test with a dot prepended, so entries "jpg"
		// and "png" accept "card.jpg" but not "cardjpg".
		for(final String FileType : FileTypes){					
			filters[i] = new FilenameFilter() {
			    public boolean accept(File dir, String name) {
			    	return name.endsWith("."+FileType);
			    }
			};
			i++;
		}
		FileUtils systool = new FileUtils();		 
		// Depth -1 makes the walk unlimited, so matching files in every subdirectory under
		// aRootDirectory are included.
		File[] sFiles = systool.listFilesAsArray(new File (aRootDirectory), filters, -1);
		
		// A sort type of 1 sorts by name; any other value sorts newest first.
		if(aSortType == 1)
			Arrays.sort(sFiles, FileComparatorByName); //Sort by filename
		else
			Arrays.sort(sFiles, FileComparatorByLMT); //Sort by Last modified time
		
		return sFiles;
	}
	
	/**
	 * Runs the same search as the single-root overload, but the results from every root are merged
	 * into one array before a single sort, so files from different roots interleave by name or by
	 * time.
	 */
	public static File[] FindFiles(Context aContext, File[] aRootDirectory, final int aSortType, int aResourcesID){
		Resources res = aContext.getResources();
		String[] FileTypes = res.getStringArray(aResourcesID);
		FilenameFilter[] filters = new FilenameFilter[FileTypes.length];
		int i = 0;
		for(final String FileType : FileTypes){					
			filters[i] = new FilenameFilter() {
			    public boolean accept(File dir, String name) {
			    	return name.endsWith("."+FileType);
			    }
			};
			i++;
		}
		
		Vector<File> sFilesVector = new Vector<File>();
		FileUtils systool = new FileUtils();
		
		for(File RootDirectory : aRootDirectory){		
			File[] sFiles = systool.listFilesAsArray(RootDirectory, filters, -1);
			
			if(sFiles != null && sFiles.length > 0){
				for(File file : sFiles){
					sFilesVector.add(file);
				}				
			}
		}
		
		File[] sFiles = new File[sFilesVector.size()];
		sFiles = sFilesVector.toArray(sFiles);
		
		if(aSortType == 1)
			Arrays.sort(sFiles, FileComparatorByName); //Sort by filename
		else
			Arrays.sort(sFiles, FileComparatorByLMT); //Sort by Last modified time
		
		return sFiles;
	}
	

	/**
	 * Returns absolute paths when aFullPath is true and bare names otherwise; aFullPath must not
	 * be null, because it is unboxed inside the loop.
	 */
	public static List<String> FindFiles(Context aContext, String aRootDirectory, final Boolean aFullPath, final int aSortType, int aResourcesID){
		
		List<String> fileList = new ArrayList<String>();
		
		Resources res = aContext.getResources();
		String[] FileTypes = res.getStringArray(aResourcesID);
		FilenameFilter[] filters = new FilenameFilter[FileTypes.length];
		int i = 0;
		for(final String FileType : FileTypes){					
			filters[i] = new FilenameFilter() {
			    public boolean accept(File dir, String name) {
			    	return name.endsWith("."+FileType);
			    }
			};
			i++;
		}
        FileUtils systool = new FileUtils();
		
		File[] sFiles = systool.listFilesAsArray(new File (aRootDirectory), filters, -1);
		
		if(aSortType == 1)
			Arrays.sort(sFiles, FileComparatorByName); //Sort by filename
		else
			Arrays.sort(sFiles, FileComparatorByLMT); //Sort by Last modified time
		
		for(File file : sFiles){
			if(aFullPath)
				fileList.add(file.getAbsolutePath());
			else
				fileList.add(file.getName());
		}
		return fileList;
	}

	/**
	 * Writes the list as one Java-serialized object wrapped in gzip. Closing the
	 * ObjectOutputStream also finishes the gzip trailer and closes the file, which loadArray needs
	 * in order to read the data back.
	 */
	public void saveArray(String aFileName, List<String> output){
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(aFileName);
			GZIPOutputStream gzos = new GZIPOutputStream(fos);
			ObjectOutputStream out = new ObjectOutputStream(gzos);
			out.writeObject(output);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.getStackTrace();
		}
	}
	  
	@SuppressWarnings("unchecked")
	public List<String> loadArray(String aFileName){
		List<String> output = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(aFileName);
			GZIPInputStream gzis = new GZIPInputStream(fis);
			ObjectInputStream in;		
			in = new ObjectInputStream(gzis);
			output = (List<String>) in.readObject();
			in.close();
		} catch (Exception e) {			
			e.getStackTrace();
		}
		return output;
	}	
  
 	/**
 	 * List directory contents for a directory.
 	 * 
 	 * @param root The start directory
 	 * @param filter The filter pointer to filename accept method.
 	 * @param recurse Deepness for recures call.
 	 */
	private File[] listFilesAsArray(File root, FilenameFilter[] filter, int recurse) {
	    // Copies the Vector gathered by listFiles into an array of exactly its size.
	    Collection<File> col = listFiles(root, filter, recurse);
	    
	    File[] files = new File[col.size()];
	    files = col.toArray(files);
	   
	    return files;
	}	
	 
 	/**
 	 * List directory contents for a directory.
 	 *  
 	 * @param root The start directory
 	 * @param filter The filter pointer to filename accept method.
 	 * @param recurse Deepness for recures call.
 	 */
	private Collection<File> listFiles(File root, FilenameFilter[] filter, int recurse) {
	    // Tests every entry of root against each filter, and recurse limits the depth: -1 means no
	    // limit, 0 lists root only, and n descends n levels below root (with 1, a subdirectory is
	    // listed with depth 0).
	    Vector<File> result = new Vector<File>();
	    
	    // File.listFiles returns null for a non-directory or unreadable path, which ends that
	    // branch of the recursion with an empty result.
	    File[] files = root.listFiles();
	    if (files == null) 
	      return result;
	    
	    for (File f : files){
	    	for(FilenameFilter FileName : filter){
	    		if (filter == null || FileName.accept(root, f.getName()))
	    			result.add(f);
	    	}
	    	   
	    	// With a non-negative depth, plain files and entries at the last allowed level are
	    	// skipped. With a negative depth every entry is descended into, and a plain file
	    	// returns nothing from the recursive call.
	    	if(recurse > -1 && (recurse == 0 || !f.isDirectory()))
	    		continue;
	    	
	    	// The depth is lowered only for the recursive call and restored afterwards, so sibling
	    	// entries keep the same limit.
	    	recurse--;
	    	result.addAll(listFiles(f, filter, recurse));
	    	recurse++;
	    }
	    
	    return result;
	}	
}

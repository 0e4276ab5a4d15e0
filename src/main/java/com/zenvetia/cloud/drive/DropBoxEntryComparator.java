/*
 * Orders Dropbox entries by their modified text, descending and ignoring case, with null or
 * timeless entries placed last.
 */
package com.zenvetia.cloud.drive;

import com.dropbox.client2.DropboxAPI;

import java.util.Comparator;

public class DropBoxEntryComparator  implements Comparator<DropboxAPI.Entry> {

	@Override
	public int compare(DropboxAPI.Entry lhs, DropboxAPI.Entry rhs) {
		if (lhs == rhs)
	        return 0;

	    // Start of list
		int compareRet = 0;
		if (rhs == null  || rhs.modified == null || rhs.modified.length() == 0) {
	    	// Two timeless entries compare equal; a timed lhs gets -1 and sorts ahead of rhs.
	    	compareRet = (lhs == null || lhs.modified == null || lhs.modified.length() == 0) ? 0 : -1;
	    	return compareRet;
	    }
	    
	    // End of list
	     if (lhs == null || lhs.modified == null || lhs.modified.length() == 0) {
	    	compareRet = 1;
	    	return compareRet;
	    }

	    if (lhs.modified != rhs.modified){
	    	compareRet = rhs.modified.compareToIgnoreCase(lhs.modified);
	    	return compareRet;
	    }
	     
	    return compareRet;
	}

}

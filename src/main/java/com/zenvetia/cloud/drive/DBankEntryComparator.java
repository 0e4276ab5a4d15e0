/*
 * Orders DBank entries newest first by comparing their modifyTime text in reverse, ignoring case,
 * with entries that are null or have no time placed after timed ones.
 */
package com.zenvetia.cloud.drive;

import com.huawei.hicloud.client.DBankAPI;

import java.util.Comparator;

public class DBankEntryComparator implements Comparator<DBankAPI.Entry> {

	@Override
	public int compare(DBankAPI.Entry lhs, DBankAPI.Entry rhs) {
		if (lhs == rhs)
	        return 0;

	    // Start of list
		int compareRet = 0;
		if (rhs == null  || rhs.modifyTime == null || rhs.modifyTime.length() == 0) {
	    	compareRet = (lhs == null || lhs.modifyTime == null || lhs.modifyTime.length() == 0) ? 0 : -1;
	    	return compareRet;
	    }
	    
	    // End of list
	     if (lhs == null || lhs.modifyTime == null || lhs.modifyTime.length() == 0) {
	    	compareRet = 1;
	    	return compareRet;
	    }

	    if (lhs.modifyTime != rhs.modifyTime){
	    	// Operands are swapped, so when lhs sorts after rhs as text the result is negative and
	    	// lhs comes first.
	    	compareRet = rhs.modifyTime.compareToIgnoreCase(lhs.modifyTime);
	    	return compareRet;
	    }
	     
	    return compareRet;
	}

}

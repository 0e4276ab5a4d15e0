// Stand-in for the Huawei cloud drive SDK (com.huawei.hicloud.client), which is not served and
// whose service cannot be reached from here: every call to the drive fails with a DBankIOException.
package com.huawei.hicloud.client;

import com.huawei.hicloud.client.exception.DBankException;
import com.huawei.hicloud.client.exception.DBankIOException;
import com.huawei.hicloud.client.session.AndroidAuthSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DBankAPI {
	private final AndroidAuthSession mSession;

	/** A file or folder on the drive. */
	public static class Entry {
		public boolean isDir;
		public List<Entry> contents;
		public String path;
		public long bytes;
		public String modifyTime;
		public String url;

		public String fileName() {
			return (path == null) ? null : path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public static class Account {
		public String userName;
		public long quota;
		public long quotaUsed;
		public long maxFileSize;
	}

	/** Sends a file in chunks; it completes only once the drive has taken every chunk. */
	public class ResumeUploader {
		public void fastScan(String aLocalPath) {
		}

		public boolean isComplete() {
			return false;
		}

		public void upload(ProgressListener aListener) throws DBankException {
			throw unreachable();
		}
	}

	public DBankAPI(AndroidAuthSession aSession) {
		mSession = aSession;
	}

	private static DBankIOException unreachable() {
		return new DBankIOException("The Huawei cloud drive cannot be reached");
	}

	public Account accountInfo() throws DBankException {
		throw unreachable();
	}

	public Entry createFolder(String aPath) throws DBankException {
		throw unreachable();
	}

	public Entry lsDir(String aPath, String aFilter, int aLimit) throws DBankException {
		throw unreachable();
	}

	public Entry getAttr(String aPath) throws DBankException {
		throw unreachable();
	}

	public Entry getFile(String aPath, OutputStream aOut, ProgressListener aListener) throws DBankException {
		throw unreachable();
	}

	public ResumeUploader getResumeUploader(InputStream aIn, long aLength, int aChunkSize, String aPath) {
		return new ResumeUploader();
	}
}

// Stand-in for the Dropbox v1 Android SDK (com.dropbox.client2), which is not served and whose
// service no longer answers. Signing in never completes and every call to the server fails with
// a DropboxIOException, so the cloud-drive screens report that the drive cannot be reached.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.session.Session;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {
	private final SESS_T mSession;

	public enum ThumbSize { ICON_128x128 }

	public enum ThumbFormat { JPEG }

	/** A file or folder on the drive. */
	public static class Entry {
		public boolean isDir;
		public List<Entry> contents;
		public String path;
		public long bytes;
		public String modified;
		public String mimeType;
		public String hash;

		public String fileName() {
			return (path == null) ? null : path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public static class Account {
		public String displayName;
		public long quota;
		public long quotaNormal;
		public long quotaShared;
	}

	public static class DropboxFileInfo {
	}

	public interface UploadRequest {
		Entry upload() throws DropboxException;
	}

	public class ChunkedUploader {
		public void upload(ProgressListener aListener) throws DropboxException {
			throw unreachable();
		}

		public Entry finish(String aPath, String aParentRev) throws DropboxException {
			throw unreachable();
		}
	}

	public DropboxAPI(SESS_T aSession) {
		mSession = aSession;
	}

	public SESS_T getSession() {
		return mSession;
	}

	private static DropboxIOException unreachable() {
		return new DropboxIOException("The Dropbox service cannot be reached");
	}

	public Account accountInfo() throws DropboxException {
		throw unreachable();
	}

	public Entry createFolder(String aPath) throws DropboxException {
		throw unreachable();
	}

	public Entry copy(String aFromPath, String aToPath) throws DropboxException {
		throw unreachable();
	}

	public void delete(String aPath) throws DropboxException {
		throw unreachable();
	}

	public Entry metadata(String aPath, int aFileLimit, String aHash, boolean aList, String aRev) throws DropboxException {
		throw unreachable();
	}

	public DropboxFileInfo getFile(String aPath, String aRev, OutputStream aOut, ProgressListener aListener) throws DropboxException {
		throw unreachable();
	}

	public DropboxFileInfo getThumbnail(String aPath, OutputStream aOut, ThumbSize aSize, ThumbFormat aFormat, ProgressListener aListener) throws DropboxException {
		throw unreachable();
	}

	public UploadRequest putFileOverwriteRequest(String aPath, InputStream aIn, long aLength, ProgressListener aListener) throws DropboxException {
		throw unreachable();
	}

	public ChunkedUploader getChunkedUploader(InputStream aIn, long aLength) {
		return new ChunkedUploader();
	}
}

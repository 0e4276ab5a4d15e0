/*
 * Stand-in for the native WCXF file library (JNISDK_WCXF and its .so, not in the tree): it reads and
 * writes card exchange files from and to WCXFModel. The layout is this stand-in's own, so files
 * that it writes read back with the same cards and images:
 *   "WCXF", int format version, generator, file ID, creation date, int card count,
 *   per card: int length + record bytes (fields, then the embedded front/back/photo images),
 *   long CRC32 of all the bytes before it.
 * A file that is not in this layout, is cut short or fails the CRC is refused when opened.
 * Return codes: 0 done; -1 no file open / cannot read or write; -2 not a WCXF file or damaged;
 * -3 no more cards.
 */
package com.zenvetia.bcr.wcxf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class JNISDK_WCXF {
	private static final byte[] MAGIC = { 'W', 'C', 'X', 'F' };

	// reading (mode 0)
	private static WCXFModel.WCXFHeaderInfo mReadHeader;
	private static List<byte[]> mReadRecords;
	private static int mReadIndex;

	// writing (mode 1)
	private static String mWritePath;
	private static WCXFModel.WCXFHeaderInfo mWriteHeader;
	private static List<byte[]> mWriteRecords;

	public static synchronized int OpenWCXFFile(byte[] aPath, int aMode) {
		String path = new String(aPath, StandardCharsets.UTF_8);
		if (aMode == 1) {
			mWritePath = path;
			mWriteHeader = new WCXFModel.WCXFHeaderInfo();
			mWriteRecords = new ArrayList<byte[]>();
			File parent = new File(path).getAbsoluteFile().getParentFile();
			if (parent != null) parent.mkdirs();
			return (parent != null && parent.isDirectory()) ? 0 : -1;
		}
		mReadHeader = null;
		mReadRecords = null;
		byte[] data;
		try {
			data = readAll(new FileInputStream(path));
		} catch (IOException e) {
			return -1;
		}
		try {
			if (data.length < MAGIC.length + 8) return -2;
			for (int i = 0; i < MAGIC.length; i++) {
				if (data[i] != MAGIC[i]) return -2;
			}
			CRC32 crc = new CRC32();
			crc.update(data, 0, data.length - 8);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, MAGIC.length, data.length - MAGIC.length));
			WCXFModel.WCXFHeaderInfo header = new WCXFModel.WCXFHeaderInfo();
			header.mFormatVersion = in.readInt();
			header.mGenerator = readString(in);
			header.mFileID = readString(in);
			header.mFileCreateTime = readDate(in);
			header.mCardCount = in.readInt();
			if (header.mCardCount < 0) return -2;
			List<byte[]> records = new ArrayList<byte[]>();
			for (int i = 0; i < header.mCardCount; i++) {
				int length = in.readInt();
				if (length < 0 || length > in.available() - 8) return -2;
				byte[] record = new byte[length];
				in.readFully(record);
				records.add(record);
			}
			if (in.available() != 8 || in.readLong() != crc.getValue()) return -2;
			mReadHeader = header;
			mReadRecords = records;
			mReadIndex = 0;
			return 0;
		} catch (IOException e) {
			return -2;
		}
	}

	public static synchronized int CloseWCXFFile(int aMode) {
		if (aMode != 1) {
			mReadHeader = null;
			mReadRecords = null;
			return 0;
		}
		if (mWritePath == null) return -1;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(MAGIC);
			out.writeInt(mWriteHeader.mFormatVersion);
			writeString(out, mWriteHeader.mGenerator);
			writeString(out, mWriteHeader.mFileID);
			writeDate(out, mWriteHeader.mFileCreateTime);
			// the cards really written, which is fewer than announced when the export stopped early
			out.writeInt(mWriteRecords.size());
			for (byte[] record : mWriteRecords) {
				out.writeInt(record.length);
				out.write(record);
			}
			out.flush();
			CRC32 crc = new CRC32();
			crc.update(bytes.toByteArray());
			out.writeLong(crc.getValue());
			OutputStream file = new FileOutputStream(mWritePath);
			try {
				bytes.writeTo(file);
			} finally {
				file.close();
			}
			return 0;
		} catch (IOException e) {
			return -1;
		} finally {
			mWritePath = null;
			mWriteHeader = null;
			mWriteRecords = null;
		}
	}

	public static synchronized int GetRootInfo(WCXFModel aModel) {
		if (mReadHeader == null) return -1;
		aModel.mWCXFHeaderInfo.mCardCount = mReadHeader.mCardCount;
		aModel.mWCXFHeaderInfo.mFormatVersion = mReadHeader.mFormatVersion;
		aModel.mWCXFHeaderInfo.mGenerator = mReadHeader.mGenerator;
		aModel.mWCXFHeaderInfo.mFileID = mReadHeader.mFileID;
		aModel.mWCXFHeaderInfo.mFileCreateTime = mReadHeader.mFileCreateTime;
		return 0;
	}

	public static synchronized int WriteRootInfo(WCXFModel aModel) {
		if (mWriteHeader == null) return -1;
		mWriteHeader.mCardCount = aModel.mWCXFHeaderInfo.mCardCount;
		mWriteHeader.mFormatVersion = aModel.mWCXFHeaderInfo.mFormatVersion;
		mWriteHeader.mGenerator = aModel.mWCXFHeaderInfo.mGenerator;
		mWriteHeader.mFileID = aModel.mWCXFHeaderInfo.mFileID;
		mWriteHeader.mFileCreateTime = aModel.mWCXFHeaderInfo.mFileCreateTime;
		return 0;
	}

	/** Reads the next card into aModel.mWCCardRecord and its images into the model's image folder. */
	public static synchronized int ParseOneCardData(WCXFModel aModel) {
		if (mReadRecords == null) return -1;
		if (mReadIndex >= mReadRecords.size()) return -3;
		WCXFModel.WCCardRecord r = aModel.mWCCardRecord;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(mReadRecords.get(mReadIndex++)));
			// a record without an ID keeps the one the caller gave it
			String id = readString(in);
			if (id.length() > 0) r.mUniqueID = id;
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				WCXFModel.WCCardName name = new WCXFModel.WCCardName();
				name.mFirst = readString(in);
				name.mMiddle = readString(in);
				name.mLast = readString(in);
				name.mFull = readString(in);
				name.mPrefix = readString(in);
				name.mSuffix = readString(in);
				name.mPhoneticFirst = readString(in);
				name.mPhoneticMiddle = readString(in);
				name.mPhoneticLast = readString(in);
				name.mPhoneticFull = readString(in);
				r.mNameArray.add(name);
			}
			n = in.readInt();
			for (int i = 0; i < n; i++) {
				WCXFModel.WCCardCompany company = new WCXFModel.WCCardCompany();
				company.mName = readString(in);
				company.mPhonetic = readString(in);
				r.mCompanyArray.add(company);
			}
			readStrings(in, r.mDepartmentArray);
			readStrings(in, r.mPositionArray);
			readStrings(in, r.mNickNameArray);
			readStrings(in, r.mSkypeArray);
			readStrings(in, r.mUnifiedBusinessNumberArray);
			readStrings(in, r.mPPAccountArray);
			readStrings(in, r.mGroupArray);
			readAddresses(in, r.mAddress.mWorkArray);
			readAddresses(in, r.mAddress.mHomeArray);
			readAddresses(in, r.mAddress.mOtherArray);
			for (List<String> list : phones(r)) readStrings(in, list);
			for (List<String> list : emails(r)) readStrings(in, list);
			for (List<String> list : urls(r)) readStrings(in, list);
			for (List<String> list : ims(r)) readStrings(in, list);
			readDates(in, r.mDate.mAnniversaryArray);
			readDates(in, r.mDate.mOtherArray);
			WCXFModel.WCXFDate birthday = readDate(in);
			if (birthday != null) r.mBirthday = birthday;
			r.mNote = readString(in);
			r.mSex = readString(in);
			n = in.readInt();
			for (int i = 0; i < n; i++) {
				WCXFModel.WCCardTag tag = new WCXFModel.WCCardTag();
				tag.mName = readString(in);
				r.mTagArray.add(tag);
			}
			n = in.readInt();
			for (int i = 0; i < n; i++) {
				WCXFModel.WCCardV2Group group = new WCXFModel.WCCardV2Group();
				readStrings(in, group.mDefaults);
				readStrings(in, group.mDefines);
				r.mV2GroupArray.add(group);
			}
			n = in.readInt();
			for (int i = 0; i < n; i++) {
				WCXFModel.WCCardUserDefine define = new WCXFModel.WCCardUserDefine();
				define.mLabel = readString(in);
				define.mContent = readString(in);
				r.mUserDefineArray.add(define);
			}
			r.mImageFlag = in.readInt();
			r.mFrontRecogLang = in.readInt();
			r.mBackRecogLang = in.readInt();
			WCXFModel.WCXFDate date = readDate(in);
			if (date != null) r.mCreateTime = date;
			date = readDate(in);
			if (date != null) r.mModifiedTime = date;
			date = readDate(in);
			if (date != null) r.mRecognizedTime = date;
			r.mFrontImageSize = readImage(in, aModel, aModel.mFrontImageName);
			r.mBackImageSize = readImage(in, aModel, aModel.mBackImageName);
			r.mIDPhotoImageSize = readImage(in, aModel, aModel.mPhotoImageName);
			return 0;
		} catch (IOException e) {
			return -2;
		}
	}

	/** Adds aModel.mWCCardRecord, with the images named by its sizes, as the next card. */
	public static synchronized int WriteOneRecord(WCXFModel aModel) {
		if (mWriteRecords == null) return -1;
		WCXFModel.WCCardRecord r = aModel.mWCCardRecord;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			writeString(out, r.mUniqueID);
			out.writeInt(r.mNameArray.size());
			for (WCXFModel.WCCardName name : r.mNameArray) {
				writeString(out, name.mFirst);
				writeString(out, name.mMiddle);
				writeString(out, name.mLast);
				writeString(out, name.mFull);
				writeString(out, name.mPrefix);
				writeString(out, name.mSuffix);
				writeString(out, name.mPhoneticFirst);
				writeString(out, name.mPhoneticMiddle);
				writeString(out, name.mPhoneticLast);
				writeString(out, name.mPhoneticFull);
			}
			out.writeInt(r.mCompanyArray.size());
			for (WCXFModel.WCCardCompany company : r.mCompanyArray) {
				writeString(out, company.mName);
				writeString(out, company.mPhonetic);
			}
			writeStrings(out, r.mDepartmentArray);
			writeStrings(out, r.mPositionArray);
			writeStrings(out, r.mNickNameArray);
			writeStrings(out, r.mSkypeArray);
			writeStrings(out, r.mUnifiedBusinessNumberArray);
			writeStrings(out, r.mPPAccountArray);
			writeStrings(out, r.mGroupArray);
			writeAddresses(out, r.mAddress.mWorkArray);
			writeAddresses(out, r.mAddress.mHomeArray);
			writeAddresses(out, r.mAddress.mOtherArray);
			for (List<String> list : phones(r)) writeStrings(out, list);
			for (List<String> list : emails(r)) writeStrings(out, list);
			for (List<String> list : urls(r)) writeStrings(out, list);
			for (List<String> list : ims(r)) writeStrings(out, list);
			writeDates(out, r.mDate.mAnniversaryArray);
			writeDates(out, r.mDate.mOtherArray);
			writeDate(out, r.mBirthday);
			writeString(out, r.mNote);
			writeString(out, r.mSex);
			out.writeInt(r.mTagArray.size());
			for (WCXFModel.WCCardTag tag : r.mTagArray) writeString(out, tag.mName);
			out.writeInt(r.mV2GroupArray.size());
			for (WCXFModel.WCCardV2Group group : r.mV2GroupArray) {
				writeStrings(out, group.mDefaults);
				writeStrings(out, group.mDefines);
			}
			out.writeInt(r.mUserDefineArray.size());
			for (WCXFModel.WCCardUserDefine define : r.mUserDefineArray) {
				writeString(out, define.mLabel);
				writeString(out, define.mContent);
			}
			out.writeInt(r.mImageFlag);
			out.writeInt(r.mFrontRecogLang);
			out.writeInt(r.mBackRecogLang);
			writeDate(out, r.mCreateTime);
			writeDate(out, r.mModifiedTime);
			writeDate(out, r.mRecognizedTime);
			writeImage(out, aModel, r.mFrontImageSize, aModel.mFrontImageName);
			writeImage(out, aModel, r.mBackImageSize, aModel.mBackImageName);
			writeImage(out, aModel, r.mIDPhotoImageSize, aModel.mPhotoImageName);
			out.flush();
			mWriteRecords.add(bytes.toByteArray());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	private static List<ArrayList<String>> phones(WCXFModel.WCCardRecord r) {
		WCXFModel.WCCardPhone p = r.mPhone;
		return Arrays.asList(p.mWorkArray, p.mHomeArray, p.mMobileArray, p.mMainArray, p.mOtherArray, p.mPagerArray,
				p.mWorkFaxArray, p.mHomeFaxArray, p.mIPhoneArray, p.mGoogleVoiceArray);
	}

	private static List<ArrayList<String>> emails(WCXFModel.WCCardRecord r) {
		return Arrays.asList(r.mEmail.mWorkArray, r.mEmail.mHomeArray, r.mEmail.mOtherArray);
	}

	private static List<ArrayList<String>> urls(WCXFModel.WCCardRecord r) {
		WCXFModel.WCCardURL u = r.mURL;
		return Arrays.asList(u.mWorkArray, u.mHomeArray, u.mHomePageArray, u.mBlogArray, u.mProfileArray, u.mOtherArray,
				u.mFacebookArray, u.mTwitterArray, u.mLinkedInArray, u.mPlurkArray);
	}

	private static List<ArrayList<String>> ims(WCXFModel.WCCardRecord r) {
		WCXFModel.WCCardIMAccount w = r.mIM.mWork;
		return Arrays.asList(w.mAIMArray, w.mGoogleTalkArray, w.mICQArray, w.mJabberArray, w.mMSNArray, w.mQQArray,
				w.mYahooMessengerArray);
	}

	private static File imageFile(WCXFModel aModel, String aName) {
		if (aModel.mImageFilePath == null || aModel.mImageFilePath.length() == 0 || aName == null) return null;
		return new File(aModel.mImageFilePath, aModel.mWCCardRecord.mUniqueID + aName);
	}

	private static void writeImage(DataOutputStream out, WCXFModel aModel, int aSize, String aName) throws IOException {
		File file = imageFile(aModel, aName);
		byte[] data = null;
		if (aSize > 0 && file != null && file.isFile()) {
			data = readAll(new FileInputStream(file));
		}
		if (data == null) {
			out.writeInt(0);
		} else {
			out.writeInt(data.length);
			out.write(data);
		}
	}

	private static int readImage(DataInputStream in, WCXFModel aModel, String aName) throws IOException {
		int size = in.readInt();
		if (size < 0 || size > in.available()) throw new IOException("image cut short");
		byte[] data = new byte[size];
		in.readFully(data);
		File file = imageFile(aModel, aName);
		if (size > 0 && file != null) {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		return size;
	}

	private static void writeAddresses(DataOutputStream out, List<WCXFModel.WCCardAddressDetail> aList) throws IOException {
		out.writeInt(aList.size());
		for (WCXFModel.WCCardAddressDetail a : aList) {
			writeString(out, a.mStreet);
			writeString(out, a.mCity);
			writeString(out, a.mState);
			writeString(out, a.mZIP);
			writeString(out, a.mCountry);
			writeString(out, a.mCountryCode);
			writeString(out, a.mGPS);
			out.writeInt(a.mFormat);
		}
	}

	private static void readAddresses(DataInputStream in, List<WCXFModel.WCCardAddressDetail> aList) throws IOException {
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			WCXFModel.WCCardAddressDetail a = new WCXFModel.WCCardAddressDetail();
			a.mStreet = readString(in);
			a.mCity = readString(in);
			a.mState = readString(in);
			a.mZIP = readString(in);
			a.mCountry = readString(in);
			a.mCountryCode = readString(in);
			a.mGPS = readString(in);
			a.mFormat = in.readInt();
			aList.add(a);
		}
	}

	private static void writeDates(DataOutputStream out, List<WCXFModel.WCXFDate> aList) throws IOException {
		out.writeInt(aList.size());
		for (WCXFModel.WCXFDate d : aList) writeDate(out, d);
	}

	private static void readDates(DataInputStream in, List<WCXFModel.WCXFDate> aList) throws IOException {
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			WCXFModel.WCXFDate d = readDate(in);
			aList.add(d != null ? d : new WCXFModel.WCXFDate());
		}
	}

	/** An unset (null) date is written as absent and read back as null. */
	private static void writeDate(DataOutputStream out, WCXFModel.WCXFDate aDate) throws IOException {
		out.writeBoolean(aDate != null);
		if (aDate == null) return;
		out.writeInt(aDate.mYear);
		out.writeInt(aDate.mMonth);
		out.writeInt(aDate.mDay);
		out.writeInt(aDate.mHour);
		out.writeInt(aDate.mMinute);
		out.writeInt(aDate.mSecond);
	}

	private static WCXFModel.WCXFDate readDate(DataInputStream in) throws IOException {
		if (!in.readBoolean()) return null;
		WCXFModel.WCXFDate d = new WCXFModel.WCXFDate();
		d.mYear = in.readInt();
		d.mMonth = in.readInt();
		d.mDay = in.readInt();
		d.mHour = in.readInt();
		d.mMinute = in.readInt();
		d.mSecond = in.readInt();
		return d;
	}

	private static void writeStrings(DataOutputStream out, List<String> aList) throws IOException {
		out.writeInt(aList.size());
		for (String s : aList) writeString(out, s);
	}

	private static void readStrings(DataInputStream in, List<String> aList) throws IOException {
		int n = in.readInt();
		for (int i = 0; i < n; i++) aList.add(readString(in));
	}

	/** A null string is written empty; strings read back are never null. */
	private static void writeString(DataOutputStream out, String aValue) throws IOException {
		byte[] data = (aValue == null ? "" : aValue).getBytes(StandardCharsets.UTF_8);
		out.writeInt(data.length);
		out.write(data);
	}

	private static String readString(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0 || length > in.available()) throw new IOException("string cut short");
		byte[] data = new byte[length];
		in.readFully(data);
		return new String(data, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream aInput) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = aInput.read(buffer)) > 0) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			aInput.close();
		}
	}
}

/*
 * Runs the cloud manager against a local folder. Each test sets the worldcard.cloud.dir system
 * property to a fresh temporary folder before the app and its screens start. The first test
 * exports one card to a WCXF file, signs in by opening the card holder with drive type 0, then
 * uploads, lists and downloads that file. The second chooses drive type 1, signs in from the home
 * screen's cloud button and runs the card holder's cloud export, then checks the file under the
 * folder. The third signs out and in again, and the login completes on the next onResume.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cloud.drive.PPCloudFile;
import com.zenvetia.cloud.drive.PPCloudListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The cloud drive on the Dropbox stand-in, whose store is a temporary folder (setting
 * worldcard.cloud.dir): the card holder signs in as it opens, then a WCXF export is uploaded into
 * WorldCard/data_exchange, listed and downloaded back, the calls the card holder's cloud export
 * and import make; and the card holder's own export to a fresh Huawei drive.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveTest {

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/** Tells whether the transfer ended well. */
	static class Done extends PPCloudListener {
		/**
		 * Null until a callback runs, TRUE after onFinish, FALSE after onFailed. The tests assert
		 * right after each call, so they need the callback to run before the call returns.
		 */
		Boolean mFinished;

		public void onProgress(int aFinishPercentage) {
		}

		public void onCancel() {
		}

		public void onFinish() {
			mFinished = true;
		}

		public void onFailed() {
			mFinished = false;
		}
	}

	@Test
	public void aWCXFUploadedToDropboxIsListedAndDownloaded() throws Exception {
		System.setProperty("worldcard.cloud.dir", mFolder.newFolder("cloud").getPath());
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(CardStore.save(global, "Ada", "Lovelace", "Engines", "1"));
		File wcxf = new File(mFolder.getRoot(), "cloud_upload.wcxf");
		// exportWCXF must return 0 for the one-card export.
		assertEquals(0, WCXF_Utility.exportWCXF(global, wcxf.getPath(), ids, null, false));

		PreferenceInfo.getInstance().setCloudDriveType(global, 0); // Dropbox chosen
		OldJobsTest.home();
		Robolectric.buildActivity(CardHolderActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// Opening the card holder with this drive type chosen, then idling the looper, must leave
		// account 101 signed in.
		assertTrue(global.mCloudManager.isLogin(101));

		// The cloud folder check must succeed before the upload.
		assertTrue(CommonUtility.checkCloudDir(global.mCloudManager, 101));
		PPCloudFile target = new PPCloudFile();
		target.mName = "20240131.wcxf";
		target.mPath = "/WorldCard/data_exchange";
		Done upload = new Done();
		// Uploads the local WCXF under the target name and path, reporting to the listener.
		global.mCloudManager.insertFile(101, target, wcxf, upload);
		assertEquals(Boolean.TRUE, upload.mFinished);

		PPCloudFile folder = new PPCloudFile();
		folder.mPath = "/WorldCard/data_exchange";
		folder.mType = "wcxf";
		// The listing is asked for by folder path and file type, and must return just the uploaded
		// file.
		ArrayList<PPCloudFile> files = global.mCloudManager.list(101, folder);
		assertEquals(1, files.size());
		assertEquals("20240131.wcxf", files.get(0).mName);

		File back = new File(mFolder.getRoot(), "cloud_download.wcxf");
		Done download = new Done();
		global.mCloudManager.downloadFile(101, files.get(0), back.getPath(), download);
		assertEquals(Boolean.TRUE, download.mFinished);
		// The downloaded copy must hold the one exported record.
		assertEquals(1, WCXF_Utility.getWCXFRecordNumber(global, back.getPath()));
	}

	@Test
	public void theCardHolderExportsAWCXFToAFreshHuaweiDrive() throws Exception {
		File store = mFolder.newFolder("cloud");
		System.setProperty("worldcard.cloud.dir", store.getPath());
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		CardStore.save(global, "Ada", "Lovelace", "Engines", "1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceInfo.getInstance().setCloudDriveType(global, 1); // Huawei chosen
		WorldCard home = OldJobsTest.home();
		// The first click only signs in; the card holder is opened by a second click on the same
		// button.
		home.findViewById(R.id.main_button_cloud).performClick(); // signs in
		ShadowLooper.idleMainLooper();
		CardHolderActivity cardHolder = OldJobsTest.open(home, R.id.main_button_cloud, CardHolderActivity.class);
		cardHolder.findViewById(R.id.cloud_export).performClick(); // its cards come checked
		OldJobsTest.settle(2000);

		assertEquals(cardHolder.getString(R.string.msg_export_success), ShadowToast.getTextOfLatestToast());
		// The export must leave exactly one file under dbank/files/data_exchange in the store.
		File[] exported = new File(store, "dbank/files/data_exchange").listFiles();
		assertEquals(1, exported.length);
		assertEquals(1, WCXF_Utility.getWCXFRecordNumber(global, exported[0].getPath()));
	}

	@Test
	public void dropboxSignsInAgainAfterSigningOut() throws Exception {
		System.setProperty("worldcard.cloud.dir", mFolder.newFolder("cloud").getPath());
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		PreferenceInfo.getInstance().setCloudDriveType(global, 0); // Dropbox chosen
		OldJobsTest.home();
		CardHolderActivity cardHolder = Robolectric.buildActivity(CardHolderActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(global.mCloudManager.isLogin(101));

		// Signs out and asks to sign in again before any screen resumes.
		global.mCloudManager.logout(101);
		global.mCloudManager.login(101); // before any screen resumes
		// Resuming with the card holder completes the new login, after which account 101 is signed
		// in again.
		global.mCloudManager.onResume(cardHolder);
		assertTrue(global.mCloudManager.isLogin(101));
	}
}

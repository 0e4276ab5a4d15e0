/*
 * Drives the CloudStorageManager singleton through sign-in, folder creation, upload, listing,
 * download, delete and sign-out for service providers chosen by number. The worldcard.cloud.dir
 * property points at a fresh temporary folder in each test. Every asynchronous operation goes
 * through call, which hands a Result listener to the operation and idles the main looper until
 * onReturn has fired; the code and object it recorded are then asserted. The static
 * setServiceProvider is set before signing in, and the Dropbox test also sets a key before its
 * round trip.
 */
package com.zenvetia.cloudstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The cloud drives through CloudStorageManager, against the SDK stand-ins' store in a temporary
 * folder (setting worldcard.cloud.dir).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageManagerTest {

    /**
     * Holds both the cloud store and the local source and target files; JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Activity mActivity;
    private CloudStorageManager mManager;

    /** What a listener was told. */
    static class Result implements CloudListener {
        /**
         * Set by the first answer; any later answer would overwrite the code and the object.
         */
        boolean mDone;
        int mReturnCode;
        Object mObject;

        @Override
        public void onReturn(int id, int returnCode, String message, Object object) {
            mDone = true;
            mReturnCode = returnCode;
            mObject = object;
        }

        /**
         * Progress is ignored; only the final answer matters to these tests.
         */
        @Override
        public void onProgress(int id, long doneBytes, long totalBytes) {
        }
    }

    /**
     * Wraps one manager operation as a lambda, returning whether the operation started.
     */
    interface Call {
        boolean start(CloudListener listener);
    }

    /** Starts the call and waits for its one answer on the main thread. */
    static Result call(Call call) throws InterruptedException {
        Result result = new Result();
        // An operation that refuses to start fails here at once, without waiting for an answer.
        assertTrue("started", call.start(result));
        // Waits up to about 5 seconds (500 rounds of 10 ms), idling first so that an answer posted
        // to the main thread is delivered.
        for (int i = 0; i < 500 && !result.mDone; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("answered", result.mDone);
        return result;
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("worldcard.cloud.dir", mFolder.newFolder("cloud").getPath());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mManager = CloudStorageManager.getInstance();
    }

    private File newFile(String name, byte[] content) throws Exception {
        File file = mFolder.newFile(name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Signs in, makes WorldCard/backup, uploads a file there, lists it and downloads it back. */
    private void roundTrip(int serviceProvider) throws Exception {
        CloudStorageManager.setServiceProvider(serviceProvider);
        assertFalse(mManager.isLoggedIn(mActivity));
        assertEquals(0, call(l -> mManager.login(mActivity, 0, l)).mReturnCode);
        assertTrue(mManager.isLoggedIn(mActivity));

        // The folder entry returned in the answer's object becomes the destination of the upload
        // and the listing.
        CloudEntry folder = (CloudEntry) call(l -> mManager.createFolder(mActivity, "WorldCard", "backup", 0, l)).mObject;
        File source = newFile("up" + serviceProvider + ".zip", new byte[]{1, 2, 3});
        assertEquals(0, call(l -> mManager.uploadFile(mActivity, folder, "a.zip", source.getPath(), 0, l)).mReturnCode);
        // Lists only files with the zip extension; the answer's object is cast to a list of
        // entries.
        List<CloudEntry> entries = (List<CloudEntry>) call(l -> mManager.listFiles(mActivity, folder, "zip", 0, l)).mObject;
        assertEquals(1, entries.size());
        assertEquals("a.zip", entries.get(0).mName);
        File target = new File(mFolder.getRoot(), "down" + serviceProvider + ".zip");
        // Downloads the single listed entry; its bytes must match the three uploaded.
        assertEquals(0, call(l -> mManager.downloadFile(mActivity, target.getPath(), entries.get(0), 0, l)).mReturnCode);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(target.toPath()));
        // The sign-out answer is not checked; the call only leaves the provider signed out.
        call(l -> mManager.logout(mActivity, 0, l));
    }

    @Test
    public void huaweiDbankRoundTrip() throws Exception {
        roundTrip(4);
    }

    @Test
    public void dropboxRoundTrip() throws Exception {
        CloudStorageManager.setServiceProvider(6);
        // The key is set before the round trip, which switches to provider 6 again without
        // touching the key.
        mManager.setKey(mActivity, "key");
        roundTrip(6);
    }

    @Test
    public void oneDriveRoundTrip() throws Exception {
        roundTrip(8);
    }

    /** Return codes the callers act on: -6 folder there, the extension filter, -5 source gone; signed out nothing starts. */
    @Test
    public void returnCodesAndSignOut() throws Exception {
        CloudStorageManager.setServiceProvider(8);
        call(l -> mManager.login(mActivity, 0, l));
        assertEquals(0, call(l -> mManager.createFolder(mActivity, "WorldCard", "backup", 0, l)).mReturnCode);
        // Creating an existing folder answers -6 but still returns the entry, here with path
        // /WorldCard/backup, so callers can go on using it.
        Result again = call(l -> mManager.createFolder(mActivity, "WorldCard", "backup", 0, l));
        assertEquals(-6, again.mReturnCode);
        CloudEntry folder = (CloudEntry) again.mObject;
        assertEquals("/WorldCard/backup", folder.mPath);

        File zip = newFile("b.zip", new byte[]{4});
        File text = newFile("b.txt", new byte[]{5});
        call(l -> mManager.uploadFile(mActivity, folder, "b.zip", zip.getPath(), 0, l));
        call(l -> mManager.uploadFile(mActivity, folder, "b.txt", text.getPath(), 0, l));
        // Uploading a local file that does not exist answers -1.
        assertEquals(-1, call(l -> mManager.uploadFile(mActivity, folder, "c.zip", new File(mFolder.getRoot(), "none.zip").getPath(), 0, l)).mReturnCode);
        // The filter is given in capitals yet still matches b.zip and leaves out b.txt, so exactly
        // one entry comes back.
        List<CloudEntry> zips = (List<CloudEntry>) call(l -> mManager.listFiles(mActivity, folder, "ZIP", 0, l)).mObject;
        assertEquals(1, zips.size());

        assertEquals(0, call(l -> mManager.deleteFile(mActivity, zips.get(0), 0, l)).mReturnCode);
        File target = new File(mFolder.getRoot(), "gone.zip");
        // Downloading the entry deleted just before answers -5, and no call to the manager fails
        // on the stale entry object.
        assertEquals(-5, call(l -> mManager.downloadFile(mActivity, target.getPath(), zips.get(0), 0, l)).mReturnCode);

        assertEquals(0, call(l -> mManager.logout(mActivity, 0, l)).mReturnCode);
        assertFalse(mManager.isLoggedIn(mActivity));
        // Called directly rather than through call, because signed out the operation returns false
        // and never starts, which call would treat as a failure.
        assertFalse(mManager.listFiles(mActivity, folder, "zip", 0, new Result()));
    }

    /** Without Google's services the Drive sign-in fails and no account is kept. */
    @Test
    public void googleDriveSignInFailsWithoutGoogle() throws Exception {
        CloudStorageManager.setServiceProvider(3);
        // Adding a Google account to the device shows that an account alone is not enough for the
        // sign-in.
        shadowOf(AccountManager.get(mActivity)).addAccount(new Account("someone@example.com", "com.google"));
        assertEquals(-1, call(l -> mManager.login(mActivity, 0, l)).mReturnCode);
        assertFalse(mManager.isLoggedIn(mActivity));
    }
}

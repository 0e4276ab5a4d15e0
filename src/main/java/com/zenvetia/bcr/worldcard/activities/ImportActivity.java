/*
 * Hosts the import screen in one frame and picks which fragment to show from a one-shot import
 * flag kept by AppPreferenceManager and from the launching intent. When the flag is set and the
 * intent is a VIEW carrying a data URI, it opens ImportCategoryFragment for that file path;
 * otherwise it opens the ImportFragment chooser. When the flag is clear, it first asks any running
 * sync to stop, behind a blocking spinner, and waits for it before showing the chooser. The static
 * lists, adapter and clicked position are class-wide, so every instance shares them. A RESULT_OK
 * coming back from ImportContactMain is passed on to this activity's caller.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportAdapter;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportCategoryFragment;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.cloudstorage.CloudEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportActivity extends FragmentActivity {

	public static final int REQUEST_CODE_IMPORT = 9019;
	/**
	 * Static, so these lists outlive any one instance; nothing in this class adds to or clears
	 * them.
	 */
	public static List<CloudEntry> mCloudWCXFList = new ArrayList<CloudEntry>();
	public static List<CloudEntry> mCloudVCFList = new ArrayList<CloudEntry>();
	public static List<File> mLocalWCXFList = new ArrayList<File>();
	public static List<File> mLocalVCFList = new ArrayList<File>();
	public static ImportAdapter mImportAdapter;
	/**
	 * Reset to -1 in onCreate before each fragment is installed; onNewIntent leaves it unchanged.
	 */
	public static int mClickedPosition;
	/**
	 * When true, onActivityResult finishes on any result, whatever the request or result code.
	 */
	private boolean mIsOpenIn = false;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d("ZenveTia", "onNewIntent getImportValue=" + AppPreferenceManager.getInstance().getImportValue(this));
        // The flag is consumed before the intent is inspected, so only the first intent after the
        // flag was set starts an import. Unlike onCreate, there is no fallback to ImportFragment
        // here, and mImportAdapter is not recreated.
        if (AppPreferenceManager.getInstance().getImportValue(this)) {
            AppPreferenceManager.getInstance().setImportValue(this, false);
            if (intent != null) {
    			String action = intent.getAction();
				if (action != null) {
		            if (action.equals(Intent.ACTION_VIEW)) {
		                Uri uri = intent.getData();
		                if (uri != null) {
		                    // Keeps the display on while this window is visible, so the screen
		                    // does not time out during the import; this class never clears the
		                    // flag.
		                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		                    final String importFilePath = uri.getPath();
		                    // 100: vCard file, 101: WorldCard file
		                    int importFileType = importFilePath.endsWith(".vcf") ? 100 : 101;
		                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(importFileType, importFilePath, false)).commit();
		                }
		            }
            	}
            }
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_import);

		// Directories and the card database are prepared before any fragment is attached.
		FileManager.createDirs(this);
		DBManager.mCard.openDatabase(this);
		Log.d("ZenveTia", "onCreate getImportValue=" + AppPreferenceManager.getInstance().getImportValue(this));
		boolean hasImport = false;
        if (AppPreferenceManager.getInstance().getImportValue(this)) {
            // Cleared at once, so a later onCreate of this activity, for example after recreation,
            // takes the sync branch instead.
            AppPreferenceManager.getInstance().setImportValue(this, false);
            if (getIntent() != null) {
    			String action = getIntent().getAction();
    			Log.d("ZenveTia", "onCreate action=" + action);
            	if (action != null) {
		            if (action.equals(Intent.ACTION_VIEW)) {
		            	Log.d("ZenveTia", "onCreate getIntent().getData()=" + getIntent().getData());
		                if (getIntent().getData() != null) {
	                        // Records that a file fragment was installed; without it, the block at
	                        // the end of this branch installs the chooser.
	                        hasImport = true;
		                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		                    final String importFilePath = getIntent().getData().getPath();
		                    Log.d("ZenveTia", "onCreate getImportFilePath=" + importFilePath);
		                    int importFileType = importFilePath.endsWith(".vcf") ? 100 : 101;
		                    mClickedPosition = -1;
		                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(importFileType, importFilePath, false)).commit();
		                    mImportAdapter = new ImportAdapter(this);
		                }
		            }
            	}
            }
            
            Log.d("ZenveTia", "onCreate hasImport=" + hasImport);
            if (!hasImport) {
                mClickedPosition = -1;
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_ImportFragment, ImportFragment.newInstance()).commit();
                mImportAdapter = new ImportAdapter(this);
            }
        }
        else {
            // Set whether or not a sync is currently running.
            MainActivity.mIsStopSync = true;
            if (MainActivity.mSyncService != null && MainActivity.mSyncService.isSyncing()) {
                // The dialog cannot be cancelled, so the screen stays blocked until the wait
                // thread dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(ImportActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.Tips_sync_can_not_operation));
                progressDialog.setCancelable(false);
                progressDialog.show();
                
                // The wait runs off the UI thread, so the spinner keeps drawing while sync winds
                // down.
                new Thread(new Runnable() {

					@Override
					public void run() {
	                	if (MainActivity.mSyncService != null && MainActivity.mSyncService.isSyncing()) {
	                        // Wait for syncing service be destroyed before update ui.
	                        MainActivity.mSyncService.setDestroy(true);
	                        synchronized (MainActivity.mSignal) {
	                            try {
	                                // Timed, because the sync clears isSyncing() only after the
	                                // message whose handling notifies mSignal.
	                                while (MainActivity.mSyncService.isSyncing()) {
	                                    MainActivity.mSignal.wait(1000);
	                                }
	                            } catch (InterruptedException e1) {
	                                e1.printStackTrace();
	                            }
	                        }
	                        MainActivity.mSyncService.setDestroy(false);
	                        
	                        if (progressDialog != null) {
	                            progressDialog.dismiss();
	                        }

	
	                        // Notify other thread that it want continue.
	                        synchronized (MainActivity.mSignal) {
	                            MainActivity.mSignal.notifyAll();
	                        }
	                	}
	                	

                		// Reached whether or not a wait was needed, so the chooser is shown in
                		// both cases.
                		mClickedPosition = -1;
                		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_ImportFragment, ImportFragment.newInstance()).commit();
                		mImportAdapter = new ImportAdapter(ImportActivity.this);
						
					}
                	
                }).start();
            }
            else {
        		// No sync is running, so the chooser is installed directly without a spinner.
        		mClickedPosition = -1;
        		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_ImportFragment, ImportFragment.newInstance()).commit();
        		mImportAdapter = new ImportAdapter(this);
            }
        }
	}

	/**
	 * These three overrides only call super, so the behaviour is FragmentActivity's own.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The open-in case closes on any returning activity.
		if (mIsOpenIn) {
			finish();
		}
	    else if(resultCode == RESULT_OK && requestCode == ImportContactMain.REQUEST_CODE_IMPORT) {
	    	this.setResult(RESULT_OK);
	    	finish();
	    }
	}
}

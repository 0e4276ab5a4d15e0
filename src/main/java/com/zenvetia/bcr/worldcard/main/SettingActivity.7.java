package com.zenvetia.bcr.worldcard.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.cloud.drive.CloudManager;
import java.util.ArrayList;

public final class SettingActivity extends PreferenceActivity {

	private static Global mGlobal = null;
	private String mProductSN = "";
	private Preference mBackupPathPref = null;
	private Preference mCloudPref = null;
	private boolean mIsBackupToCloud = false;
	private boolean mIsRestoreFromCloud = false;
	private ArrayList<String> mRegAccountNameList = new ArrayList<>();
	private EditText mProduct_sn1 = null;
	private EditText mProduct_sn2 = null;
	private EditText mProduct_sn3 = null;
	private EditText mProduct_sn4 = null;
	private EditText mEmailAccount = null;
	private String mSelectAccount = null;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// login success
				mGlobal.mCloudManager.onActivityResult(2, resultCode, data);
			} else {
				removeDialog(119);
				
				int cloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);	
				if( cloudDriveType == 0){
					mGlobal.mCloudManager.disableCloud(101);
					mGlobal.mCloudManager.logout(101);
				}
				else if( cloudDriveType == 1){
					mGlobal.mCloudManager.disableCloud(102);
					mGlobal.mCloudManager.logout(102);
				}
				else if( cloudDriveType == 2){
					mGlobal.mCloudManager.disableCloud(100);					
					mGlobal.mCloudManager.logout(100);
				}

				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(this, -1);
				mCloudPref.setSummary(getResources().getString(R.string.main_setting_sync_notsync_message));
			}
		} else if (requestCode == 2001) {
			removeDialog(119);
			if (resultCode == RESULT_OK) {
				if (mIsBackupToCloud) {
					mIsBackupToCloud = false;
					CreateCloudBackupDLG();
				} else if (mIsRestoreFromCloud) {
					mIsRestoreFromCloud = false;
					showDialog(111);
					SearchCloudBackupThread searchThread = new SearchCloudBackupThread();

					if (searchThread != null)
						searchThread.start();
				}

			} else {
				
				int cloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);
				
				if( cloudDriveType == 0){
					mGlobal.mCloudManager.disableCloud(101);
					mGlobal.mCloudManager.logout(101);
				}
				else if( cloudDriveType == 1){
					mGlobal.mCloudManager.disableCloud(102);
					mGlobal.mCloudManager.logout(102);
				}
				else if( cloudDriveType == 2){
					mGlobal.mCloudManager.disableCloud(100);					
					mGlobal.mCloudManager.logout(100);
				}

				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(this, -1);
				mCloudPref.setSummary(getResources().getString(R.string.main_setting_sync_notsync_message));
			}
		} else if (resultCode == 2003) {
			removeDialog(119);
		}
	}

	Dialog CreateCloudDriveDLG() {
		String[] items = getResources().getStringArray(R.array.CLOUD_DRIVE_ARRAY);

		final Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.main_setting_dialog_cloud_title).setItems(
						items, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichStr) {
								removeDialog(64);

								String[] items = getResources().getStringArray(
										R.array.CLOUD_DRIVE_ARRAY);
								mGlobal.mCloudManager = CloudManager.getInstance();
								if (whichStr == 0) {
									PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, 0);
									
									mCloudPref.setSummary(items[whichStr]);
									
									showDialog(119);
									mGlobal.mCloudManager
											.enableCloud(101);
									mGlobal.mCloudManager.onCreate(SettingActivity.this);
									mGlobal.mCloudManager
											.setHandler(
													101,
													mHandler,
													R.id.udm_authentication_finish);
									mGlobal.mCloudManager
											.login(101);
								} else if (whichStr == 1) {
									if (Integer.parseInt(Build.VERSION.SDK) > 13) {

										PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, 1);									
										
										mCloudPref.setSummary(items[whichStr]);									
										mGlobal.mCloudManager
												.enableCloud(102);
										mGlobal.mCloudManager.onCreate(SettingActivity.this);
										mGlobal.mCloudManager
												.setHandler(
														102,
														mHandler,
														R.id.udm_authentication_finish);
										mGlobal.mCloudManager
												.login(102);

									} else {
										showDialog(72);
									}

								} else if (whichStr == 2) {
									
									showDialog(119);
									
									PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, 2);
									
									mCloudPref.setSummary(items[whichStr]);
									
									mGlobal.mCloudManager
											.setHandler(100,
													mHandler,
													R.id.udm_authentication_finish);
									mGlobal.mCloudManager
											.enableCloud(100);
									mGlobal.mCloudManager.onCreate(SettingActivity.this);
								}

							}

						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mIsRestoreFromCloud = false;
						mIsBackupToCloud = false;
						removeDialog(64);
					}
				}).create();

		return dialog;
	}

	Dialog CreateCloudNotSupportDLG() {
		final Dialog dialog = new AlertDialog.Builder(this).setTitle(
				R.string.app_name).setCancelable(false).setMessage(
				R.string.warning_huawei_not_support).setPositiveButton(
				R.string.common_ok_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(72);
					}
				}).create();

		return dialog;
	}

    Dialog CreateRegisterDLG() {
    	LinearLayout registerView = null;   	    	
    	
        LayoutInflater factory = getLayoutInflater();
        if (factory != null) {
            if (!CommonUtility.isExistGoogleAccount(this)) {
            	registerView = (LinearLayout)factory.inflate(R.layout.cn_register, null);
            }
            else {
            	registerView = (LinearLayout)factory.inflate(R.layout.register, null);
            }
            
            if (registerView != null) {
                TextView myTextView = (TextView)registerView.findViewById(R.id.get_activation_code);
                myTextView.setClickable(true);
                String strMoreInfo = CommonUtility.getAcUrl(this);
                String strMoreInfo2 = getResources().getString(R.string.main_ac_hint);
                String linkString = "<a href=\"" + strMoreInfo + "\">" + strMoreInfo2 + "</a>";
                myTextView.setText(Html.fromHtml(linkString));
                myTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	String strMoreInfo = CommonUtility.getAcUrl(SettingActivity.this);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(strMoreInfo));
                        startActivity(i);
                    }
                });
                
                
                if (!CommonUtility.isExistGoogleAccount(this)) {
                	mEmailAccount = (EditText)registerView.findViewById(R.id.product_account); 
                } else {
                    mRegAccountNameList.clear();
                    CommonUtility.getAccountExpandList(this, mRegAccountNameList);
                    
                    Spinner accountSpinner = (Spinner)registerView.findViewById(R.id.account_spinner);
            		
            		if(accountSpinner!=null){
            			accountSpinner.setFocusable(false);
            		}
            		 
                    if (accountSpinner != null && mRegAccountNameList.size() > 0) {
                        // Tell the Spinner what data to present
                        ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(this,
                                                     android.R.layout.simple_spinner_item,
                                                     mRegAccountNameList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        accountSpinner.setAdapter(adapter);
                        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView aAdapterView, View aView,
                                                       int aPosition, long aID) {
                                mSelectAccount = aAdapterView.getSelectedItem().toString();
                            }

                            public void onNothingSelected(AdapterView aAdapterView) {
                            }
                        });
                    }
                }
                
                mProduct_sn1 = (EditText)registerView.findViewById(R.id.product_sn1);
                if (mProduct_sn1 != null) {
                	mProduct_sn1.requestFocus();
                	mProduct_sn1.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (s.toString().length() == 4)//size as per your requirement
							{
								mProduct_sn2.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
											
						}
					});
                }
                
                mProduct_sn2 = (EditText)registerView.findViewById(R.id.product_sn2);
                if (mProduct_sn2 != null) {
                	mProduct_sn2.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (s.toString().length() == 4)//size as per your requirement
							{
								mProduct_sn3.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
									if (s.toString().length() == 0) {
										mProduct_sn1.requestFocus();
									}
								}
					});
                }
                
                mProduct_sn3 = (EditText)registerView.findViewById(R.id.product_sn3);
                if (mProduct_sn3 != null) {
                	mProduct_sn3.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (s.toString().length() == 4)//size as per your requirement
							{
								mProduct_sn4.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
									if (s.toString().length() == 0) {
										mProduct_sn2.requestFocus();
									}
								}
					});
                }
                
                mProduct_sn4 = (EditText)registerView.findViewById(R.id.product_sn4); 
                if (mProduct_sn4 != null) {
                	mProduct_sn4.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
												
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
									if (s.toString().length() == 0) {
										mProduct_sn3.requestFocus();
									}
								}
					});
                }
            	
            }
        }

        AlertDialog.Builder a = new AlertDialog.Builder(this);
        a.setView(registerView);
        a.setTitle(getResources().getString(R.string.main_no_account_title));
        a.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface aDialog) {
                removeDialog(56);
            }
        });
        a.setNegativeButton(R.string.common_send_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialog, int whichButton) {
        		{
                    if (!CommonUtility.checkInternetConnection( SettingActivity.this)) {
                        Toast.makeText(SettingActivity.this,
                            getResources().getString(R.string.main_ac_network_warning), Toast.LENGTH_LONG).show();
                		return;
                    }
                    removeDialog(56);
                    boolean isRegister = true;
                    if (!CommonUtility.isExistGoogleAccount(SettingActivity.this) ) {
                    	if (mEmailAccount != null) {
                    		mSelectAccount = mEmailAccount.getText().toString();
                    	}
                    	if (mSelectAccount == null || mSelectAccount.length() == 0) { // Email account
                            Message msg = new Message();
                            msg.what = -6002;
                            mCheckerHandler.sendMessage(msg);
                            isRegister = false;
                        }
                    }
                    if (isRegister) {
            	        if (mProduct_sn1 != null && mProduct_sn2 != null && mProduct_sn3 != null && mProduct_sn4 != null) {    	            
            	        	String productSN1 = mProduct_sn1.getText().toString();
            	        	String productSN2 = mProduct_sn2.getText().toString();
            	        	String productSN3 = mProduct_sn3.getText().toString();
            	        	String productSN4 = mProduct_sn4.getText().toString();
            	        	if (productSN1.length() == 4 && productSN2.length() == 4 && productSN3.length() == 4 && productSN4.length() == 4) {
	            	        	mProductSN = productSN1 + productSN2 + productSN3 + productSN4;
	
	            	        	// A progress dialog would be nice to keep the user entertained    
	            	        	mProgressDialog = ProgressDialog.show(SettingActivity.this, null, getString(R.string.main_ac_activating),
	            	        			true);
	            	        	  
	            	            Thread checker = new Thread()
	            	            {
	            	                public void run ()
	            	                {    
	            	                	String btDataDir = getApplicationInfo().dataDir + "/";
	            	                    String szMACAddress = "";
	                                    if (!CommonUtility.isExistGoogleAccount( SettingActivity.this)) {
	                                    	String szWifiMac = PPLicenseChecker
	                                            .getWifiMacAddress(SettingActivity.this);
	                                    	if (szWifiMac != null)
	                                    		szMACAddress = szWifiMac.toUpperCase();
	                                    } else {
	                                    	szMACAddress = mSelectAccount.toUpperCase();
	                                    }
	                                    
	            	                    String szGoogleAccount = mSelectAccount;
	            	                    String szSN = mProductSN;
	            	                    String szActionName = "register";
	            	                    int nCheckerState = -6004;

	            	                    if(szGoogleAccount.length() > 0 && szSN.length() > 0 && szMACAddress.length() > 0 ) 
	            	                    {
	            	                        String szDeviceParam = PPLicenseChecker.getUrlData(szActionName,
	            	                            szSN, szMACAddress, 2, szGoogleAccount);
	
	            	                        PPLicenseChecker licenseChecker = new PPLicenseChecker();    
	            	                        nCheckerState = licenseChecker.doServerChecker("http://license.example/Register/PPRManage.dll?v=100&dt=YOUR_DT_TOKEN",
	            	                            szDeviceParam, szMACAddress, btDataDir);
	            	                        if (nCheckerState == 1 ||
	            	                            nCheckerState == 3) {
	
	            	                            mGlobal.mIsLitePurchased = true;                   
	
	                                    		String szDate = DateUtility.getActivationDateInfo();
	                                            PreferenceInfo.getInstance().setActivationDate(SettingActivity.this, szDate);
	                                            PreferenceInfo.getInstance().setActivationCode(SettingActivity.this, szSN);
	            							    PreferenceInfo.getInstance().setActivationAccount(SettingActivity.this, szMACAddress);
	            							    PreferenceInfo.getInstance().setActivationMode(SettingActivity.this, 1);
	            	                        } 
	            	                    } else if (szMACAddress == null || szMACAddress.length() == 0) {
	            	                        nCheckerState = -6001;
	            	                    } else if (szGoogleAccount == null || szGoogleAccount.length() == 0) { 
	            	                        nCheckerState = -6002;
	            	                    } 
	                                    
	                                    Message msg = new Message();
	                                    msg.what = nCheckerState;
	                                    mCheckerHandler.sendMessage(msg);            

	            	                }
	            	            };
	            	            checker.start();
            	        	} else if (productSN1.length() == 0 && productSN2.length() == 0 && productSN3.length() == 0 && productSN4.length() == 0) {
            	        		Message msg = new Message();
                                msg.what = -6005;
                                mCheckerHandler.sendMessage(msg);
            	        	} else {            	        		
		                        Message msg = new Message();
		                        msg.what = -6000;
		                        mCheckerHandler.sendMessage(msg);
            	        	}
                        }
                    }
                } 
            }
            
        });
        a.setPositiveButton(R.string.common_cancel_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                removeDialog(56);
            }
        });

        return a.create();
    }

    private final class AboutOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		public boolean onPreferenceClick(Preference preference) {
			CommonUtility.startActivity(SettingActivity.this,
					AboutActivity.class, false);
			return true;
		}
	}
    
	private final class AcCodeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		public boolean onPreferenceClick(Preference preference) {
            showDialog(56);
			return true;
		}
	}
	
    private final class BackupOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		public boolean onPreferenceClick(Preference preference) {
			boolean hasSdcard = CommonUtility.hasStorageOnSDCard(SettingActivity.this, true);

			if (hasSdcard == false) {
				Toast.makeText(SettingActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
				return true;
			}

			if (mBackupPathPref.getSharedPreferences().getString(
					"operating_backup_path_key", "")
					.compareToIgnoreCase("operating_backup_path_key") != 0) {
				showDialog(39);
				return true;
			}

			boolean isInternetConnected = CommonUtility.checkInternetConnection(SettingActivity.this);			
			if(isInternetConnected == false){
				Toast.makeText(SettingActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
				return true;
			}
			
			int cloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

			int driveId = -1;
			if( cloudDriveType == 0)
				driveId = 101;
			else if(cloudDriveType == 1)
				driveId = 102;
			else if( cloudDriveType == 2)
				driveId = 100;

			if (driveId != -1) {

				mGlobal.mCloudManager = CloudManager.getInstance();
				
				if (cloudDriveType == 2){
					mGlobal.mCloudManager.setHandler(driveId, mHandler,
							R.id.udm_backup_file_authentication);
					mGlobal.mCloudManager
							.enableCloud(100);
					mGlobal.mCloudManager.onCreate(SettingActivity.this);
				}
				else{
					mGlobal.mCloudManager.enableCloud(driveId);
					mGlobal.mCloudManager.onCreate(SettingActivity.this);
					mGlobal.mCloudManager.login(driveId);

					if (mGlobal.mCloudManager != null
							&& mGlobal.mCloudManager
									.isLogin(driveId)) {
						CreateCloudBackupDLG();
					} else {
						mIsBackupToCloud = true;
					}
				}				
			} else {
				mIsBackupToCloud = true;
				showDialog(64);
			}

			return true;
		}
	}	
}

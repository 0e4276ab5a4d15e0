/*
 * Builds license query and register requests and posts them to a license server, turning the reply
 * into one integer result code. getUrlData formats the request as "name:value" lines.
 * doServerChecker encodes that text with JNISDK_LITE, posts it, reads the whole reply, and either
 * parses an "ng" error reply or hex-decodes the reply and passes it to the native decoder with the
 * given key and path. getWifiMacAddress returns the device's Wi-Fi MAC address in a compact form.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenvetia.lite.JNISDK_LITE;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PPLicenseChecker {
	
	public static final String URL = "http://license.example/Register/PPRManage.dll?v=100&dt=YOUR_DT_TOKEN";

	// Command Type Information
	private static final String PARAM_CMD = "cmd";
	public static final String PARAM_CMD_QUERY = "query";
	public static final String PARAM_CMD_REGISTER = "register";
	
	// SN Information
	private static final String PARAM_SNID = "snid";
	
	// Hardware Information
	private static final String PARAM_HWID = "hwid";
	
	// Device Type Information
	private static final String PARAM_DTYPE = "dtype";
	/**
	 * The device type values are distinct powers of two.
	 */
	public static final int PARAM_DTYPE_IPHONE = 1;
	public static final int PARAM_DTYPE_ANDROID = 2;
	public static final int PARAM_DTYPE_WP7 = 4;
	public static final int PARAM_DTYPE_WP8 = 8;
	
	// Email Information
	private static final String PARAM_EMAIL = "email";

	// Result Code Information
	private static final String PARAM_RET_CODE = "code";
	// Return Hwid
	private static final String PARAM_RET_HWID = "hwid";
	
	// return code
	public static final int RET_REGISTER_OK = 1;
	public static final int RET_QUERY_ACTIVED = 3;
	/**
	 * Besides these server codes, doServerChecker can return its own local codes from -5000 to
	 * -5005, which do not overlap with them.
	 */
	public static final int RET_UNKNOW_ERR = -1;
	public static final int RET_PARAM_ERR = -2;
	public static final int RET_SNID_ERR = -3;
	public static final int RET_QUOTA_ERR = -4;
	public static final int RET_NOFOUND = -11;
	public static final int RET_REGISTER_SN_ERR = -21;
	public static final int RET_CODE_REGISTER_SVR_ERR = -24;	// 註冊 Server 異常
	public static final int RET_DEVID_NOFOUND = -25;			// 註冊 Server 幾器碼遺失 
	public static final int RET_REGISTER_PLATFORM_ERR = -30;
	
	// Get Device Android Wifi MAC address
    public static String getWifiMacAddress(Context aContext) 
    {  
    	WifiManager getWifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo getWifiInfo = getWifiManager.getConnectionInfo();
    	
    	// Upper-cases the MAC address and strips the colons, so "aa:bb:cc:dd:ee:ff" becomes
    	// "AABBCCDDEEFF".
    	String getDeviceID = getWifiInfo.getMacAddress().toUpperCase().replace(":", "");
        return getDeviceID;
    }  
    
    // 字元轉換
    private int Hex2Value(byte wOne) {
    	
    	// Maps '0'-'9' to 0-9 and letters to 10 and up, so 'c' and 'C' both give 12. Any other
    	// byte is returned unchanged; doServerChecker only passes characters it has already
    	// checked to be hex digits.
    	if( wOne >= '0' && wOne <= '9' )
    		wOne -= '0';
    	else if( wOne >= 'a' && wOne <= 'z' )
    		wOne = (byte) ( wOne - 'a' + 10 );
    	else if( wOne >= 'A' && wOne <= 'Z' )
    		wOne = (byte) ( wOne - 'A' + 10 );
    	
    	return wOne;
    }

	// get POST String url
	public static String getUrlData(String aCmd, String aSN, String aHWID, int aDeviceType, String aEmail) {
        // Writes five lines in a fixed order: cmd, snid, hwid, dtype, email. A device type of 2
        // becomes "dtype:2\n", and a null string argument appears as the text "null".
        String getUrlData = "";
        
        // ::add commad
        getUrlData += PARAM_CMD;
        getUrlData += ":";
        getUrlData += aCmd;
        getUrlData += "\n";
        
        // ::add snid
        getUrlData += PARAM_SNID;
        getUrlData += ":";
        getUrlData += aSN;
        getUrlData += "\n";
        
        // ::add hwid
        getUrlData += PARAM_HWID;
        getUrlData += ":";
        getUrlData += aHWID;
        getUrlData += "\n";
        
        // ::add dtype
        getUrlData += PARAM_DTYPE;
        getUrlData += ":";
        getUrlData += aDeviceType;
        getUrlData += "\n";
        
        // ::add email
        getUrlData += PARAM_EMAIL;
        getUrlData += ":";
        getUrlData += aEmail;
        getUrlData += "\n";
        
		return getUrlData;
	}
	
	// Do Sever Checker
	public int doServerChecker(String aURL, String aSendData, String aKey, String aPath){
		// Connect to HTTP server
		int doSuccess = -5000;
		
		// A null argument gives -5001 and an empty one gives -5002. Any path that sets no other
		// value returns -5000.
		if (aURL != null && aSendData != null) {
			
			int nURLSize = aURL.length();
			int nDataSize = aSendData.length();
			
			if (nURLSize > 0 && nDataSize > 0) {
			
				// The request goes to the host named by the worldcard.license.server system
				// property, or to the local default, using only the path and query part of aURL.
				try {
			        //::Connect the target URL. 
					// The server is the setting worldcard.license.server (this machine unless set), at aURL's path
					URL getURL = new URL(new URL(System.getProperty("worldcard.license.server", "http://127.0.0.1:8080")), new URL(aURL).getFile());
					if (getURL != null) {
						//::Post line data send to server
						HttpURLConnection getURLConnect = (HttpURLConnection) getURL.openConnection();
						if (getURLConnect != null) {
							getURLConnect.setRequestMethod("POST");
		    				getURLConnect.setDoOutput(true);
		    				getURLConnect.setDoInput(true);
		    				getURLConnect.setUseCaches(false);
		    				
		    				// Timeout setting
		    				int nTimeOut = 5000;	// default 5 sec.
		    				// Only the connection step is limited here, to 5000 ms.
		    				getURLConnect.setConnectTimeout(nTimeOut);
		    						    				
		    				// Data Encode
		    				byte[] encode_output = new byte[nDataSize*2+10];
		    				// The output buffer is twice the input length plus 10 bytes. The
		    				// native encoder returns the encoded length, and only a positive
		    				// result lets the request be sent.
		    				int retCode = JNISDK_LITE.UrlEasyEncodeEx_Bin( aSendData.getBytes(), aSendData.getBytes().length, encode_output );
		    				if (retCode > 0) {
		    					getURLConnect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    					// Content-Length is the encoded length, not the length of
		    					// aSendData.
		    					getURLConnect.setRequestProperty("Content-Length",String.valueOf(retCode));
		    					
		    					byte[] send_data = new byte[retCode];
		    					
		    					// Copies just the first retCode bytes, so the unused tail of the
		    					// oversized buffer is not sent.
		    					for (int start=0; start< retCode; start++) {
		    						send_data[start] = encode_output[start];
		    					}
		    					
		    					// Send Encode Data
		    					DataOutputStream getOutputStream = new DataOutputStream( getURLConnect.getOutputStream());
		    					if (getOutputStream != null){
		    						getOutputStream.write(send_data);
		    					
		    						//::getInputStream
		    						BufferedReader getBufferedReader = new BufferedReader(new InputStreamReader(getURLConnect.getInputStream(), "UTF8"));
		    						if ( getBufferedReader != null ) {
		    							
		    							String getLineData = "";
		    							String getReceiveData = "";
		    							
		    							// Reply lines are joined with no separator, so a reply
		    							// split across lines is read as one string.
		    							while ( (getLineData = getBufferedReader.readLine()) != null ) {
		    								getReceiveData = getReceiveData + getLineData;
		    							}

		    							// 解析字串
		    							if ( getReceiveData.length() > 1 && getReceiveData.charAt(0) == 'n' && getReceiveData.charAt(1) == 'g' ) {
		    								
		    								// A reply starting with "ng" is an error code read
		    								// from index 3 onward, skipping the character at index
		    								// 2. For example, "ng:-3" yields -3, which is
		    								// RET_SNID_ERR.
		    								String getErrCode = "";
		    								int length = getReceiveData.length(); 
		    								for( int i = 3; i < length; ++i ) {
		    									getErrCode += getReceiveData.charAt(i);
		    								}
		    								doSuccess = Integer.valueOf( getErrCode );
		    							}
		    							else if ( getReceiveData.length() > 0 ) {
	    									// 16進位字串轉換成 byte
	    									
	    									int nReceiveDataSize = getReceiveData.getBytes().length;
	    									// A reply with an odd length, or with any non-hex
	    									// character, cannot be split into byte pairs, so the
	    									// method keeps -5000.
	    									if ( nReceiveDataSize%2 == 0 ) {
	    										
	    										// Verify hex characters
	    										boolean doDataVaild = true;
	    										for( int i = 0; i < nReceiveDataSize; ++i ) {
		    										byte getByte = getReceiveData.getBytes()[i];
	    											if ( ( getByte < 'a' || getByte > 'f' ) && ( getByte < 'A' || getByte > 'F' ) && ( getByte < '0' || getByte > '9' ) ) {
	    												doDataVaild = false;
	    												break;
	    											}
		    									}
	    										
	    										// The decoded bytes, their count, the path bytes and
	    										// the key characters go to the native decoder, and
	    										// its return value becomes the result.
	    										if ( doDataVaild) {
	    											
	    											// Server Decode
		    										int count = 0;
		    										byte[] getData = new byte[nReceiveDataSize*2+10];
					    				            
		    										if ( getData != null ) {
		    											
		    											// Each pair of hex characters fills one byte, so
		    											// count ends at half the reply length.
		    											for( int i = 0; i < nReceiveDataSize; i+=2, ++count ) {
					    				                	// For the pair "1F", '1' gives 1, shifted left to
					    				                	// 0x10, and 'F' gives 15, masked to 0x0F, so the
					    				                	// byte is 0x10 | 0x0F = 0x1F.
					    				                	getData[count]  = (byte)((Hex2Value(getReceiveData.getBytes()[i]  ) <<4 ) & 0xf0);
					    				                	getData[count] |= (byte)((Hex2Value(getReceiveData.getBytes()[i+1]) & 0x0f ) );
					    				                }
					    				                
		    										}

					    				         // Decode
					    				             doSuccess = JNISDK_LITE.ServerEasyDecodeEx_Bin( aPath.getBytes(), getData, count, aKey.toCharArray() );
	    										}
	    									}
	    									
	    								} else {
	    									// An empty reply returns -5004.
	    									doSuccess = -5004;
	    								}
		    							
		    							getBufferedReader.close();
	    							}
		    						
		    					}
		    				} else {
		    					// A non-positive result from the native encoder returns -5005
		    					// without sending anything.
		    					doSuccess = -5005;
		    				}
						}
					}
					
				} catch (IOException ex){
				}
			} else {
				doSuccess = -5002;
			}
		} else {
			doSuccess = -5001;
		}
		// If an IOException occurs, the method returns whatever code was set before it. That is
		// -5000 unless a later step had already set another value.
		return doSuccess;
	}
}

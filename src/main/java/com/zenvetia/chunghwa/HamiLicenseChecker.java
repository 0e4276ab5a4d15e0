/*
 * Runs a license check against a remote authorization service on a background thread and reports
 * the outcome to the caller's Handler. The request URL is built from the service id, app id, OS
 * release and device model, and the subscriber id is sent as a request header. The XML reply is
 * parsed into an RDATA record. A single HAMI_CHECK_FINISH message then carries the result code in
 * arg1 and the parsed record, or null, in obj.
 */
package com.zenvetia.chunghwa;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HamiLicenseChecker {

	public static final int HAMI_CHECK_FINISH = 1;
	public static final int HIRE_TYPE_23G = 1;
	public static final int HIRE_TYPE_ASSURED_TALK = 2;
	public static final int HIRE_TYPE_PREPAID_CARD = 3;
	public static final int HIRE_TYPE_4G = 41;

	public static final String RESULT_CODE = "RESULT_CODE";
	/**
	 * The value is 86,400,000, so it counts milliseconds.
	 */
	public static final long MAX_CHECK_SECOND = 24 * 60 * 60 * 1000; // 24
	                                                                 // Hour
	public static final String SERVICE_ID = "Z014";
	private static final String AUTH_URL = "https://hamifans.emome.net/HamiPass/AuthCS?";
	private static final String APP_ID = "YOUR_APP_ID";
	private static final String OS_NAME = "Android";

	private static final int MAX_CONNECT_TIMEOUT = 5000;
	private Handler mHandler = null;
	private String mIMSDI = null;

	/**
	 * The subscriber id is passed in already prepared; Verification gives it the DES-encrypted
	 * form, or an empty string when the device reports none.
	 */
	HamiLicenseChecker(Handler aHandler, String aIMSDI) {
		mHandler = aHandler;
		mIMSDI = aIMSDI;
	}

	/**
	 * These codes travel in Message.arg1; the checker itself only sets SUCCESS, FAIL or ERROR.
	 */
	public static final class RESPONSE {
		public static final int SUCCESS = 0;
		public static final int FAIL = -1;
		public static final int MANUAL = -2;
		public static final int DISCONNECT = -3;
		public static final int ERROR = -4;
	}

	/**
	 * Each field holds the text of the matching reply element, and stays null when the reply has
	 * no such element.
	 */
	public static final class RDATA {
		public String mResult = null;
		public String mNop = null;
		public String mSubType = null;
		public String mSubNo = null;
		public String mSac = null;
		public String mTransID = null;
		public String mMac = null;
		public String mMessage = null;
	}

	public static final String SERVICE_NAME = "OOO";
	/**
	 * These codes are compared against RDATA.mMessage by Verification to choose how a failed check
	 * is reported.
	 */
	public static final String ERROR_001 = "001";
	public static final String ERROR_002 = "002";
	public static final String ERROR_011 = "011";
	public static final String ERROR_012 = "012";
	public static final String ERROR_013 = "013";
	public static final String ERROR_014 = "014";
	public static final String ERROR_015 = "015";
	public static final String ERROR_016 = "016";
	public static final String ERROR_050 = "050";
	public static final String ERROR_051 = "051";
	public static final String ERROR_099 = "099";

	private String getAuthUrl(String aOSVersion, String aDevice) {
		// The server is the setting worldcard.license.server (this machine unless set), at AUTH_URL's path
		String hamiURL = System.getProperty("worldcard.license.server", "http://127.0.0.1:8080") + AUTH_URL.substring(AUTH_URL.indexOf('/', "https://".length()));
		// Parameters are appended without URL encoding; doHamiChecker later replaces spaces with
		// underscores in the whole string.
		hamiURL += "serviceId=" + SERVICE_ID;
		hamiURL += "&appId=" + APP_ID;
		hamiURL += "&os=" + aOSVersion;
		hamiURL += "&device=" + aDevice;
		return hamiURL;
	}

	/**
	 * Returns "0" when either input is null; otherwise the first ten characters of both strings
	 * are read, so shorter strings throw StringIndexOutOfBoundsException.
	 */
	protected String ComputeMac(String InSIM, String InMac) {
		int i = 0;
		String mac_String = null;
		long N0 = 0;
		int lMac = 0;

		if (InSIM == null || InMac == null)
			return ("0");

		if (InSIM.endsWith("*") == false) {
			// Each step multiplies character codes in int arithmetic before adding to the long
			// total, and the total is cast back to int at the end. For "1111111111" with itself
			// (each code 49), the steps give 16807, 16464, 28469, 14063, 30870, 30674, 30772,
			// 31115, 47922 and finally 52724, returned as "52724".
			i = InSIM.charAt(0);
			i *= 7;
			i *= InMac.charAt(0);
			N0 = i;

			i = InSIM.charAt(1);
			i *= 6;
			N0 -= i + InMac.charAt(1);

			i = InSIM.charAt(2);
			i *= 5;
			i *= InMac.charAt(2);
			N0 += i;

			i = InSIM.charAt(3);
			i *= 6;
			i *= InMac.charAt(3);
			N0 -= i;

			i = InSIM.charAt(4);
			i *= 7;
			i *= InMac.charAt(4);
			N0 += i;

			i = InSIM.charAt(5);
			N0 -= i * 3 + InMac.charAt(5);

			i = InSIM.charAt(6);
			N0 += i * 3 - InMac.charAt(6);

			i = InSIM.charAt(7);
			i *= 6;
			N0 += i + InMac.charAt(7);

			i = InSIM.charAt(8);
			i *= 7;
			i *= InMac.charAt(8);
			N0 += i;

			i = InSIM.charAt(9);
			i *= 2;
			i *= InMac.charAt(9);
			N0 += i;

			lMac = (int) N0;
			mac_String = String.valueOf(lMac);
			return (mac_String);
		}
		lMac = Integer.valueOf(InSIM).intValue();
		lMac = lMac + 2184;
		mac_String = String.valueOf(lMac);
		return (mac_String);
	}

	protected RDATA parserDataXML(InputStream aInputStream) throws Exception {
		NodeList childList = null;
		NodeList listResult = null;
		NodeList listNop = null;
		NodeList listSubType = null;
		NodeList listSubNo = null;
		NodeList listSac = null;
		NodeList listTransId = null;
		NodeList listMac = null;
		NodeList listMessage = null;

		RDATA aRData = new RDATA();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the server response
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(aInputStream);
		Element rootElement = document.getDocumentElement();

		childList = rootElement.getChildNodes();

		// The inner searches do not depend on i, so each pass repeats the same lookups across the
		// whole tree, and a reply whose root has no child nodes leaves every field null.
		for (int i = 0; i < childList.getLength(); i++) {
			// getElementsByTagName matches at any depth, and each inner loop overwrites the field,
			// so the last matching element in document order wins.
			listResult = rootElement.getElementsByTagName("result");
			for (int j = 0; j < listResult.getLength(); j++) {
				aRData.mResult = listResult.item(j).getTextContent();
			}

			listNop = rootElement.getElementsByTagName("nop");
			for (int j = 0; j < listNop.getLength(); j++) {
				aRData.mNop = listNop.item(j).getNodeValue();
			}

			listSubType = rootElement.getElementsByTagName("subType");
			for (int j = 0; j < listSubType.getLength(); j++) {
				aRData.mSubType = listSubType.item(j).getTextContent();
			}

			listSubNo = rootElement.getElementsByTagName("subNo");
			for (int j = 0; j < listSubNo.getLength(); j++) {
				aRData.mSubNo = listSubNo.item(j).getTextContent();
			}

			listSac = rootElement.getElementsByTagName("sac");
			for (int j = 0; j < listSac.getLength(); j++) {
				aRData.mSac = listSac.item(j).getTextContent();
			}

			listTransId = rootElement.getElementsByTagName("transId");
			for (int j = 0; j < listTransId.getLength(); j++) {
				aRData.mTransID = listTransId.item(j).getTextContent();
			}

			listMac = rootElement.getElementsByTagName("mac");
			for (int j = 0; j < listMac.getLength(); j++) {
				aRData.mMac = listMac.item(j).getTextContent();
			}

			listMessage = rootElement.getElementsByTagName("message");
			for (int j = 0; j < listMessage.getLength(); j++) {
				aRData.mMessage = listMessage.item(j).getTextContent();
			}

		}
		return aRData;
	}

	/**
	 * Every exit path reaches the finally block, so the handler always gets exactly one message
	 * per call, even when the URL or the parse fails.
	 */
	public void doHamiChecker() {
		new Thread() {
			public void run() {

				InputStream inputStream = null;
				HttpURLConnection httpConnection = null;
				RDATA aRData = null;
				Message msg = new Message();
				// FAIL remains the result when a reply arrives but lacks a result element or its
				// text is not "success".
				int result = RESPONSE.FAIL;
				try {
					String osVersion = OS_NAME + "_"
					        + android.os.Build.VERSION.RELEASE;
					String devive = android.os.Build.MANUFACTURER + "_"
					        + android.os.Build.MODEL;

					String url = getAuthUrl(osVersion, devive);
					// Spaces in the release or model string, as in "Android_8.0 _Model X", become
					// underscores, since a URL cannot carry raw spaces.
					url = url.replace(" ", "_");

					URL MyURL = new URL(url);
					httpConnection = (HttpURLConnection) MyURL.openConnection();
					if (httpConnection != null) {
						// The request is a POST with no body: the output stream is opened and
						// closed without any bytes written, and the payload is the query string
						// plus the IMSI header.
						httpConnection.setRequestMethod("POST");
						httpConnection.setDoOutput(true);
						httpConnection.setDoInput(true);
						httpConnection.setUseCaches(false);
						httpConnection.setConnectTimeout(MAX_CONNECT_TIMEOUT);
						httpConnection.setRequestProperty("Content-Type",
						        "application/x-www-form-urlencoded");
						httpConnection.setRequestProperty("IMSI", mIMSDI);

						DataOutputStream dstream = new DataOutputStream(
						        httpConnection.getOutputStream());
						// getInputStream sends the request and waits for the reply; a non-2xx
						// status or a timeout throws IOException and leads to ERROR.
						inputStream = httpConnection.getInputStream();

						if (inputStream != null) {
							aRData = parserDataXML(inputStream);

							// The status comparison ignores case, so "SUCCESS" and "Success" both
							// count.
							if (aRData != null && aRData.mResult != null) {
								if (aRData.mResult.compareToIgnoreCase("success") == 0) {
									result = RESPONSE.SUCCESS;
								}
							}
							inputStream.close();
						}
						dstream.close();
						httpConnection.disconnect();
					}
				} catch (IOException e) {
					// On an I/O failure the connection is dropped here, since the normal
					// disconnect below was skipped.
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
					result = RESPONSE.ERROR;
				} catch (Exception e) {
					e.printStackTrace();
					result = RESPONSE.ERROR;
				} finally {
					msg = new Message();
					// obj stays null if the failure came before parsing, so receivers must handle
					// a null record.
					msg.obj = aRData;
					msg.arg1 = result;
					msg.what = HamiLicenseChecker.HAMI_CHECK_FINISH;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
}

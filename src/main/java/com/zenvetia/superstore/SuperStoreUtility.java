/*
 * Turns an order into a URL-encoded byte payload and posts it to the server, alongside a few
 * unrelated Android helpers. getEncodeData writes the order as newline-separated key:value lines,
 * using key names from JNISDK_SUPERMARKET, and hands the bytes to that library's encoder.
 * executeCommand then sends such a payload by HTTP POST, or sends a bare check request, and
 * reports success only when the reply body reads ok:1. The remaining methods map time-zone IDs to
 * region codes, detach view hierarchies and read the APK build date, sharing no state with the
 * order path.
 */
package com.zenvetia.superstore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvetia.supermarket.JNISDK_SUPERMARKET;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SuperStoreUtility {
    private static String TAG = "SuperStoreUtility";
    /**
     * Gate for log(); while false, nothing is written to logcat, including the full order text
     * built in getEncodeData.
     */
    private static boolean DEBUG = false;

	// 建立服務器與手機的連接命令類型
    public static int Command_Check = 0;
    /**
     * Passed as aCommand to executeCommand; any value other than these two sends a POST with no
     * body and without the check parameter.
     */
    public static int Command_Send_Data = 1;

    /**
     * Returns null when the encoder reports zero or a negative count; passing that null to
     * executeCommand with Command_Send_Data makes it return false without sending.
     */
    public static byte[] getEncodeData(PPMarketOrder aOrder) {
    	
        // Every field, empty ones included, is emitted as its own key:value line ending in a
        // newline, so a line break inside a value would split it; only the note is escaped for
        // that.
        String urlData = "";

		// 加入具體產品資訊
        urlData += JNISDK_SUPERMARKET.PP_INFO_CMD + ":" + JNISDK_SUPERMARKET.PP_CMD_order + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_ProductName + ":" + aOrder.getProductName()+ "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_Price + ":" + aOrder.getProductTotalPrice() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_BuyCount + ":" + aOrder.getProductCount() + "\n";

		// 使用者資訊說明
        urlData += JNISDK_SUPERMARKET.PP_INFO_UserName + ":" + aOrder.getCustomerName()+ "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UserMobile + ":" + aOrder.getCustomerPhone() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_Need_UN + ":" + aOrder.getIsNeedBusinessNumber() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UN + ":" + aOrder.getBusinessNumber() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UN_Title + ":" + aOrder.getBusinessTitle() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_StoreNo + ":" + aOrder.getFamilyStoreNumber() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_Info + ":" + aOrder.getInfo() + "\n";
       
        // 註：
        // 如果「備註」有換行符號"\n"，要先 replace 成"\\n"再帶入 URL。
        urlData += JNISDK_SUPERMARKET.PP_INFO_UserMemo + ":" + aOrder.getNote().replaceAll("\n", "\\\\n") + "\n";

        log("urlData = " + urlData);
        
        // getBytes() with no argument uses the platform default charset.
        byte[] byteDate = urlData.getBytes();
        int nDataSize = byteDate.length;

        // 配置編碼輸出緩衝區
        byte[] encodeOutput = new byte[nDataSize * 2 + 10];

		// 呼叫函式庫中用於URL編碼之函數
        int retCode = JNISDK_SUPERMARKET.UrlEasyEncodeEx_Bin(byteDate, byteDate.length,
                encodeOutput);

        // retCode is taken as the number of valid bytes written into encodeOutput; e.g. a 100-byte
        // input gets a 210-byte buffer, and if retCode is 150 only the first 150 bytes are copied
        // out.
        if (retCode > 0) {

			// 若編碼順利，則建立資料並返回
            byte[] bs = new byte[retCode];

            for (int i = 0; i < retCode; i++) {
                bs[i] = encodeOutput[i];
            }
            return bs;
        } else {

			// 若編碼失敗則返回空值
            return null;
        }
    }

	// 轉換時區名稱至國家代碼
    public static String convertIDToCode(String timeZoneID) {
        // Only the first two slash-separated parts are examined, each test is a substring match,
        // and the branches are checked in order. For example, Asia/Taipei gives TW,
        // America/New_York gives US, and an ID matching no branch, such as Europe/London, is
        // returned unchanged.
        String[] part = timeZoneID.split("/");

        if (part[0].contains("ROC")) {
            timeZoneID = "TW";
        } else if (part[0].contains("Hongkong")) {
            timeZoneID = "HK";
        } else if (part[0].contains("PRC")) {
            timeZoneID = "CN";
        } else if (part[0].contains("Singapore")) {
            timeZoneID = "SG";
        } else if (part[0].contains("Asia")) {
            if (part[1].contains("Taipei")) {
                timeZoneID = "TW";
            } else if (part[1].contains("Hong_Kong")) {
                timeZoneID = "HK";
            } else if (part[1].contains("Macao")) {
                timeZoneID = "HK";
            } else if (part[1].contains("Macau")) {
                timeZoneID = "HK";
            } else if (part[1].contains("Choibalsan")) {
                timeZoneID = "CN";
            } else if (part[1].contains("Chongqing")) {
                timeZoneID = "CN";
            } else if (part[1].contains("Harbin")) {
                timeZoneID = "CN";
            } else if (part[1].contains("Shanghai")) {
                timeZoneID = "CN";
            } else if (part[1].contains("Singapore")) {
                timeZoneID = "SG";
            } else if (part[1].contains("Kuala_Lumpur")) {
                timeZoneID = "SG";
            }
        } else if (part[0].contains("America") || part[0].contains("US") || part[0].contains("Canada")) {
            timeZoneID = "US";
        }
        return timeZoneID;
    }

    // 執行與伺服器端建立通訊
    public static boolean executeCommand(int aCommand, byte[] aData) {

        try {
            // A check request differs from a data send only by the appended cc=1 parameter and by
            // sending no body.
            String urlString = JNISDK_SUPERMARKET.SERVER_URL_EZ;
            if (aCommand == Command_Check) {
                urlString += "&cc=1";
            }

            URL url = new URL(urlString);
            if (url != null) {

            	// 如果連接到伺服器上，則進行資料傳輸
                HttpURLConnection getURLConnect = (HttpURLConnection) url.openConnection();
                if (getURLConnect != null) {

                    // Content-Length stays 0 when no payload is given, which is the case for a
                    // check.
                    int length = 0;
                    if (aData != null) {
                        length = aData.length;
                    }

					// 設定與伺服器的連接並進行資料傳輸
                    getURLConnect.setRequestMethod("POST");
                    getURLConnect.setDoOutput(true);
                    getURLConnect.setDoInput(true);
                    getURLConnect.setUseCaches(false);
                    getURLConnect.setConnectTimeout(10000);
                    getURLConnect.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    getURLConnect.setRequestProperty("Content-Length", String.valueOf(length));

                    // This test runs after the connection object and headers are prepared but
                    // before anything is sent, so an empty payload returns false without a request
                    // going out.
                    if (aCommand == Command_Send_Data) {
                        if (aData == null || aData.length == 0) {
                            return false;
                        }

                        DataOutputStream getOutputStream = new DataOutputStream(
                                getURLConnect.getOutputStream());
                        if (getOutputStream != null) {
                            getOutputStream.write(aData);
                        }
                    }

					// 確認與伺服器端是否進行聯繫
                    getURLConnect.getResponseCode();

                    // The getResponseCode() call above forces the request to be sent. The reply
                    // lines are then joined without their line breaks, so a reply of ok: and 1 on
                    // two lines also counts as success.
                    BufferedReader getBufferedReader = new BufferedReader(new InputStreamReader(
                            getURLConnect.getInputStream(), "UTF8"));
                    if (getBufferedReader != null) {

                        String getReceiveData = "";
                        String getLineData = "";
                        while ((getLineData = getBufferedReader.readLine()) != null) {
                            getReceiveData += getLineData;
                        }

                        getBufferedReader.close();

                        if (getReceiveData.equals("ok:1")) {
                            return true;
                        }
                    }
                }
            }

        } catch (SocketTimeoutException e) {

			// 當連結受阻時進行的處理
            e.printStackTrace();
        } catch (IOException e) {

			// 與io函數相關的異常
            e.printStackTrace();
        } catch (Exception e) {

			// 程式錯誤或其他未預測之錯誤時的處理
            e.printStackTrace();
        }

        // Reached after any caught exception, after a reply other than ok:1, and on every other
        // path that does not return true.
        return false;
    }

	// 解除背景繪圖回呼並移除子畫面
    public static void unbindDrawables(View aView) {
        // Clearing each background's callback stops the drawable from referring back to its view.
        // The recursion descends into child groups first and then empties each group.
        if (aView != null) {
            if (aView.getBackground() != null) {
                aView.getBackground().setCallback(null);
            }

            // AdapterView is skipped because it throws on removeAllViews() and manages its own
            // children.
            if (aView instanceof ViewGroup
                    && !(aView instanceof AdapterView<?>)) {
                for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) aView).getChildAt(i));
                }
                ((ViewGroup) aView).removeAllViews();
            }
        }
    }

    // 取得 APK 中 classes.dex 的日期
    public static String getBuildTime(Context aContext) {

        String timeString = "";

        try {
            ApplicationInfo ai = aContext.getPackageManager().getApplicationInfo(
                    aContext.getPackageName(), 0);

            // The APK is a ZIP archive; the timestamp of its classes.dex entry serves as the build
            // date.
            ZipFile zf = new ZipFile(ai.sourceDir);

            ZipEntry ze = zf.getEntry("classes.dex");
            zf.close();
            // Any failure, such as a missing package or a missing entry, is caught below and
            // leaves the empty string as the result.
            long time = ze.getTime();
            timeString = (String) DateFormat.format("yyyyMMdd", new Date(time));
        } catch (Exception e) {
        }
        return timeString;
    }

    private static void log(String aMessage) {
        if (DEBUG) {
            Log.d(TAG, aMessage);
        }
    }
}

/*
 * Stand-in for the native order library wrapper (com.zenvetia.supermarket.JNISDK_SUPERMARKET),
 * which is not in the tree: the key names of an order's "key:value" lines, the order encoding and
 * the order server's address. The address is the setting worldcard.supermarket.url, which points
 * at this machine unless set otherwise.
 */
package com.zenvetia.supermarket;

import com.zenvetia.lite.JNISDK_LITE;

public class JNISDK_SUPERMARKET {

    public static final String PP_INFO_CMD = "cmd";
    public static final String PP_CMD_order = "order";
    public static final String PP_INFO_ProductName = "ProductName";
    public static final String PP_INFO_Price = "Price";
    public static final String PP_INFO_BuyCount = "BuyCount";
    public static final String PP_INFO_UserName = "UserName";
    public static final String PP_INFO_UserMobile = "UserMobile";
    public static final String PP_INFO_Need_UN = "Need_UN";
    public static final String PP_INFO_UN = "UN";
    public static final String PP_INFO_UN_Title = "UN_Title";
    public static final String PP_INFO_StoreNo = "StoreNo";
    public static final String PP_INFO_Info = "Info";
    public static final String PP_INFO_UserMemo = "UserMemo";

    /** Order server; SuperStoreUtility appends "&cc=1" for its check command. */
    public static final String SERVER_URL_EZ = System.getProperty("worldcard.supermarket.url",
            "http://127.0.0.1:8080/supermarket?v=1");

    /** The same request encoding as the licence library's (hexadecimal text). */
    public static int UrlEasyEncodeEx_Bin(byte[] aData, int aSize, byte[] aOutput) {
        return JNISDK_LITE.UrlEasyEncodeEx_Bin(aData, aSize, aOutput);
    }
}

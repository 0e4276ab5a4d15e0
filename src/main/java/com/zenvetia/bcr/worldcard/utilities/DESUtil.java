package com.zenvetia.bcr.worldcard.utilities;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of short texts with the JDK's cipher.
 */
public class DESUtil {

    /**
     * Encrypts the UTF-8 bytes of the text with DES (ECB, PKCS5 padding) under the first eight
     * bytes of the key, and returns the cipher text in Base64 on one line. A key shorter than
     * eight bytes throws InvalidKeyException.
     */
    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(encryptString.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}

/*
 * Stand-in for the native licence library wrapper (com.zenvetia.lite.JNISDK_LITE), which is not
 * in the tree: payment file, activation-code licence file, trial count, field protection and the
 * request/reply coding of the licence server. Every check stays in force: a payment file exists
 * only where GeneratePaymentFile wrote one, the activation-code file only where the licence server
 * granted one, and the trial count is the cards an unpaid copy may still add, which protection
 * holds new cards to. The engine's own field encoding is not rebuilt: field values are handed back
 * as they are.
 */
package com.zenvetia.lite;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class JNISDK_LITE {

    /** Payment file; the app deletes it by this name when a purchase is revoked. */
    private static final String PAYMENT_FILE = "lite2.dat";
    /** Activation-code licence file; deleted by the app by this name too. */
    private static final String CODE_FILE = "code.dat";
    /** Trial count file: one entry per trial use, id=times. */
    private static final String TRIAL_FILE = "trial.dat";
    /** Cards of an unpurchased copy (the number that BackupRestoreActivity spends at once). */
    private static final int TRIAL_TIMES = 20;
    /** Card IDs whose fields Protection has handed back: cards this copy already holds. */
    private static final String KNOWN_FILE = "cards.dat";
    /** The card database that both generations keep under the data folder. */
    private static final String DATABASE = "databases" + File.separator + "worldcard.sqlite";

    private static final int OK = 0;
    private static final int REFUSED = -1;
    /** Protection's answer for a new card once the trial is over (the save's -304). */
    private static final int TRIAL_OVER = -304;

    /**
     * Writes the payment file of aAccount into the data folder aDataDir. Returns 0, or -1 when it
     * cannot be written.
     */
    public static int GeneratePaymentFile(byte[] aDataDir, byte[] aPackage, byte[] aSku, byte[] aAccount) {
        Properties payment = new Properties();
        payment.setProperty("package", text(aPackage));
        payment.setProperty("sku", text(aSku));
        payment.setProperty("account", text(aAccount));
        return store(new File(text(aDataDir), PAYMENT_FILE), payment) ? OK : REFUSED;
    }

    /**
     * Returns 0 when the data folder holds a payment file written for aAccount, -1 otherwise.
     */
    public static int VerifyPaymentFile(byte[] aDataDir, byte[] aAccount, int aLiteLanguage) {
        Properties payment = load(new File(text(aDataDir), PAYMENT_FILE));
        if (payment != null && text(aAccount).equals(payment.getProperty("account"))) {
            return OK;
        }
        return REFUSED;
    }

    /**
     * Returns the licence server's code (1 registered, 3 already active) kept in the
     * activation-code file of the device aHardwareID, or -1 when there is none.
     */
    public static int VerifyPaymentFile2(byte[] aDataDir, char[] aHardwareID) {
        Properties code = load(new File(text(aDataDir), CODE_FILE));
        if (code != null && text(aHardwareID).equalsIgnoreCase(code.getProperty("hwid"))) {
            try {
                return Integer.parseInt(code.getProperty("code"));
            } catch (NumberFormatException e) {
                return REFUSED;
            }
        }
        return REFUSED;
    }

    /**
     * Decodes the licence server's reply (the "code:" and "hwid:" lines that PPLicenseChecker
     * names) and returns its code. A grant (1 or 3) for the device aKey is kept in the
     * activation-code file of aDataDir; a reply for another device gives -1.
     */
    public static int ServerEasyDecodeEx_Bin(byte[] aDataDir, byte[] aData, int aSize, char[] aKey) {
        if (aData == null || aSize < 0 || aSize > aData.length) {
            return REFUSED;
        }
        String code = "";
        String hardwareID = "";
        for (String line : new String(aData, 0, aSize, StandardCharsets.UTF_8).split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equals("code")) {
                code = line.substring(colon + 1).trim();
            } else if (colon > 0 && line.substring(0, colon).trim().equals("hwid")) {
                hardwareID = line.substring(colon + 1).trim();
            }
        }
        int result;
        try {
            result = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return REFUSED;
        }
        if (result != 1 && result != 3) {
            return result;
        }
        if (!text(aKey).equalsIgnoreCase(hardwareID)) {
            return REFUSED;
        }
        Properties grant = new Properties();
        grant.setProperty("hwid", hardwareID);
        grant.setProperty("code", String.valueOf(result));
        return store(new File(text(aDataDir), CODE_FILE), grant) ? result : REFUSED;
    }

    /**
     * Encodes aSize bytes of aData for a request body as hexadecimal text (two bytes each) and
     * returns the encoded length, or -1 when aOutput is too small.
     */
    public static int UrlEasyEncodeEx_Bin(byte[] aData, int aSize, byte[] aOutput) {
        if (aData == null || aOutput == null || aSize < 0 || aSize > aData.length || aOutput.length < aSize * 2) {
            return REFUSED;
        }
        final byte[] digits = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < aSize; i++) {
            aOutput[2 * i] = digits[(aData[i] >> 4) & 0x0f];
            aOutput[2 * i + 1] = digits[aData[i] & 0x0f];
        }
        return aSize * 2;
    }

    /**
     * Cards the copy in the data folder aDataDir may still add: TRIAL_TIMES less the cards its
     * database holds (stored or queued for recognition) and less the uses recorded there, 0 or
     * less when the trial is over. Both kinds of caller (1 and 2) share the one count.
     */
    public static int GetCount(byte[] aDataDir, int aKind) {
        Properties trial = load(new File(text(aDataDir), TRIAL_FILE));
        int used = 0;
        if (trial != null) {
            for (String id : trial.stringPropertyNames()) {
                try {
                    used += Integer.parseInt(trial.getProperty(id));
                } catch (NumberFormatException e) {
                    used += TRIAL_TIMES;
                }
            }
        }
        return TRIAL_TIMES - (int) cards(aDataDir, "SELECT COUNT(*) FROM (SELECT CardID FROM WCCard UNION SELECT CardID FROM WCCard_Batch)", null) - used;
    }

    /**
     * Records aTimes trial uses under aID in the data folder aDataDir (a later call with the same
     * ID replaces its entry). Returns the uses left, as GetCount does.
     */
    public static int OverTrialTimes(byte[] aDataDir, char[] aID, int aTimes) {
        File file = new File(text(aDataDir), TRIAL_FILE);
        Properties trial = load(file);
        if (trial == null) {
            trial = new Properties();
        }
        trial.setProperty(text(aID), String.valueOf(aTimes));
        store(file, trial);
        return GetCount(aDataDir, 0);
    }

    /**
     * Field protection: slot 0 of aOutput gets status 0 and slots 1 to aValueLength the value as
     * it is, and the card aCardID is kept as known in the data folder (an edit deletes the stored
     * card before it saves it again). Returns 0. A card typed in (mode 1) or imported (mode 2) on a
     * copy without a payment file for aAccount is refused with TRIAL_OVER in slot 0 and as the
     * result when it is new (neither stored, queued nor known) and GetCount leaves no card.
     */
    public static int Protection(byte[] aDataDir, byte[] aAccount, int aLiteLanguage, char[] aValue, int aValueLength,
                                 char[] aCardID, int aCardIDLength, char[] aOutput, int aMode) {
        String cardID = text(aCardID);
        File knownFile = new File(text(aDataDir), KNOWN_FILE);
        Properties known = load(knownFile);
        if (known == null) {
            known = new Properties();
        }
        if ((aMode == 1 || aMode == 2) && VerifyPaymentFile(aDataDir, aAccount, aLiteLanguage) != OK && !known.containsKey(cardID)
                && cards(aDataDir, "SELECT (SELECT COUNT(*) FROM WCCard WHERE CardID=?1) + (SELECT COUNT(*) FROM WCCard_Batch WHERE CardID=?1)", cardID) == 0
                && GetCount(aDataDir, aMode) <= 0) {
            if (aOutput != null && aOutput.length > 0) {
                aOutput[0] = (char) TRIAL_OVER;
            }
            return TRIAL_OVER;
        }
        if (!known.containsKey(cardID)) {
            known.setProperty(cardID, "1");
            store(knownFile, known);
        }
        return handBack(aValue, aValueLength, aOutput, 0);
    }

    /**
     * Field export with the buy account: status 0 and the value as it is, returning 0, only while
     * the payment file of aAccount verifies (as VerifyPaymentFile); otherwise -1 and nothing written.
     */
    public static int ExportFieldEx(byte[] aDataDir, byte[] aAccount, int aLiteLanguage, char[] aValue, char[] aOutput) {
        if (VerifyPaymentFile(aDataDir, aAccount, aLiteLanguage) != OK) {
            return REFUSED;
        }
        return handBack(aValue, aValue == null ? 0 : aValue.length, aOutput, 0);
    }

    /**
     * Field export with the activation-code device ID: the licence server's code (1 registered,
     * 3 already active) as status and the value as it is, returning 0, only while the
     * activation-code file of aHardwareID verifies (as VerifyPaymentFile2); otherwise -1 and
     * nothing written.
     */
    public static int ExportFieldEx2(byte[] aDataDir, char[] aHardwareID, char[] aValue, char[] aOutput) {
        int code = VerifyPaymentFile2(aDataDir, aHardwareID);
        if (code != 1 && code != 3) {
            return REFUSED;
        }
        return handBack(aValue, aValue == null ? 0 : aValue.length, aOutput, code);
    }

    /** Encodes a card ID: the ID itself, cut to the 22 slots of aOutput. Returns its length. */
    public static int EncodeID(char[] aID, int aLength, char[] aOutput) {
        int length = Math.min(Math.min(aLength, aID.length), aOutput.length);
        System.arraycopy(aID, 0, aOutput, 0, length);
        return length;
    }

    private static int handBack(char[] aValue, int aLength, char[] aOutput, int aStatus) {
        if (aValue == null || aOutput == null || aLength < 0 || aLength > aValue.length || aOutput.length < aLength + 1) {
            return REFUSED;
        }
        aOutput[0] = (char) aStatus;
        System.arraycopy(aValue, 0, aOutput, 1, aLength);
        return OK;
    }

    /**
     * The number that aCountQuery (with the one value aValue, or none) gives in the card database
     * under aDataDir, read-only; 0 when there is no database yet.
     */
    private static long cards(byte[] aDataDir, String aCountQuery, String aValue) {
        File file = new File(text(aDataDir), DATABASE);
        if (!file.isFile()) {
            return 0;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(database, aCountQuery, aValue == null ? null : new String[] { aValue });
        } finally {
            database.close();
        }
    }

    /** Bytes or chars from the app, without any NUL padding. */
    private static String text(byte[] aBytes) {
        return aBytes == null ? "" : new String(aBytes, StandardCharsets.UTF_8).replace("\0", "");
    }

    private static String text(char[] aChars) {
        return aChars == null ? "" : new String(aChars).replace("\0", "");
    }

    private static Properties load(File aFile) {
        if (!aFile.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(aFile)) {
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean store(File aFile, Properties aProperties) {
        try (OutputStream out = new FileOutputStream(aFile)) {
            aProperties.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

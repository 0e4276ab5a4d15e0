package com.zenvetia.emailsignaturecomponent;

/**
 * The names of the extras that EmailSignatureMain reads and returns.
 */
public class ESDefine {
    public static class Pref {
        /** In: true on the first open, which shows the tips. */
        public static final String INTNET_ID_IS_FIRST_OPEN = "INTNET_ID_IS_FIRST_OPEN";
        /** Out: 0 when the signature gave fields, 1 when it gave none. */
        public static final String JUDGECODEID = "JUDGECODEID";
        /** Out: the signature text as entered. */
        public static final String INTNET_ID_E_SIGNATURE_STRING = "INTNET_ID_E_SIGNATURE_STRING";
        /** Out: the parser's result buffer (char[]). */
        public static final String IDENTRESULT = "IDENTRESULT";
    }
}

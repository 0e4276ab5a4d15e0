package com.zenvetia.fileexplorer;

import java.io.Serializable;

/**
 * What the file explorer hands back under the extra "FERESULT": the full paths of the files
 * chosen and the recognition language picked on its language bar.
 */
public class FEResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String[] mAllPath;
    public byte mLanguage;
}

package com.zenvetia.bcr.worldcard.models.batch;

import java.util.ArrayList;

/**
 * A card queued for background recognition (WCCard_Batch), with one ModelInfo per card side.
 */
public class BatchModel {
    public String mCardID;
    public int mStatus;
    public int mGroupID;
    public int mImageSource;
    public int mTransLang;
    public ArrayList<ModelInfo> mInfos = new ArrayList<ModelInfo>();
}

package com.zenvetia.bcr.worldcard.models.batch;

/**
 * Recognition settings of one side of a queued card (WCCard_Batch row).
 */
public class ModelInfo {
    public int mAngle;
    public int mZoomSize;
    public int mRecogLang;
    public int mImageProcessType;
    public int mCardSide;
}

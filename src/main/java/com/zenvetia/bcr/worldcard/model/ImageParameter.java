/*
 * Serializable set of flags for image-processing state, so the whole set can be passed or stored
 * as one object.
 */
package com.zenvetia.bcr.worldcard.model;

import java.io.Serializable;

public final class ImageParameter implements Serializable{

	private static final long serialVersionUID = 1L;
	public boolean mIsFinish;
	public boolean mImageProcessEnable;
	public boolean mBatchEnable;
	public boolean mIsCardholderEnter;
	public boolean mLoadCardEnable;
	
}

package com.google.api.services.model;

/**
 * One row of the PicasaSync table: where the image of one side of a card is kept in the album.
 */
public class PicasaInfo {
	public String mCardID = "";
	public String mAlbumID = "";
	public String mPhotoID = "";
	public String mSelfLink = "";
	public int mSide = 0;
	public String mExt1 = "";
}

package com.google.api.services.picasa;

/**
 * The album side of the two-way sync (card images), kept by the application
 * (Global.mPicasaService). The old screens only create it.
 */
public class PicasaService {
}

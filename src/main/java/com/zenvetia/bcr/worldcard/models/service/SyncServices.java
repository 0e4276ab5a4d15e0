package com.zenvetia.bcr.worldcard.models.service;

import com.google.api.services.contact.ContactsSync;
import com.google.api.services.picasa.PicasaClient;
import com.google.api.services.picasa.PicasaService;
import com.google.gdata.client.contacts.ContactsService;

/**
 * The Google services of the signed-in account. OAuthTask fills them after a token is fetched;
 * SyncService works through them. All stay null until a sign-in succeeds.
 */
public class SyncServices {
	public ContactsSync mContactsSync;
	public ContactsService mContactsService;
	public PicasaClient mPicasaClient;
	public PicasaService mPicasaService;
	/** When the token was fetched, in UTC milliseconds (DateTimeUtil.getPhoneUTCTime). */
	public long mTokenDateTime;
}

package com.google.api.services.contact;

import com.google.gdata.client.contacts.ContactsService;

/**
 * The Google Contacts side of the two-way sync, kept by the application (Global.mContactsSync).
 * The old screens only create it; the sign-in that gives it a service is the OAuth task's.
 */
public class ContactsSync {

	/**
	 * A Contacts service that sends the OAuth 2.0 access token with every request and gives up
	 * on a connection or a read after aTimeout milliseconds.
	 */
	public ContactsService setAuthToken(String aToken, int aTimeout) {
		ContactsService contactsService = new ContactsService("WorldCard");
		contactsService.setHeader("Authorization", "Bearer " + aToken);
		contactsService.setConnectTimeout(aTimeout);
		contactsService.setReadTimeout(aTimeout);
		return contactsService;
	}
}

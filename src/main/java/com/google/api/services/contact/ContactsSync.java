package com.google.api.services.contact;

/**
 * The Google Contacts side of the two-way sync, kept by the application (Global.mContactsSync).
 * The old screens only create it; the sign-in that gives it a service is the OAuth task's.
 */
public class ContactsSync {
}

/*
 * Stand-in for the vCard parser's error (com.google.vcard.syncml.pim.vcard, not served): the text
 * is not a well-formed vCard.
 */
package com.google.vcard.syncml.pim.vcard;

public class VCardException extends Exception {
	public VCardException(String aMessage) {
		super(aMessage);
	}
}

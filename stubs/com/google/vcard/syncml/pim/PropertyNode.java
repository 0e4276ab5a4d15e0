/*
 * Stand-in for the vCard parser's property (com.google.vcard.syncml.pim, a renamed copy of an old
 * Android vCard parser, not served): one property of a vCard as VCardParser read it.
 */
package com.google.vcard.syncml.pim;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PropertyNode {
	/** The name without its group, for example "TEL" for "item1.TEL". */
	public String propName;
	/** The decoded value. */
	public String propValue;
	/** The value split at its ';' separators (N, ADR, ORG), one entry for a plain value. */
	public List<String> propValue_vector = new ArrayList<String>();
	/** The TYPE parameters in file order, for example WORK and FAX. */
	public Set<String> paramMap_TYPE = new LinkedHashSet<String>();
}

/*
 * Stand-in for the vCard parser's contact (com.google.vcard.syncml.pim, not served): the
 * properties of one vCard in file order.
 */
package com.google.vcard.syncml.pim;

import java.util.ArrayList;

public class VNode {
	public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}

/*
 * Stand-in for the vCard parser's result holder (com.google.vcard.syncml.pim, not served):
 * VCardParser adds one VNode per vCard it reads.
 */
package com.google.vcard.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {
	public List<VNode> vNodeList = new ArrayList<VNode>();
}

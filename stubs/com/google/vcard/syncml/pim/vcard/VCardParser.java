/*
 * Stand-in for the vCard parser (com.google.vcard.syncml.pim.vcard, a renamed copy of an old
 * Android vCard parser, not served). It hands the reading on to vinnie, the vCard 2.1/3.0/4.0
 * reader under ez-vcard (com.github.mangstadt:vinnie): line unfolding, parameters, quoted-printable
 * and charsets. Each VCARD becomes a VNode with its properties in file order.
 */
package com.google.vcard.syncml.pim.vcard;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Context;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataAdapter;
import com.github.mangstadt.vinnie.io.VObjectPropertyValues;
import com.github.mangstadt.vinnie.io.VObjectReader;
import com.github.mangstadt.vinnie.io.Warning;
import com.google.vcard.syncml.pim.PropertyNode;
import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.VNode;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class VCardParser {

	/**
	 * Reads every vCard of aText into aBuilder.vNodeList. aCharset decodes quoted-printable values
	 * that name no CHARSET. Throws VCardException when the text holds no vCard, a vCard is not
	 * closed, or a line is not a property.
	 */
	public void parse(String aText, String aCharset, final VDataBuilder aBuilder) throws VCardException, IOException {
		final Deque<VNode> open = new ArrayDeque<VNode>();
		final String[] error = new String[1];
		final int[] count = new int[1];
		VObjectReader reader = new VObjectReader(new StringReader(aText), SyntaxRules.vcard());
		reader.setDefaultQuotedPrintableCharset(Charset.forName(aCharset));
		try {
			reader.parse(new VObjectDataAdapter() {
				@Override
				public void onComponentBegin(String aName, Context aContext) {
					if (!"VCARD".equalsIgnoreCase(aName)) return;
					VNode node = new VNode();
					aBuilder.vNodeList.add(node);
					open.push(node);
					count[0]++;
				}

				@Override
				public void onComponentEnd(String aName, Context aContext) {
					if ("VCARD".equalsIgnoreCase(aName) && !open.isEmpty()) open.pop();
				}

				@Override
				public void onProperty(VObjectProperty aProperty, Context aContext) {
					if (open.isEmpty()) {
						fail("line " + aContext.getLineNumber() + ": property outside a vCard");
						return;
					}
					PropertyNode node = new PropertyNode();
					node.propName = aProperty.getName();
					String value = aProperty.getValue() == null ? "" : aProperty.getValue();
					node.propValue = VObjectPropertyValues.unescape(value);
					node.propValue_vector.addAll(VObjectPropertyValues.parseSemiStructured(value));
					// vCard 2.1 writes types without a name (TEL;WORK;FAX), 3.0 as TYPE=WORK,FAX
					addTypes(node, aProperty.getParameters().get("TYPE"));
					addTypes(node, aProperty.getParameters().get(null));
					open.peek().propList.add(node);
				}

				@Override
				public void onWarning(Warning aWarning, VObjectProperty aProperty, Exception aThrown, Context aContext) {
					if (aWarning == Warning.MALFORMED_LINE || aWarning == Warning.UNMATCHED_END) {
						fail("line " + aContext.getLineNumber() + ": " + aWarning.getMessage());
					}
				}

				private void fail(String aMessage) {
					if (error[0] == null) error[0] = aMessage;
				}
			});
		} finally {
			reader.close();
		}
		if (error[0] != null) throw new VCardException(error[0]);
		if (count[0] == 0) throw new VCardException("no vCard in the text");
		if (!open.isEmpty()) throw new VCardException("a vCard has no END:VCARD");
	}

	private static void addTypes(PropertyNode aNode, List<String> aValues) {
		if (aValues == null) return;
		for (String value : aValues) {
			for (String type : value.split(",")) {
				if (type.trim().length() > 0) aNode.paramMap_TYPE.add(type.trim());
			}
		}
	}
}

/*
 * SAX handler that records the href of a link element whose rel is "alternate" and whose type is
 * "text/html", both compared ignoring case. The caller reads that value with getLinkAlternate once
 * parsing is done.
 */
package com.syrotro.export;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapsParserHandler extends DefaultHandler {
	private static final String TAG = MapsParserHandler.class.getSimpleName();
	private final MapsParserHandler self = this;

	private static final String TAG_LINK    = "link";
	private static final String ATTR_REL    = "rel";
	private static final String ATTR_TYPE   = "type";
	private static final String ATTR_HREF   = "href";
	private static final String REL         = "alternate";
	private static final String TYPE        = "text/html";

	/**
	 * Stays empty when no matching link is seen.
	 */
	private String linkAlternate = "";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Matches on localName, so it relies on the parser filling local names.
		if (TAG_LINK.equals(localName)) {
			String rel = attributes.getValue("", ATTR_REL);
			String type = attributes.getValue("", ATTR_TYPE);
			if (REL.equalsIgnoreCase(rel) && TYPE.equalsIgnoreCase(type)) {
				// When several links match, the last one wins; a matching link without href sets
				// this to null.
				linkAlternate = attributes.getValue("", ATTR_HREF);
			}
		}
	}

	public String getLinkAlternate() {
		return linkAlternate;
	}
}

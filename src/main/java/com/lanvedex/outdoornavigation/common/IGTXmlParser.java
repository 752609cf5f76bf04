/*
 * Contract for objects that read their own state from an XML pull parser.
 */
package com.lanvedex.outdoornavigation.common;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface IGTXmlParser {
	/** Parse the XML file passed in */
	public boolean parseXml(XmlPullParser aParser, String aAttributeName) throws XmlPullParserException, IOException;
}

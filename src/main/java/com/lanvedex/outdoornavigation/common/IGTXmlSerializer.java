package com.lanvedex.outdoornavigation.common;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writing counterpart of IGTXmlParser, using an XmlSerializer.
 */
public interface IGTXmlSerializer {
	/** Write data in the file passed in */
	public void serializeXml(XmlSerializer aSerializer, String aPrefix, String aObjectName) throws IllegalArgumentException, IllegalStateException, IOException;
}

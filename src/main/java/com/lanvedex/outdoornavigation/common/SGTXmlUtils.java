/*
 * Writes and reads XML tags whose value sits in an attribute, by default "val". storeValueAsAttrib
 * writes an empty element that carries only that attribute. Each parse helper is called on a pull
 * parser at a start tag and scans the attributes for the first name match. It converts that value
 * and returns zero if the attribute is absent or cannot be parsed. escapeXml is separate and is
 * used for element text.
 */
package com.lanvedex.outdoornavigation.common;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Helpers for tags that carry their value in a "val" attribute, and for escaping element text.
 */
public class SGTXmlUtils {

	/**
	 * Escapes &, < and > for element text; null stays null.
	 */
	public static String escapeXml(String aText)
	{
		if (aText == null) {
			return null;
		}
		// "&" must be replaced first; otherwise the "&" inside "&lt;" would become "&amp;lt;".
		// Quotes are not escaped.
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void storeValueAsAttrib(XmlSerializer aSerializer, String aTagName, String aValue) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// The empty namespace writes the tag and attribute without a prefix, so the readers find
		// the plain name "val".
		aSerializer.startTag("", aTagName);
		aSerializer.attribute("", "val",aValue);			
		aSerializer.endTag("",aTagName);
	}
	
	/**
	 * Returns 0 when "val" is missing or not a valid long (e.g. val="12a" gives 0), so a stored 0
	 * looks the same as a missing value.
	 */
	public static long parseAttribLong(XmlPullParser aXpp)
	{
		int i = 0;
		long result = 0;
		while (i < aXpp.getAttributeCount())
		{
			if ("val".compareTo(aXpp.getAttributeName(i)) == 0)
			{
				String val = aXpp.getAttributeValue(i);
				try
				{
					result = Long.parseLong(val);
				}
				catch (NumberFormatException e)
				{
					//some default value will be set
				}
				// Stops at the first match, so any later attribute with the same name is ignored.
				break;
			}
			i++;
		}
	
		return result;
	}
	/**
	 * Works like the "val" version but uses a name the caller chooses; aAttribName must not be
	 * null, since compareTo is called on it.
	 */
	public static long parseAttribLong(XmlPullParser aXpp,String aAttribName)
	{
		int i = 0;
		long result = 0;
		while (i < aXpp.getAttributeCount())
		{
			if (aAttribName.compareTo(aXpp.getAttributeName(i)) == 0)
			{
				String val = aXpp.getAttributeValue(i);
				try
				{
					result = Long.parseLong(val);
				}
				catch (NumberFormatException e)
				{
					//some default value will be set
				}
				break;
			}
			i++;
		}
	
		return result;
	}
	
	/**
	 * Values outside the int range, such as "3000000000", throw NumberFormatException and give 0.
	 */
	public static int parseAttribInteger(XmlPullParser aXpp)
	{
		int i = 0;
		int result = 0;
		while (i < aXpp.getAttributeCount())
		{
			if ("val".compareTo(aXpp.getAttributeName(i)) == 0)
			{
				String val = aXpp.getAttributeValue(i);
				try
				{
					result = Integer.parseInt(val);
				}
				catch (NumberFormatException e)
				{
					//some default value will be set
				}
				break;
			}
			i++;
		}
		return result;
	}
	
	public static int parseAttribInteger(XmlPullParser aXpp,String aAttribName)
	{
		int i = 0;
		int result = 0;
		while (i < aXpp.getAttributeCount())
		{
			if (aAttribName.compareTo(aXpp.getAttributeName(i)) == 0)
			{
				String val = aXpp.getAttributeValue(i);
				try
				{
					result = Integer.parseInt(val);
				}
				catch (NumberFormatException e)
				{
					//some default value will be set
				}
				break;
			}
			i++;
		}
		return result;
	}
	
	/**
	 * Double.parseDouble accepts "1e3" or "NaN", so these return 1000.0 or NaN rather than 0.0.
	 */
	public static double parseAttribDouble(XmlPullParser aXpp)
	{
		int i = 0;
		double result = 0.0;
		while (i < aXpp.getAttributeCount())
		{
			if ("val".compareTo(aXpp.getAttributeName(i)) == 0)
			{
				String val = aXpp.getAttributeValue(i);
				try
				{
					result = Double.parseDouble(val);
				}
				catch (NumberFormatException e)
				{
					//some default value will be set
				}
				break;
			}
			i++;
		}
		return result;
	}
	
	public static double parseAttribDouble(XmlPullParser aXpp,String aAttribName)
	{
		int i = 0;
		double result = 0.0;
		while (i < aXpp.getAttributeCount())
		{
			if (aAttribName.compareTo(aXpp.getAttributeName(i)) == 0)
			{
				String val = aXpp.getAttributeValue(i);
				try
				{
					result = Double.parseDouble(val);
				}
				catch (NumberFormatException e)
				{
					//some default value will be set
				}
				break;
			}
			i++;
		}
		return result;
	}
	
	/**
	 * Returns null when there is no "id" attribute, not a default value, so callers must check for
	 * null.
	 */
	public static String getTagID(XmlPullParser aXpp)
	{
		//Find tag with ID
		String tagName = null;
		int i = 0;
		while (i < aXpp.getAttributeCount())
		{
			if ("id".compareTo(aXpp.getAttributeName(i)) == 0)
			{
				tagName =aXpp.getAttributeValue(i);
				break;
			}
			i++;
		}
		return tagName;
	}
}

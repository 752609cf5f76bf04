/*
 * Builds a point of interest from one "entry" element of a GeoNames XML response, read through a
 * pull parser that the caller has placed on that entry's start tag. The constructor sets a
 * fallback name and then lets parseXML consume events up to the entry's end tag, copying title,
 * summary, link and coordinates. After parsing, it fixes the type and color. The parser is left on
 * the entry's end tag, so the caller's own loop can go on from there.
 */
package com.lanvedex.outdoornavigation.poi.geonames;

import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.poi.GTPoi;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GTGeoNamePoi extends GTPoi {

	/**
	 * Holds the text of the wikipediaUrl child, or stays empty if the entry has none.
	 */
	private String mLink = "";
	
	public GTGeoNamePoi(XmlPullParser axpp) throws XmlPullParserException, IOException {
		super.setName("Wiki Poi");
		parseXML(axpp);
		super.setType(EGTPoiType.GEONAME_POI);
		super.setColor(0xd8004088);
	}

    public String getLink(){
    	return mLink;
    }
	
	/**
	 * Works from the parser's current event. Each known child's text is read by advancing exactly
	 * one event, so an empty element (next event not TEXT) leaves the field unchanged. Missing or
	 * unparseable lat/lng stay 0. The location is set only when the "entry" end tag arrives, and
	 * the method returns true. Reaching END_DOCUMENT first returns false and sets no location.
	 */
	public boolean parseXML(XmlPullParser axpp) throws XmlPullParserException,IOException { 
		float mlat = 0;
		float mlng = 0;
		
		int eventType = axpp.getEventType(); 
		while (eventType != XmlPullParser.END_DOCUMENT){ 
			String name = null; 
			switch (eventType){ 
				case XmlPullParser.START_DOCUMENT: 
					break; 
 
				case XmlPullParser.START_TAG: 
					name = axpp.getName(); 
					if ("title".equals(name)) { 
							if (axpp.next() == XmlPullParser.TEXT){
								super.setName(axpp.getText());
							} 
					} else if ("summary".equals(name))  { 
							if (axpp.next() == XmlPullParser.TEXT){
								super.setDescription(axpp.getText());
							}
					} else if ("wikipediaUrl".equals(name))  { 
							if (axpp.next() == XmlPullParser.TEXT){
								mLink = axpp.getText();
							}
					} else if ("lat".equals(name))  { 
							if (axpp.next() == XmlPullParser.TEXT) {
								try {
									mlat = Float.parseFloat(axpp.getText());
								} catch(NullPointerException npe) {
									mlat = 0;
								} catch(NumberFormatException nfe) {
									mlat = 0;
								}
							}
					} else if ("lng".equals(name))  { 
							if (axpp.next() == XmlPullParser.TEXT) {
								try {
									mlng = Float.parseFloat(axpp.getText());
								} catch(NullPointerException npe) {
									mlng = 0;
								} catch(NumberFormatException nfe) {
									mlng = 0;
								}
							}
					} else if ("thumbnailImg".equals(name))  { 
							
					} 
				break; 
				
				case XmlPullParser.END_TAG: 
					name = axpp.getName(); 
					if ("entry".compareTo(name) == 0){ 
						super.setLocation(new GTLocation(new GTLatLon(mlat, mlng)));
						return true;
					} 
					break; 
			} 
			eventType = axpp.next(); 
		}
		return false;
	}

	/**
	 * Compares names only, so two entries with the same title count as equal. It returns false if
	 * either name is null, even if both are.
	 */
	public boolean isEquals(GTGeoNamePoi aotherpoi) {
		if (mName != null && aotherpoi.mName != null) {			
			return mName.equals(aotherpoi.mName);
		}
		return false;
	}
	
}

/*
 * Reads GPX XML files into track objects and writes one track back out as GPX text. Parsing builds
 * a DOM and takes the first gpx element. It turns every trk and rte element into a track from the
 * track manager, and each trkseg, or each whole route, becomes one list of locations. The metadata
 * time, or else the first parsed point's timestamp, dates every track that follows. Export writes
 * a byte order mark and then hand-built XML strings, each passed through exportString so the
 * chosen encoding applies. Problems are printed to standard output, never thrown to the caller.
 */
package com.lanvedex.outdoornavigation.gpsshare;

import com.lanvedex.outdoornavigation.common.SGTXmlUtils;
import com.lanvedex.outdoornavigation.map.download.GTStreamUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GTGpx {

    /**
     * Bit masks for the hand-written UTF-8 encoder: 0xC0 and 0xE0 are the lead-byte prefixes
     * 110xxxxx and 1110xxxx for two- and three-byte sequences, 0x80 is the 10xxxxxx continuation
     * prefix, and 0x3F keeps the six payload bits each continuation byte carries.
     */
    private static final int MASK2BYTES = 0xC0;
    private static final int MASK3BYTES = 0xE0;
    private static final int MASKBYTE = 0x80;
    private static final int MASKBITS = 0x3F;

    /**
     * Returns the parsed tracks, trk elements first and then rte elements, in document order. The
     * result is null when no gpx element exists. On any exception, such as a missing file or
     * malformed XML, the message is printed and the tracks collected so far are returned, so the
     * list may be partly filled.
     */
    public static List<GTTrack> parseGpx(String aFilename) {
        List<GTTrack> trackList = new ArrayList<>();
        try {
            File fXmlFile = new File(aFilename);
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // keep external entities and DTDs out of the parsed document
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (final ParserConfigurationException e) {
                // the parser does not support these features
            }
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            final Document doc = dBuilder.parse(fXmlFile);
            // Normalizing merges adjacent text nodes, so getTagValue, which reads only an
            // element's first child node, sees the whole text of an element.
            doc.getDocumentElement().normalize();

            final Element elementGpx = getChild(doc,"gpx");

            if (elementGpx != null) {
                // These two values are shared by every track and route below: once set, from
                // metadata or from the first point, they date all later tracks too. Example: no
                // metadata, and the first trk's first point is at time T, so that trk and every
                // later trk and rte get date T.
                boolean timeSet = false;
                Date time = null;
                final Element elementMetadata = getChild(elementGpx,"metadata");
                if (elementMetadata != null) {
                    final String textMetadataTime = getTagValue(elementMetadata,"time");
                    if ((textMetadataTime != null) && (textMetadataTime.length() > 0)) {
                        time = importDateTime(textMetadataTime);
                        if (time != null) {
                            timeSet = true;
                        }
                    }
                }

                // parse the track
                GTTrack track;
                final NodeList nodelistTrk = elementGpx.getElementsByTagName("trk");
                for (int nodelistindexTrk = 0; nodelistindexTrk < nodelistTrk.getLength(); nodelistindexTrk++) {
                    final Node nodeTrk = nodelistTrk.item(nodelistindexTrk);
                    final Element elementTrk = (Element) nodeTrk;
                    // A null from the header parser skips the whole element, including its
                    // segments.
                    track = parseTrackHeader(elementTrk);
                    if (track != null) {
                        trackList.add(track);
                        if (timeSet) {
                            // time is non-null here, because timeSet only becomes true together
                            // with a non-null time.
                            track.setDate(time.getTime());
                        }

                        // parse all sections
                        final NodeList nodelistTrkseg = elementTrk.getElementsByTagName("trkseg");
                        // getElementsByTagName searches all descendants, so trkseg and trkpt
                        // elements are found at any depth below their parent.
                        for (int nodelistindexTrkseg = 0; nodelistindexTrkseg < nodelistTrkseg.getLength(); nodelistindexTrkseg++) {
                            final Node nodeTrkseg = nodelistTrkseg.item(nodelistindexTrkseg);
                            final Element elementTrkseg = (Element) nodeTrkseg;
                            final List<GTLocation> section = new ArrayList<>();

                            // parse all waypoints
                            GTLocation trackPoint;
                            final NodeList nodelistTrkpt = elementTrkseg.getElementsByTagName("trkpt");
                            for (int nodelistindexTrkpt = 0; nodelistindexTrkpt < nodelistTrkpt.getLength(); nodelistindexTrkpt++) {
                                final Node nodeTrkpt = nodelistTrkpt.item(nodelistindexTrkpt);
                                final Element elementTrkpt = (Element) nodeTrkpt;
                                trackPoint = parseWaypoint(elementTrkpt);
                                if (trackPoint != null) {
                                    // The first parsed point sets the date whether or not it had a
                                    // time element; without one, its timestamp is whatever a fresh
                                    // GTLocation holds.
                                    if (!timeSet) {
                                        timeSet = true;
                                        time = new Date(trackPoint.getTimeStamp());
                                        track.setDate(trackPoint.getTimeStamp());
                                    }
                                    section.add(trackPoint);
                                }
                            }
                            // Empty segments are dropped, so each list added to the track data
                            // holds at least one point.
                            if (section.size() > 0) {
                                track.getData().add(section);
                            }
                        }
                    }
                }

                // parse route
                final NodeList nodelistRte = elementGpx.getElementsByTagName("rte");
                // Routes go through the same header parsing and dating as tracks, but all their
                // rtept points form a single section.
                for (int nodelistindexRte = 0; nodelistindexRte < nodelistRte.getLength(); nodelistindexRte++) {
                    final Node nodeRte = nodelistRte.item(nodelistindexRte);
                    final Element elementRte = (Element) nodeRte;

                    // parse the header
                    track = parseTrackHeader(elementRte);
                    if (track != null) {
                        trackList.add(track);
                        if (timeSet) {
                            track.setDate(time.getTime());
                        }
                        // parse a single section
                        final List<GTLocation> section = new ArrayList<>();
                        final NodeList nodelistRtept = elementRte.getElementsByTagName("rtept");

                        for (int nodelistindexRtept = 0; nodelistindexRtept < nodelistRtept.getLength(); nodelistindexRtept++) {
                            final Node nodeRtept = nodelistRtept.item(nodelistindexRtept);
                            final Element elementRtept = (Element) nodeRtept;
                            GTLocation trackPoint;
                            trackPoint = parseWaypoint(elementRtept);
                            if (trackPoint != null) {
                                if (!timeSet) {
                                    timeSet = true;
                                    time = new Date(trackPoint.getTimeStamp());
                                    track.setDate(trackPoint.getTimeStamp());
                                }
                                section.add(trackPoint);
                            }
                        }
                        if (section.size() > 0) {
                            track.getData().add(section);
                        }
                    }
                }
            } else {
                error("ERROR: element missing: gpx");
                // Null, rather than an empty list, lets callers tell a file without a gpx element
                // apart from a GPX file with no tracks.
                trackList = null;
            }
        } catch (final Exception e) {
            error(e.toString());
        }
        return trackList;
    }

    /**
     * getTagValue searches descendants, so a trk or rte without its own name element takes the
     * first name found anywhere below it, such as a point's name. When no name is found, or it is
     * empty, null goes to the track manager.
     */
    private static GTTrack parseTrackHeader(Element aElement) {
        String textName;
        String textType;
        String textDesc;
        String textCmt;

        textName = getTagValue(aElement,"name");

        final GTTrack track = SGTTrackManager.createNewTrack(textName);

        // type, description and comment are read but not stored
        textType = getTagValue(aElement,"type");
        textDesc = getTagValue(aElement,"desc");
        textCmt = getTagValue(aElement,"cmt");

        Element nodeTrkExtensions;
        String textProfile;

        // The profile inside extensions is likewise read but not stored on the track.
        nodeTrkExtensions = getChild(aElement,"extensions");
        if (nodeTrkExtensions != null) {
            textProfile = getTagValue(nodeTrkExtensions,"profile");
        }
        return track;
    }

    /**
     * Builds one location from a trkpt or rtept element. The shown code always returns a new
     * object and never null. Optional child elements that are absent or empty leave the matching
     * field at its GTLocation default.
     */
    private static GTLocation parseWaypoint(Element aElement) {
        final GTLocation aTrackPoint = new GTLocation();
        String textLat;
        String textLon;

        // position mandatory
        textLat = aElement.getAttribute("lat");
        aTrackPoint.setLatitude(importReal(textLat));
        textLon = aElement.getAttribute("lon");
        aTrackPoint.setLongitude(importReal(textLon));

        String textEle;
        String textSpeed;
        String textCourse;
        String textTime;
        String textCadence;
        String textHeartrate;
        String textAcceleration;

        // altitude
        textEle = getTagValue(aElement,"ele");
        if ((textEle != null) && (textEle.length() > 0)) {
            aTrackPoint.setAltitude(importReal(textEle));
        }

        // time
        textTime = getTagValue(aElement,"time");
        // A time that importDateTime rejects, for example one with fractional seconds or an
        // offset, leaves the timestamp unset rather than failing the point.
        if ((textTime != null) && (textTime.length() > 0)) {
            final Date datetime = importDateTime(textTime);
            if (datetime != null) {
                aTrackPoint.setTimeStamp(datetime.getTime());
            }
        }

        // speed, course
        textSpeed = getTagValue(aElement,"speed");
        textCourse = getTagValue(aElement,"course");

        // extensions
        final Element nodeExtensions = getChild(aElement,"extensions");

        if (nodeExtensions != null) {
            // can hold speed and course as well
            if ((textSpeed == null) || (textSpeed.length() == 0)) {
                textSpeed = getTagValue(nodeExtensions,"speed");
            }
            if ((textCourse == null) || (textCourse.length() == 0)) {
                textCourse = getTagValue(nodeExtensions,"course");
            }

            // acceleration, cadence, heartrate
            textAcceleration = getTagValue(nodeExtensions,"acceleration");
            if ((textAcceleration != null) && (textAcceleration.length() > 0)) {
                aTrackPoint.setAcceleration(importReal(textAcceleration));
            }

            textCadence = getTagValue(nodeExtensions,"cadence");
            if (textCadence != null && textCadence.length() > 0) {
                // cadence is not stored
            }
            textHeartrate = getTagValue(nodeExtensions,"heartrate");
            if (textHeartrate != null && textHeartrate.length() > 0) {
                // heartrate is not stored
            }
        }

        // setting the attributes

        // speed
        if ((textSpeed != null) && (textSpeed.length() > 0)) {
            // Values are stored exactly as written in the file, with no unit conversion.
            aTrackPoint.setSpeed(importReal(textSpeed));
        }

        // course
        if ((textCourse != null) && (textCourse.length() > 0)) {
            aTrackPoint.setDirection(importReal(textCourse));
        }

        return aTrackPoint;
    }

    private static void parseGpxHeader(String aFilename) {

    }

    ///////////////////////////////////
    // Creating the file
    ///////////////////////////////////
    public static boolean exportGpx(String aFilename, GTTrack aTrack, final EGTGpxEncoding aEncoding) {
        // Writes one track as a GPX file and returns true only after the stream has been closed
        // and reported no error. On any Throwable the message is printed, the file stream is
        // closed and the partly written file is deleted, and false is returned.
        boolean exported = false;
        FileOutputStream fos = null;
        try {
            // Passing false truncates an existing file instead of appending to it.
            fos = new FileOutputStream(aFilename, false);

            final OutputStream os = new BufferedOutputStream(fos);

            int iSeg;
            int iPoint;

            // PrintStream does not throw on write failures; it only records them, which is why
            // checkError is tested after closing.
            final PrintStream stream = new PrintStream(os);

            // writing the byte order mark
            switch (aEncoding) {
                case GT_GPX_ENCODING_UTF16_LE:
                    stream.write(0xff);
                    stream.write(0xfe);
                    break;

                default:
                    stream.write(0xef);
                    stream.write(0xbb);
                    stream.write(0xbf);
                    break;
            }

            // The declared encoding follows the same choice as the byte order mark, so the two
            // always agree.
            exportString(stream, "<?xml version=\"1.0\" encoding=\"" + (aEncoding == EGTGpxEncoding.GT_GPX_ENCODING_UTF16_LE ? "UTF-16" : "UTF-8") + "\" standalone=\"no\"?>\n", aEncoding);
            exportString(stream, "<gpx version=\"1.1\" creator=\"Track Recorder - http://www.trackrecorder.example/\">\n", aEncoding);

            // metadata
            exportString(stream, "  <metadata>\n", aEncoding);
            exportString(stream, "    <time>", aEncoding);
            // The track date is written as the metadata time, which is where parseGpx first looks
            // for a date when reading a file back.
            exportString(stream, exportDateTime(aTrack.getDate()), aEncoding);
            exportString(stream, "</time>\n", aEncoding);
            exportString(stream, "  </metadata>\n", aEncoding);

            // track description
            exportString(stream, "  <trk>\n", aEncoding);
            exportString(stream, "    <name>", aEncoding);
            exportString(stream, SGTXmlUtils.escapeXml(aTrack.getTrackName()), aEncoding);
            exportString(stream, "</name>\n", aEncoding);

            // These track-level statistics are written under trk extensions. The parser shown here
            // reads only a profile from trk extensions, so the statistics do not come back on
            // import.
            exportString(stream, "    <extensions>\n", aEncoding);
            exportString(stream, "      <time>", aEncoding);
            exportString(stream, exportDateTime(aTrack.getDate()), aEncoding);
            exportString(stream, "</time>\n", aEncoding);
            exportString(stream, "      <length>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getTripLength()), aEncoding);
            exportString(stream, "</length>\n", aEncoding);
            exportString(stream, "      <timelength>", aEncoding);
            exportString(stream, exportInteger(aTrack.getTimeDiff()), aEncoding);
            exportString(stream, "</timelength>\n", aEncoding);
            exportString(stream, "      <minlat>", aEncoding);
            exportString(stream, exportReal(aTrack.getMinLatitude()), aEncoding);
            exportString(stream, "</minlat>\n", aEncoding);
            exportString(stream, "      <minlon>", aEncoding);
            exportString(stream, exportReal(aTrack.getMinLongitude()), aEncoding);
            exportString(stream, "</minlon>\n", aEncoding);
            exportString(stream, "      <maxlat>", aEncoding);
            exportString(stream, exportReal(aTrack.getMaxLatitude()), aEncoding);
            exportString(stream, "</maxlat>\n", aEncoding);
            exportString(stream, "      <maxlon>", aEncoding);
            exportString(stream, exportReal(aTrack.getMaxLongitude()), aEncoding);
            exportString(stream, "</maxlon>\n", aEncoding);
            exportString(stream, "      <avgspeed>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getAverageSpeed()), aEncoding);
            exportString(stream, "</avgspeed>\n", aEncoding);
            exportString(stream, "      <maxspeed>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getMaxSpeed()), aEncoding);
            exportString(stream, "</maxspeed>\n", aEncoding);
            exportString(stream, "      <minacceleration>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getMinAcceleration()), aEncoding);
            exportString(stream, "</minacceleration>\n", aEncoding);
            exportString(stream, "      <maxacceleration>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getMaxAcceleration()), aEncoding);
            exportString(stream, "</maxacceleration>\n", aEncoding);
            exportString(stream, "      <minaltitude>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getMinAlt()), aEncoding);
            exportString(stream, "</minaltitude>\n", aEncoding);
            exportString(stream, "      <maxaltitude>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getMaxAlt()), aEncoding);
            exportString(stream, "</maxaltitude>\n", aEncoding);
            exportString(stream, "      <totalascent>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getAscentElevation()), aEncoding);
            exportString(stream, "</totalascent>\n", aEncoding);
            exportString(stream, "      <totaldescent>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getDescentElevation()), aEncoding);
            exportString(stream, "</totaldescent>\n", aEncoding);
            exportString(stream, "      <avggrade>", aEncoding);
            exportString(stream, exportReal(aTrack.getTripData().getTilt()), aEncoding);
            exportString(stream, "</avggrade>\n", aEncoding);
            exportString(stream, "    </extensions>\n", aEncoding);

            // write the sections
            List<GTLocation> section;
            // Each section becomes one trkseg in list order. An empty section still produces an
            // empty trkseg element.
            final int trackSectionsNum = aTrack.getData().size();
            for (iSeg = 0; iSeg < trackSectionsNum; iSeg++) {
                section = aTrack.getData().get(iSeg);
                exportString(stream, "    <trkseg>\n", aEncoding);

                // write the points
                GTLocation trackPoint;
                final int trackPointsNum = section.size();
                for (iPoint = 0; iPoint < trackPointsNum; iPoint++) {
                    trackPoint = section.get(iPoint);
                    exportString(stream, "      <trkpt lat=\"", aEncoding);
                    // exportReal prints six decimals, so 47.1234567 is written as 47.123457, and
                    // the value is rounded on a round trip.
                    exportString(stream, exportReal(trackPoint.getLatitudeD()), aEncoding);
                    exportString(stream, "\" lon=\"", aEncoding);
                    exportString(stream, exportReal(trackPoint.getLongitudeD()), aEncoding);
                    exportString(stream, "\">\n", aEncoding);

                    exportString(stream, "        <ele>", aEncoding);
                    exportString(stream, exportReal(trackPoint.getAltitude()), aEncoding);
                    exportString(stream, "</ele>\n", aEncoding);

                    exportString(stream, "        <time>", aEncoding);
                    // Every point gets a time element even if its timestamp was never set from a
                    // file or sensor.
                    exportString(stream, exportDateTime(new Date(trackPoint.getTimeStamp())), aEncoding);
                    exportString(stream, "</time>\n", aEncoding);

                    // extensions
                    exportString(stream, "        <extensions>\n", aEncoding);

                    // Speed, course and acceleration are written inside extensions, where
                    // parseWaypoint also looks for them.
                    exportString(stream, "          <speed>", aEncoding);
                    exportString(stream, exportReal(trackPoint.getSpeed()), aEncoding);
                    exportString(stream, "</speed>\n", aEncoding);

                    exportString(stream, "          <course>", aEncoding);
                    exportString(stream, exportReal(trackPoint.getDirection()), aEncoding);
                    exportString(stream, "</course>\n", aEncoding);

                    exportString(stream, "          <acceleration>", aEncoding);
                    exportString(stream, exportReal(trackPoint.getAcceleration()), aEncoding);
                    exportString(stream, "</acceleration>\n", aEncoding);

                    exportString(stream, "        </extensions>\n", aEncoding);

                    exportString(stream, "      </trkpt>\n", aEncoding);
                }
                exportString(stream, "    </trkseg>\n", aEncoding);
            }

            // writing the footer
            exportString(stream, "  </trk>\n", aEncoding);
            exportString(stream, "</gpx>\n", aEncoding);

            // Closing the PrintStream closes the buffered stream and the file stream beneath it,
            // so the file is complete before the error check.
            stream.flush();
            stream.close();
            if (stream.checkError()) {
                throw new IOException("GPX file could not be written");
            }

            // Success returns directly; exported stays false and is only returned after a failure.
            return true;
        } catch (Throwable e) {
            error(e.toString());
            if (fos != null) {
                // fos is null only when opening the file failed. Otherwise it is closed, even if
                // the print stream was already closed, and the partial file is removed.
                GTStreamUtils.closeStream(fos);
                new File(aFilename).delete();
            }
        }
        return exported;
    }

    /**
     * For UTF-16 little endian the JDK's UTF-16LE charset encodes the text without adding a byte
     * order mark. UTF8, and any other value through the default branch, goes to the hand-written
     * UTF-8 encoder.
     */
    private static void exportString(PrintStream aStream, String aWideData, final EGTGpxEncoding aEncoding) throws IOException {
        switch (aEncoding) {
            case GT_GPX_ENCODING_UTF16_LE:
                final byte[] bytes = aWideData.getBytes("UTF-16LE");
                aStream.write(bytes, 0, bytes.length);
                break;

            default:
            case GT_GPX_ENCODING_UTF8:
                toUtf8(aStream, aWideData);
                break;
        }
    }

    /**
     * Encodes char by char, joining surrogate pairs into four bytes; see the single-char overload.
     */
    private static void toUtf8(final OutputStream aStream, final String aWideData) throws IOException {
        // A surrogate pair becomes one code point in four bytes. Example: U+1F600, stored as D83D
        // DE00, becomes 0x1F600 and is written as F0 9F 98 80. A surrogate without its partner
        // goes to the single-char overload, which writes it as three bytes.
        for (int i = 0; i < aWideData.length(); i++) {
            final char c = aWideData.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < aWideData.length() && Character.isLowSurrogate(aWideData.charAt(i + 1))) {
                final int codePoint = Character.toCodePoint(c, aWideData.charAt(++i));
                aStream.write((codePoint >> 18) | 0xF0);
                aStream.write(((codePoint >> 12) & MASKBITS) | MASKBYTE);
                aStream.write(((codePoint >> 6) & MASKBITS) | MASKBYTE);
                aStream.write((codePoint & MASKBITS) | MASKBYTE);
            } else {
                toUtf8(aStream, c);
            }
        }
    }

    /**
     * Picks one, two or three bytes by range: below 0x80 the char is written as is, below 0x800 as
     * two bytes, and otherwise as three. Example: U+00E9 gives (0xE9 >> 6) | 0xC0 = 0xC3, then
     * (0xE9 & 0x3F) | 0x80 = 0xA9. A char is always below 0x10000, so the last branch covers every
     * remaining value.
     */
    private static void toUtf8(final OutputStream aStream, final char aWideChar) throws IOException {
        if (aWideChar < 0x0080) {
            aStream.write((byte) aWideChar);
        } else if (aWideChar < 0x0800) {
            aStream.write((byte) ((aWideChar >> 6) | MASK2BYTES));
            aStream.write((byte) ((aWideChar & MASKBITS) | MASKBYTE));
        } else if (aWideChar < 0x10000) {
            aStream.write((byte) ((aWideChar >> 12) | MASK3BYTES));
            aStream.write((byte) (((aWideChar >> 6) & MASKBITS) | MASKBYTE));
            aStream.write((byte) ((aWideChar & MASKBITS) | MASKBYTE));
        }
    }
    
      
    ///////////////////////////////////
    // Import/Export utility functions
    ///////////////////////////////////
    private static Date importDateTime(String aStr) {
        // CCYY-MM-DD or CCYY-MM-DDThh:mm:ssZ
        Date date = null;
        // Returns null for strings shorter than ten chars, for a wrong separator, for a year
        // outside 1900 to 2100, and for times whose twentieth char is not Z. So
        // 2021-03-05T10:20:30.5Z and 2021-03-05T10:20:30+01:00 both give null.
        if (aStr.length() >= 10) {
            // CCYY-MM-DD, year counted from 1900
            final int year = importUInt(aStr, 0, 4) - 1900;
            // importUInt stops at the first non-digit, so a year such as 20a1 reads as 20, and 20
            // - 1900 is negative, which gives null.
            if (aStr.charAt(4) != '-' || year < 0 || year > 200) {
                return date;
            }
            // Example: 2021-03-05 gives year 121, month 2 and day 5, and the year is restored to
            // 2021 when the calendar is set.
            final int month = importUInt(aStr, 5, 2) - 1;
            if (aStr.charAt(7) != '-') {
                return date;
            }

            final int day = importUInt(aStr, 8, 2);
            // The UTC calendar wants a zero-based month. It is
            // lenient, so a day or month out of range rolls over into the next month or year
            // instead of failing.
            final Calendar dayDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Clearing zeroes every field, including milliseconds, so a date-only string yields
            // exactly midnight UTC.
            dayDate.clear();
            dayDate.set(year + 1900, month, day);

            // Strings of 10 to 19 chars are taken as date-only, keeping midnight UTC. Only from
            // 20 chars on is the time part read.
            if (aStr.length() >= 20) {
                if (aStr.charAt(10) != 'T') {
                    return date;
                }
                // The length check of at least 20 guarantees that indices 11 through 19 exist, so
                // these reads cannot run past the end.
                final int hour = importUInt(aStr, 11, 2);
                if (aStr.charAt(13) != ':') {
                    return date;
                }
                final int minute = importUInt(aStr, 14, 2);
                if (aStr.charAt(16) != ':') {
                    return date;
                }
                final int second = importUInt(aStr, 17, 2);
                if (aStr.charAt(19) != 'Z') {
                    return date;
                }
                dayDate.set(Calendar.HOUR_OF_DAY, hour);
                dayDate.set(Calendar.MINUTE, minute);
                dayDate.set(Calendar.SECOND, second);
            }
            date = dayDate.getTime();
        }
        return date;
    }

    /**
     * Imports an unsigned integer of at most aLength digits starting at aFirst.
     */
    private static int importUInt(String aStr, int aFirst, int aLength) {
        // Reads at most aLength chars and stops at the first non-digit, returning the digits read
        // so far: 2a gives 2, and ab gives 0. The caller must make sure aFirst + aLength does not
        // exceed the string length, or charAt throws.
        int result = 0;
        for (int i = aFirst; i < aFirst + aLength; i++) {
            if ('0' <= aStr.charAt(i) && aStr.charAt(i) <= '9') {
                result *= 10;
                result += aStr.charAt(i) - '0';
            } else {
                break;
            }
        }

        return result;
    }

    /**
     * Imports a real, optionally signed and with an exponent.
     */
    static final double importReal(String aStr) {
        // The integer digits build up in result, and the fraction digits as a numerator over a
        // power of ten. Example: -12.50 gives sign -1, integer 12 and fraction 50/100, so -12.5.
        // Parsing stops quietly at the first character it does not accept, so 12.3.4 gives 12.3,
        // while an empty string, abc or +5 each give 0.
        int result = 0;
        int pointRead = 0;
        int sgn = 1;
        double fractionalNumerator = 0;
        double fractionalDenominator = 1;
        for (int i = 0; i < aStr.length(); i++) {
            if ('0' <= aStr.charAt(i) && aStr.charAt(i) <= '9') {
                if (pointRead == 0) {
                    result *= 10;
                    result += aStr.charAt(i) - '0';
                } else {
                    fractionalDenominator *= 10;
                    fractionalNumerator *= 10;
                    fractionalNumerator += aStr.charAt(i) - '0';
                }
            } else if ('.' == aStr.charAt(i)) {
                if (pointRead > 0) {
                    // no valid real
                    break;
                } else {
                    pointRead++;
                }
            } else {
                // A minus sign counts only as the first character; anywhere else it ends the
                // number.
                if ('-' == aStr.charAt(i) && i == 0) {
                    sgn = -1;
                } else if ('e' == aStr.charAt(i) || 'E' == aStr.charAt(i)) {
                    // The rest of the string after e or E is read as a signed integer exponent.
                    // Example: 1.5e3 gives 1.5 times 10 to the 3, which is 1500, and 2e-2 gives
                    // 0.02.
                    return sgn * (result + (double) fractionalNumerator / fractionalDenominator) * Math.pow(10, (float) importInteger(aStr.substring(i + 1)));
                } else {
                    break;
                }
            }
        }

        return sgn * (result + (double) fractionalNumerator / fractionalDenominator);
    }

    private static int importInteger(String aStr) {
        // Accepts a leading minus sign and then digits, stopping at anything else. Example: -3x
        // gives -3, an empty string gives 0, and so does +2.
        int result = 0;
        int sgn = 1;
        for (int i = 0; i < aStr.length(); i++) {
            if ('0' <= aStr.charAt(i) && aStr.charAt(i) <= '9') {
                result *= 10;
                result += aStr.charAt(i) - '0';
            } else if ('-' == aStr.charAt(i) && i == 0) {
                sgn = -1;
            } else {
                break;
            }
        }

        return sgn * result;
    }

    private static String exportDateTime(Date aDateTime) {
        final String result;
        // The fields are read in UTC. The month counts from 0, so it is shifted here, for example
        // month 0 is written as 01.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(aDateTime);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int min = calendar.get(Calendar.MINUTE);
        final int sec = calendar.get(Calendar.SECOND);
        // Example output: 2021-03-05T10:20:30Z. importDateTime reads this form back exactly, but
        // milliseconds are dropped on the way.
        result = String.format("%04d-%02d-%02dT%02d:%02d:%02dZ", year, month, day, hour, min, sec);
        return result;
    }

    private static String exportReal(double aNumber) {
        final String result;
        // Locale.US forces a dot as the decimal separator, which importReal requires; a comma
        // would end parsing at the integer part.
        result = String.format(Locale.US, "%f", aNumber);
        return result;
    }

    private static String exportInteger(long aNumber) {
        final String result;
        result = String.format("%d", aNumber);
        return result;
    }
    
    ///////////////////////////////////
    // Import utility functions for DOM
    ///////////////////////////////////
    private static String getTagValue(Element aElement, String aTag) {
        String text;
        
        final NodeList nl1 = aElement.getElementsByTagName(aTag);
        if (nl1.getLength() == 0) {
            text = null;
        } else {
            final NodeList nl2 = nl1.item(0).getChildNodes();
            final Node value = nl2.item(0);
            // an empty element has no text node
            text = (value == null) ? null : value.getNodeValue();
        }
        return text;
    }

    /**
     * Returns the first element with this tag anywhere in the document, in document order, or null
     * after printing a message. The two overloads are needed because Document and Element each
     * declare getElementsByTagName, while Node does not.
     */
    private static Element getChild(Document aParent, String aTag) {
        Element element = null;
        final NodeList nodelist = aParent.getElementsByTagName(aTag);
        if ((nodelist == null) || (nodelist.getLength() == 0)) {
            error("ERROR: tag not found: gpx" + aTag);
        } else {
            final Node node = nodelist.item(0);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                error("ERROR: node is not an element: " + aTag);
            } else {
                element = (Element) node;
            }
        }
        return element;
    }

    /**
     * The same lookup limited to descendants of aParent, so a tag found deeper than one level
     * still counts as a match.
     */
    private static Element getChild(Element aParent, String aTag) {
        Element element = null;
        final NodeList nodelist = aParent.getElementsByTagName(aTag);
        if ((nodelist == null) || (nodelist.getLength() == 0)) {
            error("ERROR: tag not found: gpx" + aTag);
        } else {
            final Node node = nodelist.item(0);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                error("ERROR: node is not an element: " + aTag);
            } else {
                element = (Element) node;
            }
        }
        return element;
    }
    
    /**
     * Every error from parsing or export ends here, printed to standard output; nothing is logged
     * elsewhere or rethrown.
     */
    private static void error(String aMessage) {
        System.out.println(aMessage);
    }
    
    /**
     * Encoding of a GPX.
     * Currently only UTF-8 or UTF-16 little endian are implemented.
     */
    enum EGTGpxEncoding {
        /**
         * The chosen constant selects the byte order mark, the declared encoding and the encoder;
         * only the little-endian constant changes these, and every other value gets the UTF-8
         * treatment.
         */
        GT_GPX_ENCODING_UTF8,
        GT_GPX_ENCODING_UTF16_LE
    }
}

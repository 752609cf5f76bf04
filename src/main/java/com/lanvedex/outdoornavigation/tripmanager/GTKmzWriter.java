/*
 * Exports points of interest, tracks and routes as a KMZ archive. writePoisAndTracksToKmz streams
 * a KML document into the data folder as <name>.kml through the write helper. The POI, track and
 * route writers each append raw KML text to that same shared output stream, in that order. zip
 * then packs that one file into <name>.kmz. colorToString turns Android colours into KML colour
 * strings for the line styles. The result is true only when zipping reports success; an exception
 * that reaches the outer catch leaves it false.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import android.content.Context;
import android.graphics.Color;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.common.SGTXmlUtils;
import com.lanvedex.outdoornavigation.map.GTAddress;
import com.lanvedex.outdoornavigation.map.GTImageUtils;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.download.GTStreamUtils;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.track.GTTrack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GTKmzWriter {
    /**
     * Chunk size in bytes for both the read buffer and the BufferedInputStream in zip; a 5000-byte
     * KML is copied in reads of 2048, 2048 and 904 bytes.
     */
    private static final int ZIP_BUFFER_SIZE = 2048;

    /**
     * aFilename is a bare name without extension, appended directly to the data folder path. Null
     * lists are skipped, so passing only POIs gives just the style header and POI placemarks. The
     * intermediate .kml stays next to the .kmz.
     */
    public static boolean writePoisAndTracksToKmz(Context aContext, List<GTPoi> aPois, List<GTTrack> aTracks, List<GTRoute> aRoutes, String aFilename) {
        Logger.d("-> GTKmzWriter.writePoisAndTracksToKmz()");

        FileOutputStream fos = null;

        boolean result = false;

        try {
            // Create KML file
            String kmlFilePath = SGTUtils.getDataFolder() + aFilename + ".kml";
            File kml = new File(kmlFilePath);
            // An existing file is not an error here: the FileOutputStream opened next truncates
            // it, so a re-export overwrites the old content.
            kml.createNewFile();
            // fos is unbuffered, so each write reaches the file at once; this is what lets zip
            // read the complete KML below while fos stays open until the finally block.
            fos = new FileOutputStream(kml);

            // Write KML file
            write(fos, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            write(fos, "<kml xmlns=\"http://earth.google.com/kml/2.0\">");
            write(fos, "<Document>");
            write(fos, "  <name>Outdoor Navigation Waypoints</name>");
            // Shared style for every POI placemark, referenced by writePoiToKml as #khStyle1;
            // tracks and routes write their own styles.
            write(fos, "     <Style id=\"khStyle1\">");
            write(fos, "       <IconStyle id=\"khIconStyle2\">");
            write(fos, "         <Icon>");
            write(fos, "           <href>http://maps.google.com/mapfiles/kml/paddle/grn-blank.png</href>");
            write(fos, "         </Icon>");
            write(fos, "       </IconStyle>");
            write(fos, "     </Style>");

            // Write POIs
            if(aPois != null) {
                for (GTPoi lPoi : aPois) {
                    writePoiToKml(aContext, fos, lPoi);
                }
            }

            Logger.d("  POI writing finished");

            // Write tracks
            if(aTracks != null) {
                for (GTTrack lTrack : aTracks) {
                    writeTrackToKml(aContext, fos, lTrack);
                }
            }

            Logger.d("  Track writing finished");

            //Write Routes
            if(aRoutes != null) {
                for (GTRoute  lRoute : aRoutes) {
                    writeRouteToKml(fos, lRoute);
                }
            }

            Logger.d("  Route writing finished");

            // Close KML
            write(fos, "</Document>");
            write(fos, "</kml>");

            // Add KML to KMZ (using zip)
            String kmzFilePath = SGTUtils.getDataFolder() + aFilename + ".kmz";
            // zip accepts several paths, but only the KML goes into the archive.
            String[] _files = new String[1];
            _files[0] = kmlFilePath;
            // result becomes true only here, so a failure anywhere earlier makes the method return
            // false.
            result = zip(_files, kmzFilePath);

            Logger.d("  zipping finished, result = " + result);

        } catch (Throwable th) {
            Logger.d("  exception: " + th.toString());
        } finally {
            // Closed in finally so the handle is released even when writing fails; a failing close
            // is ignored.
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                }
        }

        Logger.d("<- GTKmzWriter.writePoisAndTracksToKmz()  result = " + result);

        return result;
    }


    /**
     * Every fragment goes through here, and nothing is escaped here: plain-text names and
     * descriptions are escaped by the callers with SGTXmlUtils.escapeXml().
     */
    private static void write(OutputStream aOs, String aStr) throws IOException {
        aOs.write(aStr.getBytes());
    }

    /**
     * Hex digits in alpha, blue, green, red order (as KML expects) from an Android ARGB int, e.g.
     * 0xFF0000FF gives "ffff0000".
     */
    private static String colorToString(int aColor) {
        return String.format("%02x%02x%02x%02x", Color.alpha(aColor), Color.blue(aColor), Color.green(aColor), Color.red(aColor));
    }

    /**
     * Writes a style block and one line placemark per route. Every GTAddress of the route is
     * listed in order with altitude 0, so route lines carry no height. An empty route still yields
     * an empty coordinates element.
     */
    private static void writeRouteToKml(OutputStream aOs, GTRoute aRoute) throws IOException {
        write(aOs, "  <name>Outdoor Navigation Tracklog</name>");
        write(aOs, "  <extrude>1</extrude>");
        write(aOs, "  <altitudeMode>clampedToGround</altitudeMode>");
        write(aOs, "  <Style id=\"khRouteStyle\">");
        write(aOs, "    <IconStyle id=\"khIconStyle2\">");
        write(aOs, "      <Icon>");
        write(aOs, "         <href>root://icons/palette-4.png</href>");
        write(aOs, "         <x>160</x>");
        write(aOs, "         <y>128</y>");
        write(aOs, "         <w>32</w>");
        write(aOs, "         <h>32</h>");
        write(aOs, "      </Icon>");
        write(aOs, "      </IconStyle>");
        write(aOs, "      <LineStyle id=\"khStyle3\">");

        // Route lines always use this fixed colour ("ffff0000" after conversion), unlike tracks,
        // which use their own colour.
        int lColor = 0xFF0000FF;
        write(aOs, String.format("         <color>%s</color>", colorToString(lColor)));

        write(aOs, "         <width>5</width>");
        write(aOs, "      </LineStyle>");
        write(aOs, "      <PolyStyle id=\"khStyle4\">");
        write(aOs, "         <color>b2642c21</color>");
        write(aOs, "      </PolyStyle>");
        write(aOs, "  </Style>");
        write(aOs, "  <Placemark>");
        write(aOs, "    <name>Route from Outdoor Navigation - " + aRoute.getDate() + "</name>");
        write(aOs, "    <styleUrl>#khRouteStyle</styleUrl>");
        write(aOs, "    <LineString>");
        write(aOs, "    <extrude>1</extrude>");
        write(aOs, "    <altitudeMode>clampedToGround</altitudeMode>");
        write(aOs, "      <coordinates>");

        // KML wants longitude,latitude,altitude tuples separated by whitespace; the trailing space
        // after each tuple is that separator.
        for(GTAddress lAddress : aRoute.getData()) {
            write(aOs, lAddress.getLongitudeD() + "," + lAddress.getLatitudeD() + ",0 ");
        }

        write(aOs, "      </coordinates>");
        write(aOs, "    </LineString>");
        write(aOs, "  </Placemark>");
    }

    /**
     * Writes the track's style, then named point placemarks at segment boundaries, then one line
     * through all points, each carrying its recorded altitude.
     */
    private static void writeTrackToKml(Context aContext, OutputStream aOs, GTTrack aTrack) throws IOException {
        write(aOs, "  <name>Outdoor Navigation Tracklog</name>");
        write(aOs, "  <extrude>1</extrude>");
        write(aOs, "  <altitudeMode>clampedToGround</altitudeMode>");
        // The id includes the track colour, so a colour of 0xFF00FF00 yields khTrackStyleff00ff00;
        // tracks of the same colour get the same id.
        String lStyleId = "khTrackStyle" + colorToString(aTrack.getColor());
        write(aOs, "  <Style id=\"" + lStyleId + "\">");
        write(aOs, "    <IconStyle id=\"khIconStyle2\">");
        write(aOs, "      <Icon>");
        write(aOs, "         <href>root://icons/palette-4.png</href>");
        write(aOs, "         <x>160</x>");
        write(aOs, "         <y>128</y>");
        write(aOs, "         <w>32</w>");
        write(aOs, "         <h>32</h>");
        write(aOs, "      </Icon>");
        write(aOs, "      </IconStyle>");
        write(aOs, "      <LineStyle id=\"khStyle3\">");

        write(aOs, String.format("         <color>%s</color>", colorToString(aTrack.getColor())));

        write(aOs, "         <width>5</width>");
        write(aOs, "      </LineStyle>");
        write(aOs, "      <PolyStyle id=\"khStyle4\">");
        write(aOs, "         <color>b2642c21</color>");
        write(aOs, "      </PolyStyle>");
        write(aOs, "  </Style>");

        // Boundary labels are looked up once per track, not per point.
        String lSegmentStart = aContext.getString(R.string.tripmanager_share_kmz_segment_start);
        String lSegmentEnd = aContext.getString(R.string.tripmanager_share_kmz_segment_end);
        String lStart = aContext.getString(R.string.tripmanager_share_kmz_start);
        String lEnd = aContext.getString(R.string.tripmanager_share_kmz_end);

        // Add segment start/end points (as waypoints)
        List<List<GTLocation>> lData = aTrack.getData();

        // Only the first and last point of each segment gets a name; middle points keep an empty
        // name and are skipped below. For two segments of three points this gives the start label
        // at (0,0), segment end at (0,2), segment start at (1,0) and end at (1,2). A one-point
        // segment matches only the j == 0 branch, so it is marked as a start, never an end.
        for (int i = 0; i < lData.size(); i++) {
            List<GTLocation> lSegment = lData.get(i);
            for (int j = 0; j < lSegment.size(); j++) {
                GTLocation lLoc = lSegment.get(j);

                String lName = "";
                if (j == 0) {
                    if (i == 0) {
                        lName = lStart;
                    } else {
                        lName = lSegmentStart;
                    }
                } else if (j == lSegment.size() - 1) {
                    if (i == lData.size() - 1) {
                        lName = lEnd;
                    } else {
                        lName = lSegmentEnd;
                    }
                }

                if (!"".equals(lName)) {
                    SGTSettings lSettings = SGTSettings.getInstance();

                    write(aOs, "  <Placemark>");
                    write(aOs, "    <name>" + lName + "</name>");
                    String lDescr = "Time: " + aTrack.getDate()
                                    + "<br/>" + aContext.getString(R.string.tripmanager_share_kmz_speed) + ": " + SGTUtils.getFormattedSpeed(aContext, lSettings, lLoc.getSpeedInKmph())
                                    + "<br/>" + aContext.getString(R.string.tripmanager_share_kmz_altitude) + ": " + SGTUtils.getFormattedAltitude(aContext, lSettings, lLoc.getAltitude());
                    // The text holds <br/> tags, so CDATA keeps them unescaped. The time is the
                    // track's date, shared by every boundary point, while speed and altitude come
                    // from the point itself.
                    write(aOs, "    <description><![CDATA[" + lDescr + "]]></description>");

                    write(aOs, "    <styleUrl>#" + lStyleId + "</styleUrl>");
                    write(aOs, "    <Point>");
                    write(aOs, "      <extrude>1</extrude>");
                    write(aOs, "      <altitudeMode>clampedToGround</altitudeMode>");
                    write(aOs, "      <coordinates>");
                    write(aOs, "" + lLoc.getLongitudeD() + "," + lLoc.getLatitudeD() + "," + lLoc.getAltitude() + " ");
                    write(aOs, "      </coordinates>");
                    write(aOs, "    </Point>");
                    write(aOs, "  </Placemark>");
                }
            }
        }

        // Add track path (as line)
        write(aOs, "  <Placemark>");
        write(aOs, "    <name>" + SGTXmlUtils.escapeXml(aTrack.getTrackName()) + " from Outdoor Navigation - " + aTrack.getDate() + "</name>");
        write(aOs, "    <styleUrl>#" + lStyleId + "</styleUrl>");
        write(aOs, "    <LineString>");
        write(aOs, "    <extrude>1</extrude>");
        write(aOs, "    <altitudeMode>clampedToGround</altitudeMode>");
        write(aOs, "      <coordinates>");

        // All segments go into one coordinates list, so the end of one segment is joined straight
        // to the start of the next.
        for (int i = 0; i < lData.size(); i++) {
            List<GTLocation> lSegment = lData.get(i);
            for (int j = 0; j < lSegment.size(); j++) {
                GTLocation lLoc = lSegment.get(j);
                write(aOs, "" + lLoc.getLongitudeD() + "," + lLoc.getLatitudeD() + "," + lLoc.getAltitude() + " ");
            }
        }

        write(aOs, "      </coordinates>");
        write(aOs, "    </LineString>");
        write(aOs, "  </Placemark>");
    }

    /**
     * When the POI has an image file that can be opened, the description is an HTML table inside
     * CDATA. It holds the image as a JPEG data URI, the formatted location, time, altitude and the
     * raw description. Otherwise a plain escaped description is written.
     */
    private static void writePoiToKml(Context aContext, OutputStream aOs, GTPoi aPoi) throws IOException {
        write(aOs, "  <Placemark>");

        write(aOs, "    <name>" + SGTXmlUtils.escapeXml(aPoi.getName()) + "</name>");

        boolean lHasDescr = false;

        // HTML version
        SGTSettings lSettings = SGTSettings.getInstance();

        String lWpDescr = aPoi.getDescription();

        InputStream is = null;
        if (aPoi.getImageFilename() != null && aPoi.getImageFilename().length() > 0) {
            try {
                is = new FileInputStream(aPoi.getImageFullFilename());
                if (is != null) {
                    // A missing image throws from the FileInputStream constructor before this flag
                    // is set, so the plain description below is used instead.
                    lHasDescr = true;

                    write(aOs, "    <description><![CDATA[<html><body><table width='400'><td><tr>");

                    // Write img
                    write(aOs, "<img src='");

                    write(aOs, "data:image/jpeg;base64,");
                    // Image content goes from the file stream straight into the KML output after
                    // the data-URI prefix.
                    GTImageUtils.writeImageBytes(aOs, is);

                    write(aOs, "' align='left' width='160' />");

                    write(aOs, "<b>Location:</b> "
                               + GTLatLon.toFormattedString(aContext, lSettings.getUnitCoordType(), true, aPoi.getLocation().getLatitude()) + " "
                               + GTLatLon.toFormattedString(aContext, lSettings.getUnitCoordType(), false, aPoi.getLocation().getLongitude()));

                    // Date.toString shows the time in the device's default time zone.
                    write(aOs, "<br/><b>" + aContext.getString(R.string.tripmanager_share_kmz_time) + ":</b> " + new Date(aPoi.getLocation().getTimeStamp()));

                    write(aOs, "<br/><b>" + aContext.getString(R.string.tripmanager_share_kmz_altitude) + ":</b> " + SGTUtils.getFormattedAltitude(aContext, lSettings, aPoi.getLocation().getAltitude()) + "</p>");

                    // Inside CDATA the description is written unescaped, so any HTML it holds is
                    // kept.
                    if (lWpDescr != null) {
                        write(aOs, "<b>" + aContext.getString(R.string.tripmanager_share_kmz_description) + "</b></p>" + lWpDescr);
                    }

                    write(aOs, "</tr></td></table></body></html>");

                    write(aOs, "]]></description>");
                }
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
            } finally {
                // Exceptions above are swallowed, so one unreadable image does not abort the whole
                // export.
                GTStreamUtils.closeStream(is);
            }
        }

        if (!lHasDescr) {
            // Reached when there is no image or it could not be opened; a null description yields
            // an empty element.
            write(aOs, "    <description>" + ((lWpDescr != null) ? SGTXmlUtils.escapeXml(lWpDescr) : "") + "</description>");
        }

        write(aOs, "    <styleUrl>#khStyle1</styleUrl>");
        write(aOs, "    <Point>");
        write(aOs, "      <coordinates>");
        write(aOs, "" + aPoi.getLocation().getLongitudeD() + "," + aPoi.getLocation().getLatitudeD() + "," + aPoi.getLocation().getAltitude() + " ");
        write(aOs, "      </coordinates>");
        write(aOs, "    </Point>");

        write(aOs, "  </Placemark>");
    }

    /**
     * Packs each listed file into zipFileName as a flat entry; true only if every file was copied
     * and the archive closed without an exception.
     */
    private static boolean zip(String[] _files, String zipFileName) {
        try {
            int BUFFER = ZIP_BUFFER_SIZE;
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    // The entry name is the part after the last '/', e.g. a path ending in
                    // /trip.kml gives the entry trip.kml.
                    ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } catch (Exception e) {
                    return false;
                }

                origin.close();
            }

            // Closing writes the archive's central directory and flushes the buffered stream to
            // the file; without it the .kmz would be unreadable.
            out.close();

        } catch (Exception e) {
            return false;
        }

        return true;
    }
}

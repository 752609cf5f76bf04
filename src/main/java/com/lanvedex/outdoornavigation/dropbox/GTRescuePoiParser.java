/*
 * Downloads a set of rescue POI CSV files and turns their rows into GTPoi objects. downloadAll
 * fetches the index file into localDir() and reads it with parseIndex into a key-sorted map of CSV
 * names, then downloads each name that isInsideLocalDir accepts. parseCsv later reads one of those
 * local files: it checks the name again, skips the header line and converts each row with
 * parseLine. All local paths are built from localDir(), and all remote paths from REMOTE_DIR,
 * using the same relative name.
 */
package com.lanvedex.outdoornavigation.dropbox;

import android.graphics.Color;
import android.os.Environment;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.poi.GTPoi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Downloads and parses rescue POI files. An index file maps keys to CSV file names; every name is
 * checked to resolve inside localDir() before it is downloaded or read.
 */
public class GTRescuePoiParser {

    /**
     * Recomputed on each call from the external storage root; the other local paths are built by
     * plain string concatenation onto it, so it must keep its trailing slash.
     */
    private static String localDir() { return Environment.getExternalStorageDirectory() + "/lanvedex7/"; }
    /**
     * A file is fetched from REMOTE_DIR plus its name and stored under localDir() plus the same
     * name, so the remote and local layouts mirror each other.
     */
    private final static String REMOTE_DIR = "outdoor_navigation/";
    private final static String INDEX_FILENAME = "index.txt";

    /**
     * Returns false at once if the index cannot be downloaded; otherwise it returns true only if
     * every CSV name passed the path check and downloaded without an exception.
     */
    public static boolean downloadAll(GTDropBox aDropBox) {
        boolean result = true;
        
        InputStream fis = null;
        try {
            
            // Download index file
            if (!aDropBox.download(localDir()  + INDEX_FILENAME, REMOTE_DIR + INDEX_FILENAME)) {
                return false;
            }
            
            // Parse index file to get csv filenames
            fis = new FileInputStream(new File(localDir() + INDEX_FILENAME));
            SortedMap<String, String> areas = parseIndex(fis);
            
            // Download csv files
            for (String areaFilename : areas.values()) {
                // A rejected name marks the whole run as failed, but the loop continues so the
                // remaining files are still fetched.
                if (!isInsideLocalDir(areaFilename)) {
                    Logger.d("GTRescueParser.downloadAll(): INVALID FILENAME: " + areaFilename);
                    result = false;
                    continue;
                }
                // The &= keeps false once any download fails while still attempting the rest;
                // files are fetched in ascending key order because the map is a TreeMap.
                result &= aDropBox.download(localDir() + areaFilename, REMOTE_DIR + areaFilename);
            }
            
        } catch (Exception e) {
            // Any exception ends the remaining downloads and reports failure, including an
            // IOException thrown while canonicalizing a name in isInsideLocalDir.
            result = false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioex) {
            }
        }
        
        return result;
    }
    
    /**
     * Reads the index file already stored locally; it returns null when the file cannot be opened
     * or read, while a readable file with no valid lines yields an empty map.
     */
    public static SortedMap<String, String> parseIndex() {
        InputStream fis = null;
        try {
            fis = new FileInputStream(new File(localDir() + INDEX_FILENAME));
            return parseIndex(fis);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioex) {
            }
        }
    }
    
    private static SortedMap<String, String> parseIndex(InputStream aInput) throws IOException {
        
        BufferedReader br = new BufferedReader(new InputStreamReader(aInput));
        String line;
        SortedMap<String, String> result = new TreeMap<String, String>();
        
        // Read each line
        while ((line = br.readLine()) != null) {
            // A line without the separator leaves a one-element array, and an empty line makes
            // substring(1, 0) throw; either way the catch logs and skips just that line, and a
            // repeated key keeps the value from its last line.
            try {
                
                // Split line into fields
                String[] splitLine = line.split("\",\"");
                // Lines are two quoted fields joined by quote-comma-quote, so "North","north.csv"
                // splits into "North and north.csv"; the key then drops its first character and
                // the value its last.
                String key = splitLine[0].substring(1, splitLine[0].length());
                String value = splitLine[1].substring(0, splitLine[1].length() - 1);
                if (key != null && value != null) {
                    result.put(key, value);
                }
                
            } catch (Exception aEx) {
                Logger.d("GTRescueParser.parseIndex(): PARSE ERROR: " + line);
            }
        }
        
        return result;
    }
    
    private static boolean isInsideLocalDir(String aFilename) throws IOException {
        // Canonical paths resolve ".." and symbolic links, and they drop the trailing slash of
        // localDir().
        File base = new File(localDir()).getCanonicalFile();
        File target = new File(base, aFilename).getCanonicalFile();
        // Appending the separator rejects the folder itself, and siblings that merely share its
        // prefix, such as "/sdcard/lanvedex7x/a".
        return target.getPath().startsWith(base.getPath() + File.separator);
    }
    
    public static List<GTPoi> parseCsv(String aFilename) {
        InputStream fis = null;
        try {
            // A null name, a name resolving outside localDir(), or any read failure yields null
            // rather than an empty list.
            if (aFilename == null || !isInsideLocalDir(aFilename)) {
                return null;
            }
            fis = new FileInputStream(new File(localDir() + aFilename));
            return parseCsv(fis);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioex) {
            }
        }
    }
    
    /**
     * The first line is always dropped as a header, even if it holds data; rows that parseLine
     * rejects are logged and skipped, so the list keeps the file order of the valid rows.
     */
    private static List<GTPoi> parseCsv(InputStream aInput) throws IOException {
        
        BufferedReader br = new BufferedReader(new InputStreamReader(aInput));
        String line;
        List<GTPoi> result = new ArrayList<GTPoi>();
        int lineNumber = 0;
        
        // Read each line
        while ((line = br.readLine()) != null) {
            
            if (lineNumber > 0) {
                // First line is the header, the rest are POIs
                GTPoi poi = parseLine(line);
                if (poi != null) {
                    result.add(poi);
                } else {
                    Logger.d("GTRescueParser.parseCsv(): PARSE ERROR: " + line);
                }
            }
            lineNumber++;
        }

        return result;
    }
    
    /**
     * Uses the same quote-comma-quote split as the index; columns 0 and 1 are not read, and only
     * the last column has its closing quote removed. A missing column or a non-numeric value
     * throws, and the catch turns that into null.
     */
    private static GTPoi parseLine(String aLine) {
        GTPoi result = null;
        try {
            
            // Split line into fields
            String[] splitLine = aLine.split("\",\"");
            String field_address_value = splitLine[2];
            String field_hrsz_value = splitLine[3];
            String field_longitude_fok_value = splitLine[4];
            String field_longitude_perc_value = splitLine[5];
            String field_longitude_masodperc_value = splitLine[6];
            String field_latitude_fok_value = splitLine[7];
            String field_latitude_perc_value = splitLine[8];
            String field_latitude_masodperc_value = splitLine[9].substring(0, splitLine[9].length() - 1);
                
            // Parse longitude and latitude
            double lon = Double.valueOf(field_longitude_fok_value)
                       + Double.valueOf(field_longitude_perc_value) / 60.0
                       + Double.valueOf(field_longitude_masodperc_value) / 3600.0;
            double lat = Double.valueOf(field_latitude_fok_value)
                       + Double.valueOf(field_latitude_perc_value) / 60.0
                       + Double.valueOf(field_latitude_masodperc_value) / 3600.0;
            
            // Generate POI
            result = new GTPoi();
            GTLocation loc = new GTLocation();
            loc.setLatitude(lat);
            loc.setLongitude(lon);
            loc.setAltitude(0.0);
            result.setLocation(loc);
            result.setName(field_address_value);
            result.setDescription(field_hrsz_value);
            result.setColor(Color.WHITE);
            result.setType(GTPoi.EGTPoiType.RESCUE_POI);
            
        } catch (Exception aEx) {
            result = null;
        }
        
        return result;
    }
    
}

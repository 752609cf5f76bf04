/*
 * Loads an XML description of map tile sources and online maps into an SGTOnlineMapStore. Each
 * loader (bundled asset, local file, network) builds a DOM document, hands it to parseXml, and
 * then checks with isParsingSuccessful that the store holds at least one tile source and one map.
 * parseXml turns every "tilesource" element into a GTGenericMapTileSource first, because "map"
 * elements name their tile sources by id and are resolved against that finished list. Invalid
 * elements are dropped one by one rather than failing the whole document.
 */
package com.lanvedex.outdoornavigation.map.tilesource;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.map.GTOnlineMap;
import com.lanvedex.outdoornavigation.map.SGTOnlineMapStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the online map XML file and fills a SGTOnlineMapStore.
 */
public class GTMapXmlParser {

    /**
     * Asset name opened through the application context's asset manager by parseFromAssets.
     */
    private final static String MAP_FILENAME_ASSETS = "maps.xml";

    /**
     * Local copy read by parseFromSdcard and overwritten by parseFromNet after a successful
     * download.
     */
    private final static String MAP_FILENAME_SDCARD = "/sdcard/lanvedex7/maps.xml";

    /**
     * Chunk size for the copy loop that saves the downloaded file.
     */
    private final static int BUFFER_SIZE = 1024;


    /**
     * Only the bundled asset is read, and its boolean result is discarded, so a caller can only
     * detect failure from the store's lists.
     */
    public static void parse(SGTOnlineMapStore aOnlineMapManager) {
        parseFromAssets(aOnlineMapManager);
    }


    /**
     * Remote document location, requested twice by parseFromNet.
     */
    private final static String MAP_FILENAME_NET = "http://www.onlinemaps.example/android/onlinemaps/maps.xml";


    /**
     * Works in two phases: it fetches and parses the remote XML into the store, and only if that
     * leaves a non-empty store does it request the same location again and save the raw bytes
     * locally. A failure in the first phase returns false, while a failure while saving is
     * swallowed so the result stays true.
     */
    private static boolean parseFromNet(SGTOnlineMapStore aOnlineMapManager) {
        boolean result = false;

        try {
            URL url = new URL(MAP_FILENAME_NET);

            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();

            //try to parse web file!

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            // Closing here is fine because the whole document is already held in memory by the
            // DOM.
            is.close();
            doc.getDocumentElement().normalize();

            // parseXml catches its own exceptions, so problems inside elements never reach the
            // catch below, and success is judged only from the store's contents.
            parseXml(doc, aOnlineMapManager);
            result = isParsingSuccessful(aOnlineMapManager);
        } catch (Exception e) {
            // result is still false at this point, because any exception comes before the success
            // check.
            return result;
        }

        try {
            // The saved file holds the raw response bytes rather than a re-serialised DOM, so
            // parseFromSdcard later reads the same XML format.
            if (result) {
                // download the file again and store it on the sdcard
                URL url = new URL(MAP_FILENAME_NET);

                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
                urlConnection.connect();

                InputStream is = urlConnection.getInputStream();


                // false truncates any existing file instead of appending to it.
                FileOutputStream fos = new FileOutputStream(MAP_FILENAME_SDCARD, false);
                OutputStream os = new BufferedOutputStream(fos);

                int byteRead;
                byte[] buffer = new byte[BUFFER_SIZE];

                // read returns -1 at end of stream, and only byteRead bytes are written because
                // the last chunk is usually shorter than the buffer.
                while ((byteRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, byteRead);
                }

                is.close();
                os.close();
            }
        } catch (Exception e) {
            // storing the downloaded file is optional
        }

        return result;
    }


    /**
     * Any exception, including a missing file, is printed and turned into false.
     */
    private static boolean parseFromSdcard(SGTOnlineMapStore aOnlineMapManager) {
        boolean result;
        try {
            File fXmlFile = new File(MAP_FILENAME_SDCARD);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);
            doc.getDocumentElement().normalize();

            parseXml(doc, aOnlineMapManager);
            result = isParsingSuccessful(aOnlineMapManager);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }


    /**
     * Needs GTMain.getInstance() to return an instance with a usable application context,
     * otherwise the exception path returns false.
     */
    private static boolean parseFromAssets(SGTOnlineMapStore aOnlineMapManager) {
        boolean result;
        try {
            InputStream is = GTMain.getInstance().getApplicationContext().getAssets().open(MAP_FILENAME_ASSETS);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();

            parseXml(doc, aOnlineMapManager);
            is.close();
            result = isParsingSuccessful(aOnlineMapManager);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }


    /**
     * Returns true only when both lists are non-null and non-empty. For example, a document with
     * three valid tile sources but no valid map gives false, while the store keeps the lists that
     * were set.
     */
    private static boolean isParsingSuccessful(SGTOnlineMapStore aOnlineMapManager) {
        return (aOnlineMapManager.getTileSources() != null && aOnlineMapManager.getTileSources().size() > 0 &&
                aOnlineMapManager.getOnlineMaps() != null && aOnlineMapManager.getOnlineMaps().size() > 0);
    }


    /**
     * Unlike getTagValue, getElementsByTagName here searches the whole document at any depth. An
     * exception in the map loop leaves the new tile sources set but the maps unchanged.
     */
    private static void parseXml(Document aDoc, SGTOnlineMapStore aOnlineMapManager) {
        try {
            GTGenericMapTileSource tilesource;
            //get all tilesources
            NodeList tilesourceList = aDoc.getElementsByTagName("tilesource");
            List<GTGenericMapTileSource> tilesources = new ArrayList<GTGenericMapTileSource>();

            for (int tilesourceIndex = 0; tilesourceIndex < tilesourceList.getLength(); tilesourceIndex++) {
                Node tilesourceNode = tilesourceList.item(tilesourceIndex);
                tilesource = parseTilesource(tilesourceNode);

                // parseTilesource returns null for an invalid element, which is skipped here
                // without stopping the loop.
                if (tilesource != null) {
                    tilesources.add(tilesource);
                }
            }

            // The tile source list is stored before any map is built. The same list object is then
            // used to resolve the maps' references.
            aOnlineMapManager.setTileSources(tilesources);

            //get all maps
            NodeList mapList = aDoc.getElementsByTagName("map");
            List<GTOnlineMap> maps = new ArrayList<GTOnlineMap>();
            GTOnlineMap onlinemap;

            for (int mapIndex = 0; mapIndex < mapList.getLength(); mapIndex++) {
                Node mapNode = mapList.item(mapIndex);
                onlinemap = parseMap(mapNode, tilesources);

                if (onlinemap != null) {
                    maps.add(onlinemap);
                }
            }

            aOnlineMapManager.setOnlineMaps(maps);
            // Prints a completion marker to standard output.
            System.out.println("FINISHED");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null for a non-element node, a missing id, or any exception, for example a tileurl
     * element with no text, which causes a NullPointerException. Optional tags fall back to
     * minzoom 1, maxzoom 20 and size 12830 when they are absent, empty or not integers.
     */
    private static GTGenericMapTileSource parseTilesource(Node aTilesourceNode) {
        try {
            List<String> baseUrls;
            Element tilesourceElement;
            GTGenericMapTileSource source;


            if (aTilesourceNode.getNodeType() != Node.ELEMENT_NODE) {
                System.out.println("ERROR: node is not an element");
                return null;
            }

            //default values for optional tags
            int minzoom = 1;
            int maxzoom = 20;
            long size = 12830;

            //init empty list
            baseUrls = new ArrayList<String>();


            tilesourceElement = (Element) aTilesourceNode;

            String id = tilesourceElement.getAttribute("id");
            // By the DOM standard, getAttribute returns an empty string for an absent attribute,
            // so the length check is what catches a missing id.
            if (id == null || id.length() == 0) {
                System.out.println("ERROR: id is missing");
                return null;

            }


            //parse optional tags
            String minzoomStr = getTagValue(tilesourceElement, "minzoom");
            if (minzoomStr != null && minzoomStr.length() > 0) {

                try {
                    minzoom = Integer.parseInt(minzoomStr);
                } catch (Exception e) {
                    //not a number
                }

            }

            String maxzoomStr = getTagValue(tilesourceElement, "maxzoom");
            if (maxzoomStr != null && maxzoomStr.length() > 0) {
                try {
                    maxzoom = Integer.parseInt(maxzoomStr);
                } catch (Exception e) {
                    //not a number
                }

            }

            String sizeStr = getTagValue(tilesourceElement, "size");
            if (sizeStr != null && sizeStr.length() > 0) {
                try {
                    // The value is parsed as an int and then widened to long, so text outside int
                    // range, such as 3000000000, fails and keeps 12830.
                    size = Integer.parseInt(sizeStr);
                } catch (Exception e) {
                    //not a number
                }

            }

            // Every tileurl descendant is collected in document order; with none, the array passed
            // on is empty.
            NodeList tileurlList = tilesourceElement.getElementsByTagName("tileurl");

            for (int tileurlIndex = 0; tileurlIndex < tileurlList.getLength(); tileurlIndex++) {
                Node tileurlNode = tileurlList.item(tileurlIndex);

                //get node value from the string following the element like <tag>value</tag
                baseUrls.add(tileurlNode.getChildNodes().item(0).getNodeValue());
            }

            // Passing a pre-sized array makes toArray fill it in place.
            String[] array = new String[baseUrls.size()];
            baseUrls.toArray(array);

            source = new GTGenericMapTileSource(
                    //constructor arguments for the tilesource
                    id,                           /* id */
                    minzoom,                      /* minZoomLevel */
                    maxzoom,                      /* maxZoomLevel */
                    array);                       /* baseUrls */
            source.setSize(size);

            return source;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * A map needs an id attribute, at least one name and at least one tilesourceref, or null is
     * returned. References that match no parsed tile source are dropped silently, so a map can
     * still be returned with an empty tile source list.
     */
    private static GTOnlineMap parseMap(Node aMapNode, List<GTGenericMapTileSource> aParsedtilesources) {
        try {
            List<String> mapNames;
            List<String> mapTilerourcerefs;
            Element mapElement;
            GTOnlineMap onlinemap;


            if (aMapNode.getNodeType() != Node.ELEMENT_NODE) {
                System.out.println("ERROR: node is not an element");
                return null;
            }

            //default values for optional tags
            String group = null;

            //init empty lists
            mapNames = new ArrayList<String>();
            mapTilerourcerefs = new ArrayList<String>();


            mapElement = (Element) aMapNode;

            String id = mapElement.getAttribute("id");
            if (id == null || id.length() == 0) {
                System.out.println("ERROR: id is missing");
                return null;
            }

            NodeList mapNameList = mapElement.getElementsByTagName("name");

            if (mapNameList.getLength() == 0) {
                System.out.println("ERROR: name is missing");
                return null;
            }

            for (int mapNameIndex = 0; mapNameIndex < mapNameList.getLength(); mapNameIndex++) {
                Node mapNameNode = mapNameList.item(mapNameIndex);

                //get node value from the string following the element like <tag>value</tag
                mapNames.add(mapNameNode.getChildNodes().item(0).getNodeValue());
            }


            NodeList mapTilerourcerefList = mapElement.getElementsByTagName("tilesourceref");

            if (mapTilerourcerefList.getLength() == 0) {
                System.out.println("ERROR: tilesourceref is missing");
                return null;
            }

            for (int mapTilerourcerefIndex = 0; mapTilerourcerefIndex < mapTilerourcerefList.getLength(); mapTilerourcerefIndex++) {
                Node mapTilerourcerefNode = mapTilerourcerefList.item(mapTilerourcerefIndex);

                //get node value from the string following the element like <tag>value</tag
                mapTilerourcerefs.add(mapTilerourcerefNode.getChildNodes().item(0).getNodeValue());
            }


            onlinemap = new GTOnlineMap();

            //go through all tilereferences to find the tiles with the necessary ids
            List<GTGenericMapTileSource> reftilesources = new ArrayList<GTGenericMapTileSource>();

            // Each reference adds every tile source whose id matches ignoring case, in reference
            // order. For example, refs "OSM","topo" against sources "Topo","osm" give [osm, Topo],
            // and duplicate ids give duplicate entries.
            for (String tilesourceref : mapTilerourcerefs) {
                for (GTGenericMapTileSource tilesource : aParsedtilesources) {
                    if (tilesourceref.equalsIgnoreCase(tilesource.getId())) {
                        reftilesources.add(tilesource);
                    }
                }
            }


            //parse optional tags
            String groupStr = getTagValue(mapElement, "group");
            // group stays null when the tag is absent or empty.
            if (groupStr != null && groupStr.length() > 0) {
                group = groupStr;
            }

            onlinemap.mId = id;
            // All names are collected, but only the first is stored.
            onlinemap.setName(mapNames.get(0)); //use the first name
            onlinemap.mTileSources = reftilesources;
            onlinemap.mGroup = group;
            return onlinemap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Returns null when the element has no such descendant, or when the first child is not a
     * text-bearing node. An empty element has no child, so getNodeValue throws on null, and the
     * callers' catch blocks then drop the element.
     */
    private static String getTagValue(Element aElement, String aTag) {

        NodeList nl1 = aElement.getElementsByTagName(aTag);
        if (nl1.getLength() == 0) {
            return null;
        }
        NodeList nl2 = nl1.item(0).getChildNodes();

        Node value = nl2.item(0);
        return (value.getNodeValue());
    }

}

/*
 * Describes the map types the user can pick and, through static lookups, what each one needs: the
 * tile sources drawn for it, a localized display name and a normal and pressed icon drawable.
 * Every lookup is a switch over a subset of the constants, so any type a switch leaves out falls
 * through to a default: null layers, the constant's own name, or the OSM Mapnik icon. fromString
 * turns a stored name back into a constant and falls back to OSM_MAPNIK instead of failing. The
 * methods share no state and can be called in any order, but getLocalizedName depends on
 * getLocalizedNameMultiline for its text.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.res.Resources;

import com.lanvedex.outdoornavigation.R;

/**
 * Map type definition.
 */
@Deprecated
public enum EGTMapType {
	/**
	 * Parsing goes through valueOf, so a constant's exact name is its string form; renaming or
	 * removing a constant makes any string holding the old name parse to OSM_MAPNIK. MAXVALUE
	 * appears in no switch below, so it gets null layers, the name "MAXVALUE" and the default
	 * icons. Many other constants also appear in no switch and get the same defaults.
	 */
	FONECTA_ROAD, FONECTA_TOPO, FONECTA_AERIAL, YANDEX_ROAD, YANDEX_HYBRID, YANDEX_SATELLITE, NEARMAP_TERRAIN, OUTDOORACTIVE_ALL, STATKART, AMUDANAN, TURATERKEP, GEOFABRIK, ORDNANCE_SURVEY, GOOGLE_MAP, GOOGLE_CHINA, GOOGLE_SATELLITE, GOOGLE_HYBRID, GOOGLE_LABELS, GOOGLE_TERRAIN, GOOGLE_TERRAIN_WITHOUT_LABELS, GOOGLE_WEATHER, GOOGLE_CLOUDS, GOOGLE_CYCLE, GOOGLE_TERRAIN_WITH_CYCLE, GOOGLE_LABELS_WITH_CYCLE, GOOGLE_TRAFFIC, GOOGLE_WIKIPEDIA, GOOGLE_PANORAMIO, GOOGLE_YOUTUBE, GOOGLE_BUZZ, GOOGLE_WEBCAMS, GOOGLE_TRANSIT, GOOGLE_TERRAIN_WITH_TRANSIT, GOOGLE_LABELS_WITH_TRANSIT, GOOGLE_STREET_VIEW, GOOGLE_STREET_VIEW_LABEL, BING_ROAD, BING_HYBRID, BING_AERIAL, BING_TRAFFIC, BING_LONDON_A_Z, BING_OS_MAPS, BING_MAPS_FOR_INDIA_ROAD, BING_MAPS_FOR_INDIA_HYBRID, BING_MAPS_FOR_INDIA_AERIAL, BING_CHINA, BING_MAPS_BIRDS_EYE, BING_MAPS_BIRDS_EYE_HYBRID, NOKIA_OVI_ROAD, NOKIA_OVI_HYBRID, NOKIA_OVI_SATELLITE, NOKIA_OVI_TERRAIN, NOKIA_OVI_TRANSIT, NOKIA_OVI_GREY, NOKIA_OVI_TRAFFIC, NOKIA_OVI_EAT_AND_DRINK, NOKIA_OVI_SHOPPING, NOKIA_OVI_NIGHTLIFE, NOKIA_OVI_ATTRACTIONS, YAHOO_ROAD, YAHOO_HYBRID, YAHOO_SATELLITE, YAHOO_BASE, NEARMAP_STREET, NEARMAP_PHOTO, NEARMAP_LABELS, NEARMAP_BACKGROUNDPHOTO, NEARMAP_BACKGROUNDTERRAIN, NEARMAP_HYBRID, NEARMAP_STREETMAP, OUTDOORACTIVE_GERMANY, OUTDOORACTIVE_AUSTRIA, OUTDOORACTIVE_SOUTH_TYROL, OUTDOORACTIVE_WINTER, OUTDOORACTIVE_ITALY, ENIRO, ENIRO_AERIAL, ENIRO_NAUTICAL, ENIRO_HYBRID, ENIRO_STREET_VIEW, STATKART_RASTER, STATKART_TOPO, STATKART_SEA_CHARTS, AMUDANAN_TRACKS, MYTOPO, UMP_PCPL, SHOCART_CYCLOATLAS, SHOCART_TERRAIN, NAVTEQ_STREET, NAVTEQ_TRAFFIC, NAVTEQ_HYBRID, NAVTEQ_SATELLITE, NLS_HIST_MAP_GB, NLS_MODERN_ORDNANCE_SURVEY_OPENDATA, ARCGIS_TOPO, ARCGIS_STREET, ARCGIS_IMAGERY, ARCGIS_BOUNDARIES_AND_PLACES, ARCGIS_REFERENCE, ARCGIS_USA_TAPESTRY_SEGMENTATION, ARCGIS_SHADED_RELIEF, ARCGIS_PHYSICAL_MAP, MAPS_FOR_FREE_RELIEF, MAPS_FOR_FREE_ADMIN_AREAS, MAPS_FOR_FREE_WATER, MAPS_FOR_FREE_STREETS, MAPS_FOR_FREE_CITY, MAPS_FOR_FREE_COUNTRY, MAPS_FOR_FREE_CONTOUR, MOZGASVILAG, KENYI, TURISTAUTAK, TURISTAUTAK_WITH_SHADING, TALKINGMAPS_BRISBANE_1917, TALKINGMAPS_SYDNEY_1894, TALKINGMAPS_SYDNEY_1917, WIKIMAPIA, WIKIMAPIA_HYBRID, MAPPLUS_TOPO, MAPPLUS_TERRAIN, MULTIMAP, OSM_MAPNIK, OSM_OSMARENDER, OSM_OSMARENDER_RELIEF, OSM_OPENCYCLEMAP, OSM_OPENCYCLEMAP_TRANSPORT, OSM_PUBLIC_TRANSPORT, OSM_PUBLIC_TRANSPORT_2, OSM_WIKIPEDIA, OSM_LOCALIZED, OSM_GREECE, OSM_THAILAND, OSM_IRAN, OSM_CZECH_REP_LABEL, OSM_GERMANY, OSM_BASE_OVERLAY_NL, OSM_ROADS_OVERLAY_NL, OSM_FIETS_OVERLAY_NL, OSM_NETHERLANDS, OSM_NETHERLANDS_MAX_SPEED, OSM_SHAPE_NAMES, OSM_GERMANY_STYLE, OSM_MAPNIK_BW, OSM_BW_NOICONS, OSM_POWERMAP, OSM_BICYCLE_NETWORK, OSM_HIKE_AND_BIKE, OSM_HIKE_AND_BIKE_HILLSHADING, OSM_HIKE_AND_BIKE_CONTOURS, OSM_BY_NIGHT, OSM_MTB_OVERLAY, OSM_PARKING, OSM_VELO_LAYER, OSM_SURVEILLANCE, OSM_OPENSTREETBROWSER_BASE, OSM_OPENSTREETBROWSER_PUBLIC_TRANSPORT, OSM_OPENSTREETBROWSER_PLACES_STREETS, OSM_OPENSTREETBROWSER_PLACES_RESIDENTAL_AREAS, OSM_OPENSTREETBROWSER_PLACES_NATURAL_FORMATIONS, OSM_OPENSTREETBROWSER_CULTURE_HISTORIC, OSM_OPENSTREETBROWSER_CULTURE_RELIGION, OSM_OPENSTREETBROWSER_CULTURE_TOURISM, OSM_OPENSTREETBROWSER_CYCLE, OSM_OPENSTREETBROWSER_BREWERY_MAP, OSM_OPENPISTEMAP, OSM_OPENPISTEMAP_WITH_CONTOURS, OSM_OPENPISTEMAP_CONTOURS, OSM_OPENPISTEMAP_TERRAIN, OSM_PISTES_NORDIQUES_RELIEF, OSM_PISTES_NORDIQUES_CONTOUR, OSM_PISTES_NORDIQUES_GTOPO30, OSM_OPENSEAMAP, OSM_OPENSEAMAP_SPORT, OSM_OPENHIKINGMAP, OSM_TOPOSM, OSM_TOPOSM_MASSACHUSETTS, OSM_TOPOSM_COLORADO, OSM_TOPOSM_US_WEST, OSM_MAPQUEST, OSM_MAPQUEST_SATELLITE, OSM_MAPQUEST_HYBRID, FREEMAP_SK_AUTOATLAS, FREEMAP_SK_CYCLO, FREEMAP_SK_TOPO, FREEMAP_SK_HRADY_SK, FREEMAP_SK_PICTURE, FREEMAP_SK_WEATHER, FREEMAP_SK_SKI, FREEMAP_SK_PUBLIC_TRANSPORT, ORDNANCE_SURVEY_STREETVIEW, ORDNANCE_SURVEY_STREETVIEW_2, ORDNANCE_SURVEY_NPE, ORDNANCE_SURVEY_7TH_SERIES, ORDNANCE_SURVEY_1ST_EDITION, OSM_OPENTRACKMAP, OSM_MTB_CZ, OSM_LONVIA_HIKING, OSM_LONVIA_CYCLE, REIT_UND_WANDERKARTE_BASE, REIT_UND_WANDERKARTE_HILLS, REIT_UND_WANDERKARTE_TOPO, OSM_ADDISMAP, OSM_LATLON_ORG_PUBLIC_TRANSPORT, OSM_OPENPTMAP, OSM_GEMEDEPLACE_LINES, OSM_GEMEDEPLACE_STOPS, OSM_KOSMONIMKI, OSM_MAUERKARTE, OLD_OAKLAND_1877, OLD_OAKLAND_1912, OLD_OAKLAND__SF_1936, OLD_OAKLAND_1950s, OLD_OAKLAND_1967, OSM_OAKLAND_PRESENT, MAXVALUE;

	/**
	 * Construct application map type from String.
	 * 
	 * @param aValue
	 *            String value.
	 * @return Map type or OSM_MAPNIK if given value is wrong.
	 */
	public static EGTMapType fromString(String aValue) {
		// valueOf matches names exactly and is case-sensitive, so "osm_mapnik" or " OSM_MAPNIK"
		// does not match and reaches the fallback below.
		try {
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// for null. Both are caught below, so this method never throws for bad input.
			return EGTMapType.valueOf(aValue);
		}
		catch (Exception aExc) {
			// The broad catch folds every failure into the same default, so a caller can't tell a
			// stored OSM_MAPNIK from a value that failed to parse. For example,
			// fromString("NO_SUCH_TYPE") and fromString(null) both return OSM_MAPNIK.
			return EGTMapType.OSM_MAPNIK;
		}
	}

	/**
	 * Returns map layers for specified map type.
	 * 
	 * @param aMapType
	 *            Map type.
	 * @return Array of map layers, or null if the map type has none.
	 */
	public static EGTMapTileSource[] getLayers(EGTMapType aMapType) {

		// Switching on a null enum throws NullPointerException before any case runs, so aMapType
		// must not be null. Each case builds a new array, so a caller may change the returned
		// array without affecting later calls.
		switch (aMapType) {
		case FONECTA_ROAD:
			return new EGTMapTileSource[] {
				EGTMapTileSource.FONECTA_ROAD
			};

		case FONECTA_TOPO:
			return new EGTMapTileSource[] {
				EGTMapTileSource.FONECTA_TOPO
			};

		case FONECTA_AERIAL:
			return new EGTMapTileSource[] {
				EGTMapTileSource.FONECTA_AERIAL
			};

		case YANDEX_ROAD:
			return new EGTMapTileSource[] {
				EGTMapTileSource.YANDEX_ROAD
			};

		case YANDEX_HYBRID:
			return new EGTMapTileSource[] {
				EGTMapTileSource.YANDEX_HYBRID
			};

		case YANDEX_SATELLITE:
			return new EGTMapTileSource[] {
				EGTMapTileSource.YANDEX_SATELLITE
			};

		// Combines four sources, with OSM_MAPNIK as the first element and the three regional
		// sources after it in the order written. The single-region cases further down use the same
		// OSM_MAPNIK-first pairing.
		case OUTDOORACTIVE_ALL:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_MAPNIK, EGTMapTileSource.OUTDOORACTIVE_GERMANY, EGTMapTileSource.OUTDOORACTIVE_AUSTRIA, EGTMapTileSource.OUTDOORACTIVE_SOUTH_TYROL
			};

		case TURATERKEP:
			return new EGTMapTileSource[] {
				EGTMapTileSource.TURATERKEP
			};

		case GEOFABRIK:
			return new EGTMapTileSource[] {
				EGTMapTileSource.GEOFABRIK
			};

		// The map type and the tile source have different names here: ORDNANCE_SURVEY is served by
		// the ORDNANCE_SURVEY_STREETVIEW source.
		case ORDNANCE_SURVEY:
			return new EGTMapTileSource[] {
				EGTMapTileSource.ORDNANCE_SURVEY_STREETVIEW
			};

		case GOOGLE_MAP:
			return new EGTMapTileSource[] {
				EGTMapTileSource.GOOGLE_MAP
			};

		case GOOGLE_CHINA:
			return new EGTMapTileSource[] {
				EGTMapTileSource.GOOGLE_CHINA
			};

		case GOOGLE_SATELLITE:
			return new EGTMapTileSource[] {
				EGTMapTileSource.GOOGLE_SATELLITE
			};

		case GOOGLE_HYBRID:
			return new EGTMapTileSource[] {
				EGTMapTileSource.GOOGLE_HYBRID
			};

		case GOOGLE_TERRAIN:
			return new EGTMapTileSource[] {
				EGTMapTileSource.GOOGLE_TERRAIN
			};

		case BING_ROAD:
			return new EGTMapTileSource[] {
				EGTMapTileSource.BING_ROAD
			};

		case BING_HYBRID:
			return new EGTMapTileSource[] {
				EGTMapTileSource.BING_HYBRID
			};

		case BING_AERIAL:
			return new EGTMapTileSource[] {
				EGTMapTileSource.BING_AERIAL
			};

		case NOKIA_OVI_ROAD:
			return new EGTMapTileSource[] {
				EGTMapTileSource.NOKIA_OVI_ROAD
			};

		case NOKIA_OVI_HYBRID:
			return new EGTMapTileSource[] {
				EGTMapTileSource.NOKIA_OVI_HYBRID
			};

		case NOKIA_OVI_TERRAIN:
			return new EGTMapTileSource[] {
				EGTMapTileSource.NOKIA_OVI_TERRAIN
			};

		case YAHOO_ROAD:
			return new EGTMapTileSource[] {
				EGTMapTileSource.YAHOO_ROAD
			};

		// Unlike the Google and Bing hybrids, which each use one source of the same name, this
		// case returns two entries: YAHOO_SATELLITE first, then YAHOO_HYBRID.
		case YAHOO_HYBRID:
			return new EGTMapTileSource[] {
				EGTMapTileSource.YAHOO_SATELLITE, EGTMapTileSource.YAHOO_HYBRID
			};

		case YAHOO_SATELLITE:
			return new EGTMapTileSource[] {
				EGTMapTileSource.YAHOO_SATELLITE
			};

		case NEARMAP_STREET:
			return new EGTMapTileSource[] {
				EGTMapTileSource.NEARMAP_STREET
			};

		case NEARMAP_PHOTO:
			return new EGTMapTileSource[] {
				EGTMapTileSource.NEARMAP_PHOTO
			};

		case OUTDOORACTIVE_GERMANY:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_MAPNIK, EGTMapTileSource.OUTDOORACTIVE_GERMANY
			};

		case OUTDOORACTIVE_AUSTRIA:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_MAPNIK, EGTMapTileSource.OUTDOORACTIVE_AUSTRIA
			};

		case OUTDOORACTIVE_SOUTH_TYROL:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_MAPNIK, EGTMapTileSource.OUTDOORACTIVE_SOUTH_TYROL
			};

		case ENIRO:
			return new EGTMapTileSource[] {
				EGTMapTileSource.ENIRO
			};

		case MYTOPO:
			return new EGTMapTileSource[] {
				EGTMapTileSource.MYTOPO
			};

		// The array holds two sources, KENYI first and MOZGASVILAG second. MOZGASVILAG is also a
		// map type of its own but has no case here, so getLayers(MOZGASVILAG) returns null.
		case KENYI:
			return new EGTMapTileSource[] {
					EGTMapTileSource.KENYI, EGTMapTileSource.MOZGASVILAG
			};

		case TURISTAUTAK:
			return new EGTMapTileSource[] {
					EGTMapTileSource.TURISTAUTAK
			};
			
		case TURISTAUTAK_WITH_SHADING:
			return new EGTMapTileSource[] {
					EGTMapTileSource.TURISTAUTAK_WITH_SHADING
			};
			
		case MAPPLUS_TOPO:
			return new EGTMapTileSource[] {
					EGTMapTileSource.MAPPLUS_TOPO
			};
		case MAPPLUS_TERRAIN:
			return new EGTMapTileSource[] {
					EGTMapTileSource.MAPPLUS_TERRAIN
			};
		case OSM_MAPNIK:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_MAPNIK
			};

		case OSM_OSMARENDER:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_OSMARENDER
			};

		case OSM_OPENCYCLEMAP:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_OPENCYCLEMAP
			};

		case OSM_PUBLIC_TRANSPORT:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_PUBLIC_TRANSPORT
			};

		// No tile source named OSM_LOCALIZED is used. This type is built from the separate
		// OSM_BASE and OSM_LABELS sources, in that order.
		case OSM_LOCALIZED:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_BASE, EGTMapTileSource.OSM_LABELS
			};
		case OSM_OPENPISTEMAP:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_OPENPISTEMAP
			};
		case OSM_OPENSEAMAP:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_MAPNIK, EGTMapTileSource.OSM_OPENSEAMAP
			};
		case OSM_OPENHIKINGMAP:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_OPENHIKINGMAP
			};
		// The single TopOSM type expands to three sources: color relief, features and contours, in
		// that order. The Colorado and US West cases below follow the same three-part order with
		// their own regional sources, while Massachusetts uses a single source.
		case OSM_TOPOSM:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_TOPOSM_COLOR_RELIEF, EGTMapTileSource.OSM_TOPOSM_FEATURES, EGTMapTileSource.OSM_TOPOSM_CONTOURS
			};
		case OSM_TOPOSM_MASSACHUSETTS:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_TOPOSM_MASSACHUSETTS
			};
		case OSM_TOPOSM_COLORADO:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_TOPOSM_COLORADO_COLOR_RELIEF, EGTMapTileSource.OSM_TOPOSM_COLORADO_FEATURES, EGTMapTileSource.OSM_TOPOSM_COLORADO_CONTOURS
			};
		case OSM_TOPOSM_US_WEST:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_TOPOSM_US_WEST_COLOR_RELIEF, EGTMapTileSource.OSM_TOPOSM_US_WEST_FEATURES, EGTMapTileSource.OSM_TOPOSM_US_WEST_CONTOURS
			};
			
		case OSM_MAPQUEST:
			return new EGTMapTileSource[] {
				EGTMapTileSource.OSM_MAPQUEST
			};
			
		case FREEMAP_SK_AUTOATLAS:
			return new EGTMapTileSource[] {
				EGTMapTileSource.FREEMAP_SK_AUTOATLAS
			};
			
		case FREEMAP_SK_CYCLO:
			return new EGTMapTileSource[] {
				EGTMapTileSource.FREEMAP_SK_CYCLO
			};
			
		case FREEMAP_SK_TOPO:
			return new EGTMapTileSource[] {
				EGTMapTileSource.FREEMAP_SK_TOPO
			};
		}
		// Reached for every constant without a case, for example NEARMAP_TERRAIN, STATKART,
		// GOOGLE_TRAFFIC or MAXVALUE. NEARMAP_TERRAIN and STATKART still get a localized name, so
		// a type with a display name can still have null layers. Callers must check for null
		// before reading the array.
		return null;
	}

	/**
	 * Gets map type description that can have more than one line.
	 * 
	 * @param aRes
	 *            Resources
	 * @param aMapType
	 *            Map type
	 * @return Map type name.
	 */
	public static String getLocalizedNameMultiline(Resources aRes, EGTMapType aMapType) {
		// Stays null for any constant without a case, which the check after the switch depends on.
		String name = null;
		// As in getLayers, a null aMapType makes this switch throw NullPointerException. Each case
		// reads one string resource from aRes, so the result follows the device's current locale.
		switch (aMapType) {

		case FONECTA_ROAD:
			name = aRes.getString(R.string.map_type_fonecta_road);
			break;

		case FONECTA_TOPO:
			name = aRes.getString(R.string.map_type_fonecta_topo);
			break;

		case FONECTA_AERIAL:
			name = aRes.getString(R.string.map_type_fonecta_aerial);
			break;

		// NEARMAP_TERRAIN and STATKART have display names here but no case in getLayers, so their
		// layer lookup returns null.
		case NEARMAP_TERRAIN:
			name = aRes.getString(R.string.map_type_nearmap_terrain);
			break;

		case OUTDOORACTIVE_ALL:
			name = aRes.getString(R.string.map_type_outdooractive_all);
			break;

		case STATKART:
			name = aRes.getString(R.string.map_type_statkart_no);
			break;

		case TURATERKEP:
			name = aRes.getString(R.string.map_type_turaterkep);
			break;

		case GEOFABRIK:
			name = aRes.getString(R.string.map_type_geofabrik);
			break;

		case ORDNANCE_SURVEY:
			name = aRes.getString(R.string.map_type_ordnance_survey);
			break;

		case GOOGLE_MAP:
			name = aRes.getString(R.string.map_type_google_street);
			break;

		case GOOGLE_CHINA:
			name = aRes.getString(R.string.map_type_google_china);
			break;

		case GOOGLE_SATELLITE:
			name = aRes.getString(R.string.map_type_google_satellite);
			break;

		case GOOGLE_HYBRID:
			name = aRes.getString(R.string.map_type_google_hybrid);
			break;

		case GOOGLE_TERRAIN:
			name = aRes.getString(R.string.map_type_google_terrain);
			break;

		case BING_ROAD:
			name = aRes.getString(R.string.map_type_bing_road);
			break;

		case BING_HYBRID:
			name = aRes.getString(R.string.map_type_bing_hybrid);
			break;

		case BING_AERIAL:
			name = aRes.getString(R.string.map_type_bing_aerial);
			break;

		case NOKIA_OVI_ROAD:
			name = aRes.getString(R.string.map_type_nokia_ovi_road);
			break;

		case NOKIA_OVI_HYBRID:
			name = aRes.getString(R.string.map_type_nokia_ovi_hybrid);
			break;

		case NOKIA_OVI_TERRAIN:
			name = aRes.getString(R.string.map_type_nokia_ovi_terrain);
			break;

		case YAHOO_ROAD:
			name = aRes.getString(R.string.map_type_yahoo_road);
			break;

		case YAHOO_HYBRID:
			name = aRes.getString(R.string.map_type_yahoo_hybrid);
			break;

		case YAHOO_SATELLITE:
			name = aRes.getString(R.string.map_type_yahoo_satellite);
			break;

		case NEARMAP_STREET:
			name = aRes.getString(R.string.map_type_nearmap_street);
			break;

		case NEARMAP_PHOTO:
			name = aRes.getString(R.string.map_type_nearmap_photo);
			break;

		case OUTDOORACTIVE_GERMANY:
			name = aRes.getString(R.string.map_type_outdooractive_germany);
			break;

		case OUTDOORACTIVE_AUSTRIA:
			name = aRes.getString(R.string.map_type_outdooractive_austria);
			break;

		case OUTDOORACTIVE_SOUTH_TYROL:
			name = aRes.getString(R.string.map_type_outdooractive_south_tyrol);
			break;

		// ENIRO is the only Eniro constant with a name. ENIRO_AERIAL, ENIRO_NAUTICAL and the other
		// Eniro types fall back to their constant names.
		case ENIRO:
			name = aRes.getString(R.string.map_type_eniro_sv_fi);
			break;

		case MAPPLUS_TOPO:
			name = aRes.getString(R.string.map_type_mapplus_topo);
			break;

		case MAPPLUS_TERRAIN:
			name = aRes.getString(R.string.map_type_mapplus_terrain);
			break;
			
		case OSM_MAPNIK:
			name = aRes.getString(R.string.map_type_osm_mapnik);
			break;

		case OSM_OSMARENDER:
			name = aRes.getString(R.string.map_type_osm_osmarender);
			break;

		case OSM_OPENCYCLEMAP:
			name = aRes.getString(R.string.map_type_osm_opencyclemap);
			break;

		case OSM_PUBLIC_TRANSPORT:
			name = aRes.getString(R.string.map_type_osm_public_transport);
			break;

		case OSM_OPENPISTEMAP:
			name = aRes.getString(R.string.map_type_osm_openpistemap);
			break;

		case OSM_OPENSEAMAP:
			name = aRes.getString(R.string.map_type_osm_openseamap);
			break;

		case OSM_OPENHIKINGMAP:
			name = aRes.getString(R.string.map_type_osm_openhikingmap);
			break;

		case OSM_MAPQUEST:
			name = aRes.getString(R.string.map_type_osm_mapquest);
			break;
			
		case FREEMAP_SK_CYCLO:
			name = aRes.getString(R.string.map_type_freemap_sk_cyclo);
			break;
			
		case FREEMAP_SK_TOPO:
			name = aRes.getString(R.string.map_type_freemap_sk_topo);
			break;
		}
		// For a constant without a case, the fallback is the enum's toString(), which here is its
		// declared name. For example, TURISTAUTAK has layers in getLayers but no case here, so its
		// name comes out as "TURISTAUTAK". FREEMAP_SK_AUTOATLAS, KENYI and MYTOPO are handled the
		// same way.
		if (name == null) {
			name = aMapType.toString();
		}
		return name;
	}

	/**
	 * Gets map type description.
	 * 
	 * @param aRes
	 *            Resources
	 * @param aMapType
	 *            Map type
	 * @return Map type name.
	 */
	public static String getLocalizedName(Resources aRes, EGTMapType aMapType) {
		// Replaces each "\n" with a single space, so a two-line resource "A\nB" becomes "A B".
		// Other line breaks such as "\r" are kept, and fallback names contain no newline, so they
		// come back unchanged.
		return getLocalizedNameMultiline(aRes, aMapType).replace("\n", " ");
	}

	/**
	 * Returns the drawable resource id of the normal-state icon for a map type. The ids come
	 * straight from R, and aRes is not read. Any constant without a case keeps the OSM Mapnik
	 * icon. For example, GOOGLE_HYBRID, GOOGLE_TERRAIN, YANDEX_ROAD, FONECTA_TOPO and MAXVALUE all
	 * return maptype_osm_mapnik. The switch lists the same constants in the same order as
	 * getIconImageSrcPressed, so a constant added to one should be added to the other to keep
	 * normal and pressed icons in step.
	 */
	public static int getIconImageSrc(Resources aRes, EGTMapType aMapType) {
		// The default is set before the switch, so the method never returns 0 and needs no
		// fallback after it. A null aMapType still throws NullPointerException at the switch.
		int resId = R.drawable.maptype_osm_mapnik;
		switch (aMapType) {

		case OUTDOORACTIVE_ALL:
			resId = R.drawable.maptype_outdooractive_all;
			break;

		case GEOFABRIK:
			resId = R.drawable.maptype_geofabrik;
			break;

		case ORDNANCE_SURVEY:
			resId = R.drawable.maptype_ordnance_survey;
			break;

		case GOOGLE_MAP:
			resId = R.drawable.maptype_google_street;
			break;

		case GOOGLE_SATELLITE:
			resId = R.drawable.maptype_google_satellite;
			break;

		case BING_ROAD:
			resId = R.drawable.maptype_bing_road;
			break;

		case BING_HYBRID:
			resId = R.drawable.maptype_bing_hybrid;
			break;

		case BING_AERIAL:
			resId = R.drawable.maptype_bing_aerial;
			break;

		case NOKIA_OVI_ROAD:
			resId = R.drawable.maptype_ovi_road;
			break;

		case NOKIA_OVI_HYBRID:
			resId = R.drawable.maptype_ovi_hybrid;
			break;

		case NOKIA_OVI_TERRAIN:
			resId = R.drawable.maptype_ovi_terrain;
			break;

		case YAHOO_ROAD:
			resId = R.drawable.maptype_yahoo_road;
			break;

		case YAHOO_HYBRID:
			resId = R.drawable.maptype_yahoo_hybrid;
			break;

		case YAHOO_SATELLITE:
			resId = R.drawable.maptype_yahoo_satellite;
			break;

		case NEARMAP_STREET:
			resId = R.drawable.maptype_nearmap_street;
			break;

		case OUTDOORACTIVE_GERMANY:
			resId = R.drawable.maptype_outdooractive_germany;
			break;

		case OUTDOORACTIVE_AUSTRIA:
			resId = R.drawable.maptype_outdooractive_austria;
			break;

		case OUTDOORACTIVE_SOUTH_TYROL:
			resId = R.drawable.maptype_outdooractive_south_tyrol;
			break;

		case ENIRO:
			resId = R.drawable.maptype_eniro;
			break;

		// Sets the same id as the default above, so removing this case would not change the
		// result.
		case OSM_MAPNIK:
			resId = R.drawable.maptype_osm_mapnik;
			break;

		case OSM_OSMARENDER:
			resId = R.drawable.maptype_osm_osmarender;
			break;

		case OSM_OPENCYCLEMAP:
			resId = R.drawable.maptype_opencyclemap;
			break;

		case OSM_PUBLIC_TRANSPORT:
			resId = R.drawable.maptype_osm_public_transport;
			break;

		case OSM_OPENPISTEMAP:
			resId = R.drawable.maptype_openpistemap;
			break;

		case OSM_OPENSEAMAP:
			resId = R.drawable.maptype_openseamap;
			break;
			
		case OSM_OPENHIKINGMAP:
			resId = R.drawable.maptype_openhikingmap;
			break;

		case OSM_MAPQUEST:
			resId = R.drawable.maptype_mapquest;
			break;

		case FREEMAP_SK_CYCLO:
			resId = R.drawable.maptype_freemap_sk_cyclo;
			break;
			
		case FREEMAP_SK_TOPO:
			resId = R.drawable.maptype_freemap_sk_topo;
			break;
		}
		return resId;
	}

	/**
	 * The pressed-state counterpart of getIconImageSrc. Every case returns the "_pressed" variant
	 * of the drawable chosen there, and aRes is not read here either. The two methods cover the
	 * same set of constants, so a type that falls back to the Mapnik icon in one falls back to
	 * maptype_osm_mapnik_pressed in the other.
	 */
	public static int getIconImageSrcPressed(Resources aRes, EGTMapType aMapType) {
		// As in the normal-state method, the default is set before the switch, so constants
		// without a case, including MAXVALUE, return the pressed Mapnik icon rather than an
		// invalid id.
		int resId = R.drawable.maptype_osm_mapnik_pressed;
		switch (aMapType) {

		case OUTDOORACTIVE_ALL:
			resId = R.drawable.maptype_outdooractive_all_pressed;
			break;

		case GEOFABRIK:
			resId = R.drawable.maptype_geofabrik_pressed;
			break;

		case ORDNANCE_SURVEY:
			resId = R.drawable.maptype_ordnance_survey_pressed;
			break;

		case GOOGLE_MAP:
			resId = R.drawable.maptype_google_street_pressed;
			break;

		case GOOGLE_SATELLITE:
			resId = R.drawable.maptype_google_satellite_pressed;
			break;

		case BING_ROAD:
			resId = R.drawable.maptype_bing_road_pressed;
			break;

		case BING_HYBRID:
			resId = R.drawable.maptype_bing_hybrid_pressed;
			break;

		case BING_AERIAL:
			resId = R.drawable.maptype_bing_aerial_pressed;
			break;

		case NOKIA_OVI_ROAD:
			resId = R.drawable.maptype_ovi_road_pressed;
			break;

		case NOKIA_OVI_HYBRID:
			resId = R.drawable.maptype_ovi_hybrid_pressed;
			break;

		case NOKIA_OVI_TERRAIN:
			resId = R.drawable.maptype_ovi_terrain_pressed;
			break;

		case YAHOO_ROAD:
			resId = R.drawable.maptype_yahoo_road_pressed;
			break;

		case YAHOO_HYBRID:
			resId = R.drawable.maptype_yahoo_hybrid_pressed;
			break;

		case YAHOO_SATELLITE:
			resId = R.drawable.maptype_yahoo_satellite_pressed;
			break;

		case NEARMAP_STREET:
			resId = R.drawable.maptype_nearmap_street_pressed;
			break;

		case OUTDOORACTIVE_GERMANY:
			resId = R.drawable.maptype_outdooractive_germany_pressed;
			break;

		case OUTDOORACTIVE_AUSTRIA:
			resId = R.drawable.maptype_outdooractive_austria_pressed;
			break;

		case OUTDOORACTIVE_SOUTH_TYROL:
			resId = R.drawable.maptype_outdooractive_south_tyrol_pressed;
			break;

		case ENIRO:
			resId = R.drawable.maptype_eniro_pressed;
			break;

		case OSM_MAPNIK:
			resId = R.drawable.maptype_osm_mapnik_pressed;
			break;

		case OSM_OSMARENDER:
			resId = R.drawable.maptype_osm_osmarender_pressed;
			break;

		case OSM_OPENCYCLEMAP:
			resId = R.drawable.maptype_opencyclemap_pressed;
			break;

		case OSM_PUBLIC_TRANSPORT:
			resId = R.drawable.maptype_osm_public_transport_pressed;
			break;

		case OSM_OPENPISTEMAP:
			resId = R.drawable.maptype_openpistemap_pressed;
			break;

		case OSM_OPENSEAMAP:
			resId = R.drawable.maptype_openseamap_pressed;
			break;
			
		case OSM_OPENHIKINGMAP:
			resId = R.drawable.maptype_openhikingmap_pressed;
			break;

		case OSM_MAPQUEST:
			resId = R.drawable.maptype_mapquest_pressed;
			break;

		case FREEMAP_SK_CYCLO:
			resId = R.drawable.maptype_freemap_sk_cyclo_pressed;
			break;
			
		case FREEMAP_SK_TOPO:
			resId = R.drawable.maptype_freemap_sk_topo_pressed;
			break;
		}
		return resId;
	}
}

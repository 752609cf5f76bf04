/*
 * Turns an EGTMapTileSource constant, plus the user's language and unit settings, into a new tile
 * source object that can build the download URL for any MapTile. create switches on the constant
 * and takes one of two routes. It either hands a URL template, or a list of host prefixes, to one
 * of the GT*MapTileSource classes. Or it builds an anonymous AGTMapTileSource whose
 * getTileURLString joins zoom, x and y in the order and format the remote server uses. getId
 * supplies the identifying string passed as the first constructor argument, and three private
 * helpers turn the language into the code each URL family expects. Nothing is stored between
 * calls, and constants with no branch in create yield null.
 */
package com.lanvedex.outdoornavigation.map.tilesource;

import com.lanvedex.outdoornavigation.common.EGTLanguageType;
import com.lanvedex.outdoornavigation.common.EGTMapTileSource;
import com.lanvedex.outdoornavigation.common.EGTUnitType;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

/**
 * Tile source factory.
 */
@Deprecated
public class GTMapTileSourceFactory {

	/**
	 * Only the constant decides which branch runs. aLanguageType is read only by the branches that
	 * embed a language code (GOOGLE_WIKIPEDIA, WIKIMAPIA, WIKIMAPIA_HYBRID and OSM_LABELS), and
	 * aUnitType only by GOOGLE_WEATHER, so every other branch ignores both. Each call builds a new
	 * object and nothing is cached, so two calls with the same constant return distinct instances.
	 * A constant without a branch reaches the default and returns null, so callers must check the
	 * result before using it.
	 */
	public static AGTMapTileSource create(final EGTMapTileSource aMapTileSource, final EGTLanguageType aLanguageType, final EGTUnitType aUnitType) {
		// The id is looked up once before the switch so that the typed-class branches can share
		// it. The anonymous-class branches call getId again with the same argument and get the
		// same string. If getId has no entry for the constant, id is null and is passed on as
		// null.
		final String id = getId(aMapTileSource);
		// In Java, switching on a null enum throws NullPointerException, so aMapTileSource must
		// not be null; the getId call just above would already throw for the same reason.
		switch(aMapTileSource) {
			// The unit choice is spliced into the layer name. Unit_Type_Metric gives
			// weather_c_kph; any other value gives weather_f_mph, including null, because the test
			// is a plain == comparison. The bracketed tokens [google], [x], [y], [z] and [sec] are
			// not replaced here: the template reaches GTGoogleMapTileSource exactly as written.
			case GOOGLE_WEATHER: return new GTGoogleMapTileSource(id, 1, 20, "http://mt[google].google.com/mapslt?lyrs=weather_" + (aUnitType == EGTUnitType.Unit_Type_Metric ? "c_kph" : "f_mph" ) + "&x=[x]&y=[y]&z=[z]&s=[sec]");
			// GOOGLE_CLOUDS and GOOGLE_TRAFFIC use neither language nor unit, so their templates
			// are fixed apart from the bracketed tokens.
			case GOOGLE_CLOUDS: return new GTGoogleMapTileSource(id, 1, 20, "http://mt[google].google.com/vt/lyrs=weather_0cloud&x=[x]&y=[y]&z=[z]&s=[sec]");
			case GOOGLE_TRAFFIC: return new GTGoogleMapTileSource(id, 1, 20, "http://mt[google].google.com/mapstt?zoom=[z]&x=[x]&y=[y]&s=[sec]");
			// The hl parameter comes from langStrGoogle, so a German setting ends the template
			// with hl=de and either Chinese setting with hl=zh-CN. A null aLanguageType throws
			// here, because langStrGoogle switches on it.
			case GOOGLE_WIKIPEDIA: return new GTGoogleMapTileSource(id, 1, 20, "http://mt[google].google.com/mapslt?lyrs=org.wikipedia.hu&x=[x]&y=[y]&z=[z]&w=256&h=256&hl=" + langStrGoogle(aLanguageType));

			// GTBingMapTileSource receives whole templates carrying a [quadkey] token rather than
			// separate x, y and zoom values. The three templates differ only in the host digit t0,
			// t1 or t2; the path and query are identical.
			case BING_ROAD: return new GTBingMapTileSource(id, 1, 20, "http://ecn.t0.tiles.virtualearth.net/tiles/r[quadkey]?g=661", "http://ecn.t1.tiles.virtualearth.net/tiles/r[quadkey]?g=661", "http://ecn.t2.tiles.virtualearth.net/tiles/r[quadkey]?g=661");
			// BING_HYBRID and BING_AERIAL switch to hosts h0-h2 and a0-a2 with a .jpeg path. In
			// each template the letter just before [quadkey] matches the host letter.
			case BING_HYBRID: return new GTBingMapTileSource(id, 1, 20, "http://h0.ortho.tiles.virtualearth.net/tiles/h[quadkey].jpeg?g=203", "http://h1.ortho.tiles.virtualearth.net/tiles/h[quadkey].jpeg?g=203", "http://h2.ortho.tiles.virtualearth.net/tiles/h[quadkey].jpeg?g=203");
			case BING_AERIAL: return new GTBingMapTileSource(id, 1, 20, "http://a0.ortho.tiles.virtualearth.net/tiles/a[quadkey].jpeg?g=203", "http://a1.ortho.tiles.virtualearth.net/tiles/a[quadkey].jpeg?g=203", "http://a2.ortho.tiles.virtualearth.net/tiles/a[quadkey].jpeg?g=203");
			case BING_TRAFFIC: return new GTBingMapTileSource(id, 1, 20, "http://t0.tiles.virtualearth.net/tiles/dp/content?p=tf&a=[quadkey]&tc=9135438", "http://t1.tiles.virtualearth.net/tiles/dp/content?p=tf&a=[quadkey]&tc=9135438", "http://t2.tiles.virtualearth.net/tiles/dp/content?p=tf&a=[quadkey]&tc=9135438");
			// Eight templates, t0 to t7, are passed here instead of three. The surrounding cases
			// pass one, three, four or eight templates to the same constructor, so the count is
			// not fixed.
			case BING_LONDON_A_Z: return new GTBingMapTileSource(id, 1, 20, "http://ecn.t0.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmCB", "http://ecn.t1.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmCB", "http://ecn.t2.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmCB", "http://ecn.t3.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmCB", "http://ecn.t4.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmCB", "http://ecn.t5.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmCB", "http://ecn.t6.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmCB", "http://ecn.t7.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmCB");
			case BING_OS_MAPS: return new GTBingMapTileSource(id, 1, 20, "http://ecn.t0.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmOS", "http://ecn.t1.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmOS", "http://ecn.t2.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmOS", "http://ecn.t3.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmOS", "http://ecn.t4.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmOS", "http://ecn.t5.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmOS", "http://ecn.t6.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmOS", "http://ecn.t7.tiles.virtualearth.net/tiles/r[quadkey].png?g=604&productSet=mmOS");
			// BING_CHINA uses another host family with four templates, r0 to r3. The [quadkey]
			// token still sits right after the letter r in the path.
			case BING_CHINA: return new GTBingMapTileSource(id, 1, 20, "http://r0.tiles.ditu.live.com/tiles/r[quadkey].png?g=1", "http://r1.tiles.ditu.live.com/tiles/r[quadkey].png?g=1", "http://r2.tiles.ditu.live.com/tiles/r[quadkey].png?g=1", "http://r3.tiles.ditu.live.com/tiles/r[quadkey].png?g=1");
			case BING_MAPS_BIRDS_EYE: return new GTBingMapTileSource(id, 1, 20, "http://ecn.t0.tiles.virtualearth.net/tiles/o[quadkey]-1906-19-19.jpeg?g=774", "http://ecn.t1.tiles.virtualearth.net/tiles/o[quadkey]-1906-19-19.jpeg?g=774", "http://ecn.t2.tiles.virtualearth.net/tiles/o[quadkey]-1906-19-19.jpeg?g=774", "http://ecn.t3.tiles.virtualearth.net/tiles/o[quadkey]-1906-19-19.jpeg?g=774", "http://ecn.t4.tiles.virtualearth.net/tiles/o[quadkey]-1906-19-19.jpeg?g=774", "http://ecn.t5.tiles.virtualearth.net/tiles/o[quadkey]-1906-19-19.jpeg?g=774", "http://ecn.t6.tiles.virtualearth.net/tiles/o[quadkey]-1906-19-19.jpeg?g=774", "http://ecn.t7.tiles.virtualearth.net/tiles/o[quadkey]-1906-19-19.jpeg?g=774");
			case BING_MAPS_BIRDS_EYE_HYBRID: return new GTBingMapTileSource(id, 1, 20, "http://ecn.t0.tiles.virtualearth.net/tiles/cmd/ObliqueHybrid?a=[quadkey]-1906-19-19&g=774", "http://ecn.t1.tiles.virtualearth.net/tiles/cmd/ObliqueHybrid?a=[quadkey]-1906-19-19&g=774", "http://ecn.t2.tiles.virtualearth.net/tiles/cmd/ObliqueHybrid?a=[quadkey]-1906-19-19&g=774", "http://ecn.t3.tiles.virtualearth.net/tiles/cmd/ObliqueHybrid?a=[quadkey]-1906-19-19&g=774", "http://ecn.t4.tiles.virtualearth.net/tiles/cmd/ObliqueHybrid?a=[quadkey]-1906-19-19&g=774", "http://ecn.t5.tiles.virtualearth.net/tiles/cmd/ObliqueHybrid?a=[quadkey]-1906-19-19&g=774", "http://ecn.t6.tiles.virtualearth.net/tiles/cmd/ObliqueHybrid?a=[quadkey]-1906-19-19&g=774", "http://ecn.t7.tiles.virtualearth.net/tiles/cmd/ObliqueHybrid?a=[quadkey]-1906-19-19&g=774");

			// A service whose URL layout the typed classes do not build gets an anonymous
			// AGTMapTileSource subclass. The constructor receives the id (fetched again through
			// getId), ResourceProxy.string.unknown, the numbers 1, 20 and 256, a filename ending
			// and one or more base URLs. Only getTileURLString is overridden, so the rest of the
			// behaviour comes from AGTMapTileSource.
			case NOKIA_OVI_ROAD: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://maptile.maps.svc.ovi.com/maptiler/v2/maptile/newest/normal.day/") {
				// Each override decides the exact order and separators of zoom, x and y after the
				// prefix returned by getBaseUrl. Two overrides that look alike can still differ in
				// whether they use mImageFilenameEnding or a hard-coded suffix.
				@Override
				public String getTileURLString(final MapTile aTile) {
					// The URL is base + zoom/x/y/256/png8. For a tile at zoom 5, x 17, y 11 that
					// is the base URL followed by 5/17/11/256/png8. The .png ending given to the
					// constructor never appears, because the format is fixed in the path.
					final String urlString = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png8";
					return urlString;
				}
			};
			// NOKIA_OVI_HYBRID, SATELLITE, TERRAIN, TRANSIT and GREY differ from NOKIA_OVI_ROAD
			// only in the style segment of the base URL. The path is built identically in each
			// override, so a change to the format has to be repeated in every one of them.
			case NOKIA_OVI_HYBRID: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://maptile.maps.svc.ovi.com/maptiler/v2/maptile/newest/hybrid.day/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png8";
				}
			};
			case NOKIA_OVI_SATELLITE: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://maptile.maps.svc.ovi.com/maptiler/v2/maptile/newest/satellite.day/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png8";
				}
			};
			case NOKIA_OVI_TERRAIN: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://maptile.maps.svc.ovi.com/maptiler/v2/maptile/newest/terrain.day/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png8";
				}
			};
			case NOKIA_OVI_TRANSIT: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://maptile.maps.svc.ovi.com/maptiler/v2/maptile/newest/normal.day.transit/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// This branch keeps the local urlString variable as NOKIA_OVI_ROAD does. It
					// produces the same URL shape as the branches that return the expression
					// directly.
					final String urlString = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png8";
					return urlString;
				}
			};
			case NOKIA_OVI_GREY: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://maptile.maps.svc.ovi.com/maptiler/v2/maptile/newest/normal.day.grey/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					final String urlString = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png8";
					return urlString;
				}
			};
			// The traffic layer lists sixteen host prefixes, a to p. Its override adds a query
			// string after the path, which the other NOKIA_OVI road-style branches do not.
			case NOKIA_OVI_TRAFFIC: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://a.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://b.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://c.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://d.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://e.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://f.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://g.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://h.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://i.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://j.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://k.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://l.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://m.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://n.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://o.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/", "http://p.mrsmon.lbs.ovi.com/maptiler/v2/traffictile/newest/normal.day.grey/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// The path ends with png8, then a question mark and the token and app_id
					// parameters. For zoom 5, x 17, y 11 the result is base +
					// 5/17/11/256/png8?token=…&app_id=…, with both values copied exactly from the
					// literal.
					final String urlString = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png8?" +
								"token=YOUR_NOKIA_TOKEN&app_id=YOUR_NOKIA_APP_ID";
					return urlString;
				}
			};
			// The heatmap layers share six hosts, a to f, and end the path with png instead of
			// png8. Otherwise they use the same zoom/x/y layout as the other NOKIA_OVI branches.
			case NOKIA_OVI_EAT_AND_DRINK: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://a.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.eatdrink/", "http://b.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.eatdrink/", "http://c.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.eatdrink/", "http://d.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.eatdrink/", "http://e.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.eatdrink/", "http://f.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.eatdrink/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// For zoom 5, x 17, y 11 this gives base + 5/17/11/256/png.
					final String urlString = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png";
					return urlString;
				}
			};
			case NOKIA_OVI_SHOPPING: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://a.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.shopping/", "http://b.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.shopping/", "http://c.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.shopping/", "http://d.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.shopping/", "http://e.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.shopping/", "http://f.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.shopping/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					final String urlString = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png";
					return urlString;
				}
			};
			case NOKIA_OVI_NIGHTLIFE: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://a.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.nightlife/", "http://b.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.nightlife/", "http://c.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.nightlife/", "http://d.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.nightlife/", "http://e.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.nightlife/", "http://f.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.nightlife/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					final String urlString = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png";
					return urlString;
				}
			};
			case NOKIA_OVI_ATTRACTIONS: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://a.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.attractions/", "http://b.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.attractions/", "http://c.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.attractions/", "http://d.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.attractions/", "http://e.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.attractions/", "http://f.heatmaps.maps.svc.ovi.com/heatmaps/v2/heatmap.attractions/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					final String urlString = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "/256/png";
					return urlString;
				}
			};

			// YAHOO_ROAD requests tiles from the base URL shown with a .jpg ending. The override
			// writes .jpg literally rather than reading mImageFilenameEnding, so changing only the
			// constructor's ending would not change the request.
			case YAHOO_ROAD: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".jpg", "http://tile.stamen.com/watercolor/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// Zoom 5, x 17, y 11 gives base + 5/17/11.jpg.
					final String urlString = getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + ".jpg";
					return urlString;
				}
			};
			// The NEARMAP_* branches share eight hosts, web0 to web7, and put x, y and zoom into a
			// query-style string after a path prefix. They differ only in that prefix and in the
			// trailing nml and other parameters. The constructor's .png ending never appears in
			// their URLs.
			case NEARMAP_STREET: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://web0.nearmap.com/", "http://web1.nearmap.com/", "http://web2.nearmap.com/", "http://web3.nearmap.com/", "http://web4.nearmap.com/", "http://web5.nearmap.com/", "http://web6.nearmap.com/", "http://web7.nearmap.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// Only NEARMAP_STREET uses the kh/v=nm prefix. Zoom 5, x 17, y 11 gives base +
					// kh/v=nm&hl=en&x=17&y=11&z=5, followed by the nml and s parameters as
					// written. The hl value is fixed to en and does not follow aLanguageType.
					return getBaseUrl() + "kh/v=nm&hl=en&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel() + "&nml=Map_&s=kYrmQZ4yXBcc";
				}
			};
			case NEARMAP_PHOTO: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://web0.nearmap.com/", "http://web1.nearmap.com/", "http://web2.nearmap.com/", "http://web3.nearmap.com/", "http://web4.nearmap.com/", "http://web5.nearmap.com/", "http://web6.nearmap.com/", "http://web7.nearmap.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// The photo layer uses the maps/ prefix with nml=Vert and its own s value. The
					// coordinates keep the x, y, z order.
					return getBaseUrl() + "maps/hl=en&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel() + "&nml=Vert&s=2NYYKGF";
				}
			};
			case NEARMAP_LABELS: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://web0.nearmap.com/", "http://web1.nearmap.com/", "http://web2.nearmap.com/", "http://web3.nearmap.com/", "http://web4.nearmap.com/", "http://web5.nearmap.com/", "http://web6.nearmap.com/", "http://web7.nearmap.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// The labels layer adds nmg=1 and an s value after nml=MapT. NEARMAP_HYBRID
					// further down sends nml=MapT without either extra.
					return getBaseUrl() + "maps/hl=en&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel() + "&nml=MapT&nmg=1&s=2KbhmZZ";
				}
			};
			case NEARMAP_BACKGROUNDPHOTO: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://web0.nearmap.com/", "http://web1.nearmap.com/", "http://web2.nearmap.com/", "http://web3.nearmap.com/", "http://web4.nearmap.com/", "http://web5.nearmap.com/", "http://web6.nearmap.com/", "http://web7.nearmap.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// This uses the same nml=Vert as NEARMAP_PHOTO but has no s parameter, so the
					// two branches build different URLs for the same tile.
					return getBaseUrl() + "maps/hl=en&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel() + "&nml=Vert";
				}
			};
			case NEARMAP_BACKGROUNDTERRAIN: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://web0.nearmap.com/", "http://web1.nearmap.com/", "http://web2.nearmap.com/", "http://web3.nearmap.com/", "http://web4.nearmap.com/", "http://web5.nearmap.com/", "http://web6.nearmap.com/", "http://web7.nearmap.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// nml=Dem selects this layer. The missing spaces around the first + make no
					// difference to the result.
					return getBaseUrl()+"maps/hl=en&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel() + "&nml=Dem";
				}
			};
			case NEARMAP_HYBRID: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://web0.nearmap.com/", "http://web1.nearmap.com/", "http://web2.nearmap.com/", "http://web3.nearmap.com/", "http://web4.nearmap.com/", "http://web5.nearmap.com/", "http://web6.nearmap.com/", "http://web7.nearmap.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + "maps/hl=en&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel() + "&nml=MapT";
				}
			};
			case NEARMAP_STREETMAP: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://web0.nearmap.com/", "http://web1.nearmap.com/", "http://web2.nearmap.com/", "http://web3.nearmap.com/", "http://web4.nearmap.com/", "http://web5.nearmap.com/", "http://web6.nearmap.com/", "http://web7.nearmap.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// NEARMAP_STREETMAP sends nml=Map_ under the maps/ prefix. NEARMAP_STREET
					// sends the same nml value under kh/v=nm and adds an s parameter.
					return getBaseUrl() + "maps/hl=en&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel() + "&nml=Map_";
				}
			};

			// GTOsmMapTileSource receives only base URLs: here eight hosts, s0-s3 and t0-t3, all
			// with the same path. The tile path that follows the base is built by that class, not
			// by this factory. The other OUTDOORACTIVE_* branches change only the path segment.
			case OUTDOORACTIVE_GERMANY: return new GTOsmMapTileSource(id, 1, 20, "http://s0.outdooractive.com/portal/map/", "http://s1.outdooractive.com/portal/map/", "http://s2.outdooractive.com/portal/map/", "http://s3.outdooractive.com/portal/map/", "http://t0.outdooractive.com/portal/map/", "http://t1.outdooractive.com/portal/map/", "http://t2.outdooractive.com/portal/map/", "http://t3.outdooractive.com/portal/map/");
			case OUTDOORACTIVE_AUSTRIA: return new GTOsmMapTileSource(id, 1, 20, "http://s0.outdooractive.com/austria/map/", "http://s1.outdooractive.com/austria/map/", "http://s2.outdooractive.com/austria/map/", "http://s3.outdooractive.com/austria/map/", "http://t0.outdooractive.com/austria/map/", "http://t1.outdooractive.com/austria/map/", "http://t2.outdooractive.com/austria/map/", "http://t3.outdooractive.com/austria/map/");
			case OUTDOORACTIVE_SOUTH_TYROL: return new GTOsmMapTileSource(id, 1, 20, "http://s0.outdooractive.com/suedtirol/map/", "http://s1.outdooractive.com/suedtirol/map/", "http://s2.outdooractive.com/suedtirol/map/", "http://s3.outdooractive.com/suedtirol/map/", "http://t0.outdooractive.com/suedtirol/map/", "http://t1.outdooractive.com/suedtirol/map/", "http://t2.outdooractive.com/suedtirol/map/", "http://t3.outdooractive.com/suedtirol/map/");
			case OUTDOORACTIVE_WINTER: return new GTOsmMapTileSource(id, 1, 20, "http://s0.outdooractive.com/winter/ortovox/", "http://s1.outdooractive.com/winter/ortovox/", "http://s2.outdooractive.com/winter/ortovox/", "http://s3.outdooractive.com/winter/ortovox/", "http://t0.outdooractive.com/winter/ortovox/", "http://t1.outdooractive.com/winter/ortovox/", "http://t2.outdooractive.com/winter/ortovox/", "http://t3.outdooractive.com/winter/ortovox/");
			case OUTDOORACTIVE_ITALY: return new GTOsmMapTileSource(id, 1, 20, "http://s0.outdooractive.com/it/map/", "http://s1.outdooractive.com/it/map/", "http://s2.outdooractive.com/it/map/", "http://s3.outdooractive.com/it/map/", "http://t0.outdooractive.com/it/map/", "http://t1.outdooractive.com/it/map/", "http://t2.outdooractive.com/it/map/", "http://t3.outdooractive.com/it/map/");

			// The ENIRO_* branches pass four hosts, map01 to map04, to GTEniroMapTileSource. They
			// differ only in the last path segment: map, aerial, nautical or hybrid.
			case ENIRO: return new GTEniroMapTileSource(id, 1, 20, "http://map01.eniro.com/geowebcache/service/tms1.0.0/map/", "http://map02.eniro.com/geowebcache/service/tms1.0.0/map/", "http://map03.eniro.com/geowebcache/service/tms1.0.0/map/", "http://map04.eniro.com/geowebcache/service/tms1.0.0/map/");
			case ENIRO_AERIAL: return new GTEniroMapTileSource(id, 1, 20, "http://map01.eniro.com/geowebcache/service/tms1.0.0/aerial/", "http://map02.eniro.com/geowebcache/service/tms1.0.0/aerial/", "http://map03.eniro.com/geowebcache/service/tms1.0.0/aerial/", "http://map04.eniro.com/geowebcache/service/tms1.0.0/aerial/");
			case ENIRO_NAUTICAL: return new GTEniroMapTileSource(id, 1, 20, "http://map01.eniro.com/geowebcache/service/tms1.0.0/nautical/", "http://map02.eniro.com/geowebcache/service/tms1.0.0/nautical/", "http://map03.eniro.com/geowebcache/service/tms1.0.0/nautical/", "http://map04.eniro.com/geowebcache/service/tms1.0.0/nautical/");
			case ENIRO_HYBRID: return new GTEniroMapTileSource(id, 1, 20, "http://map01.eniro.com/geowebcache/service/tms1.0.0/hybrid/", "http://map02.eniro.com/geowebcache/service/tms1.0.0/hybrid/", "http://map03.eniro.com/geowebcache/service/tms1.0.0/hybrid/", "http://map04.eniro.com/geowebcache/service/tms1.0.0/hybrid/");

			// The base URL already contains a query string with a layers parameter. The override
			// therefore continues it with &zoom instead of starting a new query with a question
			// mark.
			case STATKART_RASTER: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=toporaster2") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// Zoom 5, x 17, y 11 gives base + &zoom=5&x=17&y=11. STATKART_TOPO and
					// STATKART_SEA_CHARTS use the same override and change only the layers value
					// in their base.
					return getBaseUrl() + "&zoom=" + aTile.getZoomLevel() + "&x=" + aTile.getX() + "&y=" + aTile.getY();
				}
			};
			case STATKART_TOPO: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=topo2") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + "&zoom=" + aTile.getZoomLevel() + "&x=" + aTile.getX() + "&y=" + aTile.getY();
				}
			};
			case STATKART_SEA_CHARTS: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=sjo_hovedkart2") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + "&zoom=" + aTile.getZoomLevel() + "&x=" + aTile.getX() + "&y=" + aTile.getY();
				}
			};

			// The base URL ends in the letter Z, so the zoom number appended by the override
			// attaches directly to it, giving …/Z5 for zoom 5.
			case AMUDANAN_TRACKS: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://amudanan.co.il/tiles/I50_0908_4b/Z") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// Here y comes before x. Zoom 5, x 17, y 11 gives base + 5/11/17.png, where
					// .png comes from mImageFilenameEnding as set by the constructor.
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX() + mImageFilenameEnding;
				}
			};

			// One host is enough here. The neighbouring branches show that the GTOsmMapTileSource
			// constructor also accepts three, four, eight or eleven base URLs.
			case UMP_PCPL: return new GTOsmMapTileSource(id, 1, 20, "http://0.tiles.ump.waw.pl/ump_tiles/");
			case SHOCART_CYCLOATLAS: return new GTOsmMapTileSource(id, 1, 20, "http://services.tmapserver.cz/tiles/gm/shc/");
			case SHOCART_TERRAIN: return new GTOsmMapTileSource(id, 1, 20, "http://services.tmapserver.cz/tiles/gm/sum/");

			// The NAVTEQ_* branches reuse GTBingMapTileSource because their templates are also
			// addressed through a [quadkey] token. Each passes a single template with its key
			// parameters written inline.
			case NAVTEQ_STREET: return new GTBingMapTileSource(id, 1, 20, "http://10.tl.prd.lbsp.navteq.com/mgi/6.0/quadkey?mapstyle=navteq.com&token=YOUR_NAVTEQ_TOKEN&quadkey=[quadkey]");
			case NAVTEQ_TRAFFIC: return new GTBingMapTileSource(id, 1, 20, "http://11.tl.prd.lbsp.navteq.com/traffic/6.0/tiles/quadkeytraffic?quadkey=[quadkey]&token=YOUR_NAVTEQ_TOKEN&profile=NTprtls");
			// The template is one literal in which [quadkey] is the only bracketed token. All
			// other parameter values are sent exactly as written.
			case NAVTEQ_HYBRID: return new GTBingMapTileSource(id, 1, 20, "http://23.tl.maptp42.map24.com/lbsp/webservices1.5?cgi=Map24MGI&appkey=YOUR_MAP24_APP_KEY&mrc=true&prop:ProjectionStyle=mercator&quadkey=[quadkey]&prop:tile=1&prop:TransparentAreas=true&prop:vmpp=305.2001953125&requestid=SimpleTransparentProvider_STREETOVERLAY_120120123_1");
			case NAVTEQ_SATELLITE: return new GTBingMapTileSource(id, 1, 20, "http://23.tl.maptp42.map24.com:8080/lbsp/images?appkey=YOUR_MAP24_APP_KEY&l=g1&v=1&quadkey=[quadkey]&prop:vmpp=305.2001953125&sid=YOUR_MAP24_SESSION_ID");

			// This GTOsmMapTileSource form takes a filename ending right after the id;
			// NLS_HIST_MAP_GB passes .jpg with five hosts. NLS_MODERN_ORDNANCE_SURVEY_OPENDATA,
			// just below, uses the form without an ending.
			case NLS_HIST_MAP_GB: return new GTOsmMapTileSource(id, ".jpg", 1, 20, "http://t0.uk.tileserver.com/_os1/r0/", "http://t1.uk.tileserver.com/_os1/r0/", "http://t2.uk.tileserver.com/_os1/r0/", "http://t3.uk.tileserver.com/_os1/r0/", "http://t4.uk.tileserver.com/_os1/r0/");
			case NLS_MODERN_ORDNANCE_SURVEY_OPENDATA: return new GTOsmMapTileSource(id, 1, 20, "http://geo.nls.uk/maps/opendata/");

			// Every ARCGIS_* branch builds base + zoom/y/x with no file ending, because the
			// service path ends in tile/. The .png passed to the constructor is not appended.
			case ARCGIS_TOPO: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// Row comes before column: zoom 5, x 17, y 11 gives base + 5/11/17. Swapping x
					// and y here would request a different tile.
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
				}
			};
			case ARCGIS_STREET: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
				}
			};
			case ARCGIS_IMAGERY: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
				}
			};
			case ARCGIS_BOUNDARIES_AND_PLACES: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://services.arcgisonline.com/ArcGIS/rest/services/Reference/World_Boundaries_and_Places/MapServer/tile/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
				}
			};
			case ARCGIS_REFERENCE: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://server.arcgisonline.com/ArcGIS/rest/services/Reference/World_Reference_Overlay/MapServer/tile/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
				}
			};
			case ARCGIS_USA_TAPESTRY_SEGMENTATION: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://services.arcgisonline.com/ArcGIS/rest/services/Demographics/USA_Tapestry/MapServer/tile/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
				}
			};
			case ARCGIS_SHADED_RELIEF: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://services.arcgisonline.com/ArcGIS/rest/services/World_Shaded_Relief/MapServer/tile/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
				}
			};
			case ARCGIS_PHYSICAL_MAP: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://services.arcgisonline.com/ArcGIS/rest/services/World_Physical_Map/MapServer/tile/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
				}
			};

			// MAPS_FOR_FREE_RELIEF is the only branch in this group that passes .jpg; ADMIN_AREAS,
			// WATER, STREETS and COUNTRY pass .gif. These overrides read mImageFilenameEnding, so
			// the constructor argument decides the extension in the URL.
			case MAPS_FOR_FREE_RELIEF: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".jpg", "http://www.maps-for-free.com/layer/relief/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// The zoom and the row each appear twice: zoom 5, x 17, y 11 gives base +
					// z5/row11/5_17-11.jpg.
					return getBaseUrl() + "z" + aTile.getZoomLevel() + "/row" + aTile.getY() + "/" + aTile.getZoomLevel() + "_" + aTile.getX() + "-" + aTile.getY() + mImageFilenameEnding;
				}
			};
			// With .gif as the ending, zoom 5, x 17, y 11 gives base + z5/row11/5_17-11.gif.
			case MAPS_FOR_FREE_ADMIN_AREAS: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".gif", "http://www.maps-for-free.com/layer/admin/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + "z" + aTile.getZoomLevel() + "/row" + aTile.getY() + "/" + aTile.getZoomLevel() + "_" + aTile.getX() + "-" + aTile.getY() + mImageFilenameEnding;
				}
			};
			case MAPS_FOR_FREE_WATER: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".gif", "http://www.maps-for-free.com/layer/water/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + "z" + aTile.getZoomLevel() + "/row" + aTile.getY() + "/" + aTile.getZoomLevel() + "_" + aTile.getX() + "-" + aTile.getY() + mImageFilenameEnding;
				}
			};
			case MAPS_FOR_FREE_STREETS: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".gif", "http://www.maps-for-free.com/layer/streets/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + "z" + aTile.getZoomLevel() + "/row" + aTile.getY() + "/" + aTile.getZoomLevel() + "_" + aTile.getX() + "-" + aTile.getY() + mImageFilenameEnding;
				}
			};
			// Unlike its neighbours, MAPS_FOR_FREE_CITY goes through GTOsmMapTileSource without an
			// override. Its tile path is whatever that class builds from the base URL, not the
			// z/row layout of the other MAPS_FOR_FREE branches.
			case MAPS_FOR_FREE_CITY: return new GTOsmMapTileSource(id, 1, 20, "http://www.maps-for-free.com/layer/city/");
			case MAPS_FOR_FREE_COUNTRY: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".gif", "http://www.maps-for-free.com/layer/country/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + "z" + aTile.getZoomLevel() + "/row" + aTile.getY() + "/" + aTile.getZoomLevel() + "_" + aTile.getX() + "-" + aTile.getY() + mImageFilenameEnding;
				}
			};
			// MAPS_FOR_FREE_CONTOUR uses a different host and ends its base with a question mark.
			// The override therefore starts the query directly with x=.
			case MAPS_FOR_FREE_CONTOUR: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".gif", "http://www.heywhatsthat.com/bin/contour_tiles.cgi?") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// Zoom 5, x 17, y 11 gives base + x=17&y=11&zoom=5&interval=100&color=ff0000.
					// The interval and color values are fixed in the string, and the .gif ending
					// is not appended.
					return getBaseUrl() + "x=" + aTile.getX() + "&y=" + aTile.getY() + "&zoom=" + aTile.getZoomLevel() + "&interval=100&color=ff0000";
				}
			};

			// MOZGASVILAG names the host mt1 directly instead of using the [google] token. Its
			// hl=hu is fixed rather than coming from langStrGoogle, so aLanguageType has no effect
			// on it. The layer parameter is passed through exactly as written.
			case MOZGASVILAG: return new GTGoogleMapTileSource(id, 1, 20, "http://mt1.google.com/mapslt?lyrs=kml:cr72IIq6jI053wQU_ihA5X0mRLuCDOrxbIe8Xik4JWIBQMkop_8gkG4hLAcKtEVOUN74OAQ%7Cks%3AF%7Ckv%3A3%7Ckp%3A&x=[x]&y=[y]&z=[z]&w=256&h=256&source=maps_api&hl=hu");
			// GTKenyiMapTileSource gets only the id and the two numbers; this factory supplies no
			// URL for it.
			case KENYI: return new GTKenyiMapTileSource(id, 1, 20);
			// TURISTAUTAK and TURISTAUTAK_WITH_SHADING list four hosts, a to d. The POLYGONS,
			// SHADING and LINES layers below each use a single host.
			case TURISTAUTAK: return new GTOsmMapTileSource(id, 1, 20, "http://a.map.turistautak.hu/tiles/turistautak/", "http://b.map.turistautak.hu/tiles/turistautak/", "http://c.map.turistautak.hu/tiles/turistautak/", "http://d.map.turistautak.hu/tiles/turistautak/");
			case TURISTAUTAK_WITH_SHADING: return new GTOsmMapTileSource(id, 1, 20, "http://a.map.turistautak.hu/tiles/turistautak-domborzattal/", "http://b.map.turistautak.hu/tiles/turistautak-domborzattal/", "http://c.map.turistautak.hu/tiles/turistautak-domborzattal/", "http://d.map.turistautak.hu/tiles/turistautak-domborzattal/");
			case TURISTAUTAK_POLYGONS: return new GTOsmMapTileSource(id, 1, 20, "http://map.turistautak.hu/tiles/polygons/");
			case TURISTAUTAK_SHADING: return new GTOsmMapTileSource(id, 1, 20, "http://map.turistautak.hu/tiles/shading/");
			case TURISTAUTAK_LINES: return new GTOsmMapTileSource(id, 1, 20, "http://map.turistautak.hu/tiles/lines/");
			// The TALKINGMAPS_* branches use the ending-taking constructor with .jpg, with one
			// host each.
			case TALKINGMAPS_BRISBANE_1917: return new GTOsmMapTileSource(id, ".jpg", 1, 20, "http://www.talkingmaps.com.au/api/tiles/bris1917/overlay/");
			case TALKINGMAPS_SYDNEY_1894: return new GTOsmMapTileSource(id, ".jpg", 1, 20, "http://www.talkingmaps.com.au/api/tiles/1880/overlay/");
			case TALKINGMAPS_SYDNEY_1917: return new GTOsmMapTileSource(id, ".jpg", 1, 20, "http://www.talkingmaps.com.au/api/tiles/1873/overlay/");
			// lng comes from langStrWikimapia, which returns a numeric code rather than a
			// two-letter one; English and unlisted languages give lng=0. The [wikimapia] host
			// token is left in the template for GTWikimapiaMapTileSource.
			case WIKIMAPIA: return new GTWikimapiaMapTileSource(id, 1, 20, "http://i[wikimapia].wikimapia.org/?x=[x]&y=[y]&zoom=[z]&r=0&type=&lng=" + langStrWikimapia(aLanguageType));
			// The only difference from WIKIMAPIA is type=hybrid in place of an empty type value.
			case WIKIMAPIA_HYBRID: return new GTWikimapiaMapTileSource(id, 1, 20, "http://i[wikimapia].wikimapia.org/?x=[x]&y=[y]&zoom=[z]&r=0&type=hybrid&lng=" + langStrWikimapia(aLanguageType));

			// MAPPLUS_TOPO requests .jpg tiles through the ending-taking constructor.
			// MAPPLUS_TERRAIN, on the next line, uses the form without an ending.
			case MAPPLUS_TOPO: return new GTOsmMapTileSource(id, ".jpg", 1, 20, "http://mpa1.mapplus.ch/swisstopo/", "http://mpa2.mapplus.ch/swisstopo/", "http://mpa3.mapplus.ch/swisstopo/", "http://mpa4.mapplus.ch/swisstopo/");
			case MAPPLUS_TERRAIN: return new GTOsmMapTileSource(id, 1, 20, "http://mp1.mapplus.ch/tydcache/relief_dhm25/", "http://mp2.mapplus.ch/tydcache/relief_dhm25/", "http://mp3.mapplus.ch/tydcache/relief_dhm25/", "http://mp4.mapplus.ch/tydcache/relief_dhm25/");
			// As with KENYI, GTMultimapTileSource gets no URL from this factory, only the id and
			// the two numbers.
			case MULTIMAP: return new GTMultimapTileSource(getId(aMapTileSource), 1, 20);

			// Most OSM_* branches list hosts a, b and c side by side with the same path. A layer
			// change means editing every host string in the branch.
			case OSM_MAPNIK: return new GTOsmMapTileSource(id, 1, 20, "http://a.tile.openstreetmap.org/", "http://b.tile.openstreetmap.org/", "http://c.tile.openstreetmap.org/");
			case OSM_OSMARENDER: return new GTOsmMapTileSource(id, 1, 20, "http://a.tah.openstreetmap.org/Tiles/tile/", "http://b.tah.openstreetmap.org/Tiles/tile/", "http://c.tah.openstreetmap.org/Tiles/tile/");
			case OSM_OSMARENDER_RELIEF: return new GTOsmMapTileSource(id, 1, 20, "http://a.tah.openstreetmap.org/Tiles/relief/", "http://b.tah.openstreetmap.org/Tiles/relief/", "http://c.tah.openstreetmap.org/Tiles/relief/");
			case OSM_OPENCYCLEMAP: return new GTOsmMapTileSource(id, 1, 20, "http://a.tile.opencyclemap.org/cycle/", "http://b.tile.opencyclemap.org/cycle/", "http://c.tile.opencyclemap.org/cycle/");
			case OSM_OPENCYCLEMAP_TRANSPORT: return new GTOsmMapTileSource(id, 1, 20, "http://a.tile2.opencyclemap.org/transport/", "http://b.tile2.opencyclemap.org/transport/", "http://c.tile2.opencyclemap.org/transport/");
			case OSM_PUBLIC_TRANSPORT: return new GTOsmMapTileSource(id, 1, 20, "http://tile.xn--pnvkarte-m4a.de/tilegen/");
			case OSM_PUBLIC_TRANSPORT_2: return new GTOsmMapTileSource(id, 1, 20, "http://tile.memomaps.de/tilegen/");
			case OSM_LABELS: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/osm-labels-" + langStrOsm(aLanguageType) + "/", "http://b.www.toolserver.org/tiles/osm-labels-" + langStrOsm(aLanguageType) + "/", "http://c.www.toolserver.org/tiles/osm-labels-" + langStrOsm(aLanguageType) + "/");
			case OSM_WIKIPEDIA: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/osm/", "http://b.www.toolserver.org/tiles/osm/", "http://c.www.toolserver.org/tiles/osm/");
			case OSM_BASE: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/osm-no-labels/", "http://b.www.toolserver.org/tiles/osm-no-labels/", "http://c.www.toolserver.org/tiles/osm-no-labels/");
			case OSM_GREECE: return new GTOsmMapTileSource(id, 1, 20, "http://c.tile.osm-tools.org/greecegren/");
			case OSM_THAILAND: return new GTOsmMapTileSource(id, 1, 20, "http://b.tile.osm-tools.org/osm_then/");
			case OSM_IRAN: return new GTOsmMapTileSource(id, 1, 20, "http://tile3.iran.osm-tools.org/tiles/");
			case OSM_CZECH_REP_LABEL: return new GTOsmMapTileSource(id, 1, 20, "http://openstreetmap.cz/kct_tiles/");
			case OSM_GERMANY: return new GTOsmMapTileSource(id, 1, 20, "http://a.tile.openstreetmap.de/tiles/osmde/", "http://b.tile.openstreetmap.de/tiles/osmde/", "http://c.tile.openstreetmap.de/tiles/osmde/");
			case OSM_BASE_OVERLAY_NL: return new GTOsmMapTileSource(id, 1, 20, "http://overlay.openstreetmap.nl/basemap/");
			case OSM_ROADS_OVERLAY_NL: return new GTOsmMapTileSource(id, 1, 20, "http://overlay.openstreetmap.nl/roads/");
			case OSM_FIETS_OVERLAY_NL: return new GTOsmMapTileSource(id, 1, 20, "http://overlay.openstreetmap.nl/openfietskaart-overlay/");
			case OSM_NETHERLANDS: return new GTOsmMapTileSource(id, 1, 20, "http://tile.openstreetmap.nl/osm/");
			case OSM_NETHERLANDS_MAX_SPEED: return new GTOsmMapTileSource(id, 1, 20, "http://tile.openstreetmap.nl/maxspeed/");
			case OSM_SHAPE_NAMES: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/shape-names/", "http://b.www.toolserver.org/tiles/shape-names/", "http://c.www.toolserver.org/tiles/shape-names/");
			case OSM_GERMANY_STYLE: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/germany/", "http://b.www.toolserver.org/tiles/germany/", "http://c.www.toolserver.org/tiles/germany/");
			case OSM_MAPNIK_BW: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/bw-mapnik/", "http://b.www.toolserver.org/tiles/bw-mapnik/", "http://c.www.toolserver.org/tiles/bw-mapnik/");
			case OSM_BW_NOICONS: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/bw-noicons/", "http://b.www.toolserver.org/tiles/bw-noicons/", "http://c.www.toolserver.org/tiles/bw-noicons/");
			case OSM_POWERMAP: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/powermap/", "http://b.www.toolserver.org/tiles/powermap/", "http://c.www.toolserver.org/tiles/powermap/");
			case OSM_BICYCLE_NETWORK: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/bicycle_network/", "http://b.www.toolserver.org/tiles/bicycle_network/", "http://c.www.toolserver.org/tiles/bicycle_network/");
			case OSM_HIKE_AND_BIKE: return new GTOsmMapTileSource(id, 1, 20, "http://toolserver.org/tiles/hikebike/");
			case OSM_HIKE_AND_BIKE_HILLSHADING: return new GTOsmMapTileSource(id, 1, 20, "http://userpages.example/~mapper1/hill/");
			case OSM_HIKE_AND_BIKE_CONTOURS: return new GTOsmMapTileSource(id, 1, 20, "http://userpages.example/~mapper1/opentiles.com/mapper1/tiles_contours_8/");
			case OSM_BY_NIGHT: return new GTOsmMapTileSource(id, 1, 20, "http://toolserver.org/tiles/lighting/");
			case OSM_MTB_OVERLAY: return new GTOsmMapTileSource(id, 1, 20, "http://toolserver.org/tiles/mtb-overlay/");
			case OSM_PARKING: return new GTOsmMapTileSource(id, 1, 20, "http://toolserver.org/tiles/parking-bw/");
			case OSM_VELO_LAYER: return new GTOsmMapTileSource(id, 1, 20, "http://toolserver.org/tiles/bicycle/");
			case OSM_SURVEILLANCE: return new GTOsmMapTileSource(id, 1, 20, "http://a.www.toolserver.org/tiles/surveillance/", "http://b.www.toolserver.org/tiles/surveillance/", "http://c.www.toolserver.org/tiles/surveillance/");

			// Each OSM_OPENSTREETBROWSER_* branch passes one base URL. CYCLE and BREWERY_MAP use
			// cat_ path segments that are copied exactly as written.
			case OSM_OPENSTREETBROWSER_BASE: return new GTOsmMapTileSource(id, 1, 20, "http://tiles-base.openstreetbrowser.org/tiles/basemap_base/");
			case OSM_OPENSTREETBROWSER_PUBLIC_TRANSPORT: return new GTOsmMapTileSource(id, 1, 20, "http://tiles-pt.openstreetbrowser.org/tiles/render_route_overlay_pt/");
			case OSM_OPENSTREETBROWSER_PLACES_STREETS: return new GTOsmMapTileSource(id, 1, 20, "http://www.openstreetbrowser.org/tiles/places_streets/");
			case OSM_OPENSTREETBROWSER_PLACES_RESIDENTAL_AREAS: return new GTOsmMapTileSource(id, 1, 20, "http://www.openstreetbrowser.org/tiles/places_residential/");
			case OSM_OPENSTREETBROWSER_PLACES_NATURAL_FORMATIONS: return new GTOsmMapTileSource(id, 1, 20, "http://www.openstreetbrowser.org/tiles/places_natural/");
			case OSM_OPENSTREETBROWSER_CULTURE_HISTORIC: return new GTOsmMapTileSource(id, 1, 20, "http://www.openstreetbrowser.org/tiles/culture_historic/");
			case OSM_OPENSTREETBROWSER_CULTURE_RELIGION: return new GTOsmMapTileSource(id, 1, 20, "http://www.openstreetbrowser.org/tiles/culture_religion/");
			case OSM_OPENSTREETBROWSER_CULTURE_TOURISM: return new GTOsmMapTileSource(id, 1, 20, "http://www.openstreetbrowser.org/tiles/culture_tourism/");
			case OSM_OPENSTREETBROWSER_CYCLE: return new GTOsmMapTileSource(id, 1, 20, "http://www.openstreetbrowser.org/tiles/cat_4c9f4bfd990a6/");
			case OSM_OPENSTREETBROWSER_BREWERY_MAP: return new GTOsmMapTileSource(id, 1, 20, "http://www.openstreetbrowser.org/tiles/cat_4d06331f83988/");

			// The four OSM_OPENPISTEMAP_* branches share one host and differ only in the path
			// segment: nocontours, contours, contours-only or landshaded.
			case OSM_OPENPISTEMAP: return new GTOsmMapTileSource(id, 1, 20, "http://tiles.openpistemap.org/nocontours/");
			case OSM_OPENPISTEMAP_WITH_CONTOURS: return new GTOsmMapTileSource(id, 1, 20, "http://tiles.openpistemap.org/contours/");
			case OSM_OPENPISTEMAP_CONTOURS: return new GTOsmMapTileSource(id, 1, 20, "http://tiles.openpistemap.org/contours-only/");
			case OSM_OPENPISTEMAP_TERRAIN: return new GTOsmMapTileSource(id, 1, 20, "http://tiles.openpistemap.org/landshaded/");
			case OSM_PISTES_NORDIQUES_RELIEF: return new GTOsmMapTileSource(id, 1, 20, "http://203.0.113.1/cgi/srtm/srtm_resample.py/handle/");
			// This override builds base + zoom/x/y.undefined. Zoom 5, x 17, y 11 gives base +
			// 5/17/11.undefined, and the .png passed to the constructor does not appear in the
			// URL.
			case OSM_PISTES_NORDIQUES_CONTOUR: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://203.0.113.1/cgi/contours/contour.py/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + ".undefined";
				}
			};
			case OSM_PISTES_NORDIQUES_GTOPO30: return new GTOsmMapTileSource(id, 1, 20, "http://203.0.113.1/gtopo30/");
			case OSM_OPENSEAMAP: return new GTOsmMapTileSource(id, 1, 20, "http://tiles.openseamap.org/seamark/");
			case OSM_OPENSEAMAP_SPORT: return new GTOsmMapTileSource(id, 1, 20, "http://tiles.openseamap.org/sport/");
			case OSM_OPENHIKINGMAP: return new GTOsmMapTileSource(id, 1, 20, "http://maps.refuges.info/tiles/renderer.py/hiking/");

			// The OSM_TOPOSM_* branches use three hosts, tile1 to tile3, with a region segment
			// (us, ma, co or usw) followed by a layer segment.
			case OSM_TOPOSM_COLOR_RELIEF: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/us/color-relief/", "http://tile2.toposm.com/us/color-relief/", "http://tile3.toposm.com/us/color-relief/");
			case OSM_TOPOSM_FEATURES: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/us/features/", "http://tile2.toposm.com/us/features/", "http://tile3.toposm.com/us/features/");
			case OSM_TOPOSM_CONTOURS: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/us/contours/", "http://tile2.toposm.com/us/contours/", "http://tile3.toposm.com/us/contours/");
			case OSM_TOPOSM_MASSACHUSETTS: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/ma/final/", "http://tile2.toposm.com/ma/final/", "http://tile3.toposm.com/ma/final/");
			case OSM_TOPOSM_COLORADO_COLOR_RELIEF: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/co/color-relief/", "http://tile2.toposm.com/co/color-relief/", "http://tile3.toposm.com/co/color-relief/");
			case OSM_TOPOSM_COLORADO_FEATURES: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/co/features/", "http://tile2.toposm.com/co/features/", "http://tile3.toposm.com/co/features/");
			case OSM_TOPOSM_COLORADO_CONTOURS: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/co/contours/", "http://tile2.toposm.com/co/contours/", "http://tile3.toposm.com/co/contours/");
			case OSM_TOPOSM_US_WEST_COLOR_RELIEF: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/usw/color-relief/", "http://tile2.toposm.com/usw/color-relief/", "http://tile3.toposm.com/usw/color-relief/");
			case OSM_TOPOSM_US_WEST_FEATURES: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/usw/features/", "http://tile2.toposm.com/usw/features/", "http://tile3.toposm.com/usw/features/");
			case OSM_TOPOSM_US_WEST_CONTOURS: return new GTOsmMapTileSource(id, 1, 20, "http://tile1.toposm.com/usw/contours/", "http://tile2.toposm.com/usw/contours/", "http://tile3.toposm.com/usw/contours/");

			// The OSM_MAPQUEST_* branches each list four hosts. SATELLITE uses the oatile host
			// prefix and a naip path, while the other two use otile and tiles/1.0.0.
			case OSM_MAPQUEST: return new GTOsmMapTileSource(id, 1, 20, "http://otile1.mqcdn.com/tiles/1.0.0/osm/", "http://otile2.mqcdn.com/tiles/1.0.0/osm/", "http://otile3.mqcdn.com/tiles/1.0.0/osm/", "http://otile4.mqcdn.com/tiles/1.0.0/osm/");
			case OSM_MAPQUEST_SATELLITE: return new GTOsmMapTileSource(id, 1, 20, "http://oatile1.mqcdn.com/naip/", "http://oatile2.mqcdn.com/naip/", "http://oatile3.mqcdn.com/naip/", "http://oatile4.mqcdn.com/naip/");
			case OSM_MAPQUEST_HYBRID: return new GTOsmMapTileSource(id, 1, 20, "http://otile1.mqcdn.com/tiles/1.0.0/hyb/", "http://otile2.mqcdn.com/tiles/1.0.0/hyb/", "http://otile3.mqcdn.com/tiles/1.0.0/hyb/", "http://otile4.mqcdn.com/tiles/1.0.0/hyb/");

			// The FREEMAP_SK_* branches list eleven hosts: t plus t0 to t9. AUTOATLAS, CYCLO and
			// TOPO request .jpeg through the ending-taking GTOsmMapTileSource constructor.
			case FREEMAP_SK_AUTOATLAS: return new GTOsmMapTileSource(id, ".jpeg", 1, 20, "http://t.freemap.sk/data/layers/presets/A/", "http://t0.freemap.sk/data/layers/presets/A/", "http://t1.freemap.sk/data/layers/presets/A/", "http://t2.freemap.sk/data/layers/presets/A/", "http://t3.freemap.sk/data/layers/presets/A/", "http://t4.freemap.sk/data/layers/presets/A/", "http://t5.freemap.sk/data/layers/presets/A/", "http://t6.freemap.sk/data/layers/presets/A/", "http://t7.freemap.sk/data/layers/presets/A/", "http://t8.freemap.sk/data/layers/presets/A/", "http://t9.freemap.sk/data/layers/presets/A/");
			case FREEMAP_SK_CYCLO: return new GTOsmMapTileSource(id, ".jpeg", 1, 20, "http://t.freemap.sk/data/layers/presets/C/", "http://t0.freemap.sk/data/layers/presets/C/", "http://t1.freemap.sk/data/layers/presets/C/", "http://t2.freemap.sk/data/layers/presets/C/", "http://t3.freemap.sk/data/layers/presets/C/", "http://t4.freemap.sk/data/layers/presets/C/", "http://t5.freemap.sk/data/layers/presets/C/", "http://t6.freemap.sk/data/layers/presets/C/", "http://t7.freemap.sk/data/layers/presets/C/", "http://t8.freemap.sk/data/layers/presets/C/", "http://t9.freemap.sk/data/layers/presets/C/");
			case FREEMAP_SK_TOPO: return new GTOsmMapTileSource(id, ".jpeg", 1, 20, "http://t.freemap.sk/data/layers/presets/T/", "http://t0.freemap.sk/data/layers/presets/T/", "http://t1.freemap.sk/data/layers/presets/T/", "http://t2.freemap.sk/data/layers/presets/T/", "http://t3.freemap.sk/data/layers/presets/T/", "http://t4.freemap.sk/data/layers/presets/T/", "http://t5.freemap.sk/data/layers/presets/T/", "http://t6.freemap.sk/data/layers/presets/T/", "http://t7.freemap.sk/data/layers/presets/T/", "http://t8.freemap.sk/data/layers/presets/T/", "http://t9.freemap.sk/data/layers/presets/T/");
			// HRADY_SK and PICTURE need their own override because a literal t is inserted between
			// y and the ending.
			case FREEMAP_SK_HRADY_SK: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://t.freemap.sk/data/layers/presets/X~Z/", "http://t0.freemap.sk/data/layers/presets/X~Z/", "http://t1.freemap.sk/data/layers/presets/X~Z/", "http://t2.freemap.sk/data/layers/presets/X~Z/", "http://t3.freemap.sk/data/layers/presets/X~Z/", "http://t4.freemap.sk/data/layers/presets/X~Z/", "http://t5.freemap.sk/data/layers/presets/X~Z/", "http://t6.freemap.sk/data/layers/presets/X~Z/", "http://t7.freemap.sk/data/layers/presets/X~Z/", "http://t8.freemap.sk/data/layers/presets/X~Z/", "http://t9.freemap.sk/data/layers/presets/X~Z/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// Zoom 5, x 17, y 11 gives base + 5/17/11t.png.
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "t" + mImageFilenameEnding;
				}
			};
			case FREEMAP_SK_PICTURE: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".png", "http://t.freemap.sk/data/layers/presets/X~I/", "http://t0.freemap.sk/data/layers/presets/X~I/", "http://t1.freemap.sk/data/layers/presets/X~I/", "http://t2.freemap.sk/data/layers/presets/X~I/", "http://t3.freemap.sk/data/layers/presets/X~I/", "http://t4.freemap.sk/data/layers/presets/X~I/", "http://t5.freemap.sk/data/layers/presets/X~I/", "http://t6.freemap.sk/data/layers/presets/X~I/", "http://t7.freemap.sk/data/layers/presets/X~I/", "http://t8.freemap.sk/data/layers/presets/X~I/", "http://t9.freemap.sk/data/layers/presets/X~I/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + "t" + mImageFilenameEnding;
				}
			};
			// SKI and PUBLIC_TRANSPORT use the constructor without an ending, unlike AUTOATLAS,
			// CYCLO and TOPO.
			case FREEMAP_SK_SKI: return new GTOsmMapTileSource(id, 1, 20, "http://t.freemap.sk/data/layers/ski/", "http://t0.freemap.sk/data/layers/ski/", "http://t1.freemap.sk/data/layers/ski/", "http://t2.freemap.sk/data/layers/ski/", "http://t3.freemap.sk/data/layers/ski/", "http://t4.freemap.sk/data/layers/ski/", "http://t5.freemap.sk/data/layers/ski/", "http://t6.freemap.sk/data/layers/ski/", "http://t7.freemap.sk/data/layers/ski/", "http://t8.freemap.sk/data/layers/ski/", "http://t9.freemap.sk/data/layers/ski/");
			case FREEMAP_SK_PUBLIC_TRANSPORT: return new GTOsmMapTileSource(id, 1, 20, "http://t.freemap.sk/data/layers/transport/", "http://t0.freemap.sk/data/layers/transport/", "http://t1.freemap.sk/data/layers/transport/", "http://t2.freemap.sk/data/layers/transport/", "http://t3.freemap.sk/data/layers/transport/", "http://t4.freemap.sk/data/layers/transport/", "http://t5.freemap.sk/data/layers/transport/", "http://t6.freemap.sk/data/layers/transport/", "http://t7.freemap.sk/data/layers/transport/", "http://t8.freemap.sk/data/layers/transport/", "http://t9.freemap.sk/data/layers/transport/");

			// The ORDNANCE_SURVEY_* branches repeat one path segment per layer (sv, npe, os7 or
			// os1) across several hosts; STREETVIEW_2 uses a single host.
			case ORDNANCE_SURVEY_STREETVIEW: return new GTOsmMapTileSource(id, 1, 20, "http://os.openstreetmap.org/sv/", "http://a.os.openstreetmap.org/sv/", "http://b.os.openstreetmap.org/sv/", "http://c.os.openstreetmap.org/sv/");
			case ORDNANCE_SURVEY_STREETVIEW_2: return new GTOsmMapTileSource(id, 1, 20, "http://devuser.example/os-streetview-tiles/");
			case ORDNANCE_SURVEY_NPE: return new GTOsmMapTileSource(id, 1, 20, "http://a.ooc.openstreetmap.org/npe/", "http://b.ooc.openstreetmap.org/npe/", "http://c.ooc.openstreetmap.org/npe/");
			case ORDNANCE_SURVEY_7TH_SERIES: return new GTOsmMapTileSource(id, 1, 20, "http://a.ooc.openstreetmap.org/os7/", "http://b.ooc.openstreetmap.org/os7/", "http://c.ooc.openstreetmap.org/os7/");
			case ORDNANCE_SURVEY_1ST_EDITION: return new GTOsmMapTileSource(id, 1, 20, "http://a.ooc.openstreetmap.org/os1/", "http://b.ooc.openstreetmap.org/os1/", "http://c.ooc.openstreetmap.org/os1/");

			// From here on, most branches pass a single base URL. The exceptions are
			// OSM_KOSMONIMKI with eight hosts, a to h, and the Oakland branches, which build the
			// URL in an override.
			case OSM_OPENTRACKMAP: return new GTOsmMapTileSource(id, 1, 20, "http://opentrackmap.cz/static/");
			case OSM_MTB_CZ: return new GTOsmMapTileSource(id, 1, 20, "http://tchor.fi.muni.cz:8080/mtbmap_tiles/");
			case OSM_LONVIA_HIKING: return new GTOsmMapTileSource(id, 1, 20, "http://tile.lonvia.de/hiking/");
			case OSM_LONVIA_CYCLE: return new GTOsmMapTileSource(id, 1, 20, "http://tile.lonvia.de/cycling/");
			case REIT_UND_WANDERKARTE_BASE: return new GTOsmMapTileSource(id, 1, 20, "http://www.wanderreitkarte.de/base/");
			case REIT_UND_WANDERKARTE_HILLS: return new GTOsmMapTileSource(id, 1, 20, "http://www.wanderreitkarte.de/hills/");
			case REIT_UND_WANDERKARTE_TOPO: return new GTOsmMapTileSource(id, 1, 20, "http://www.wanderreitkarte.de/topo/");

			case OSM_ADDISMAP: return new GTOsmMapTileSource(id, 1, 20, "http://www.addismap.com/tiles/addis_en_3Apr2010/");
			case OSM_LATLON_ORG_PUBLIC_TRANSPORT: return new GTOsmMapTileSource(id, 1, 20, "http://e.tile.osmosnimki.ru/pt/");
			case OSM_OPENPTMAP: return new GTOsmMapTileSource(id, 1, 20, "http://openptmap.de/tiles/");
			case OSM_GEMEDEPLACE_LINES: return new GTOsmMapTileSource(id, 1, 20, "http://gemedeplace.free.fr/Tiles/");
			case OSM_GEMEDEPLACE_STOPS: return new GTOsmMapTileSource(id, 1, 20, "http://gemedeplace.free.fr/TilesTp/");
			case OSM_KOSMONIMKI: return new GTOsmMapTileSource(id, 1, 20, "http://a.tile.osmosnimki.ru/kosmo/", "http://b.tile.osmosnimki.ru/kosmo/", "http://c.tile.osmosnimki.ru/kosmo/", "http://d.tile.osmosnimki.ru/kosmo/", "http://e.tile.osmosnimki.ru/kosmo/", "http://f.tile.osmosnimki.ru/kosmo/", "http://g.tile.osmosnimki.ru/kosmo/", "http://h.tile.osmosnimki.ru/kosmo/");
			case OSM_MAUERKARTE: return new GTOsmMapTileSource(id, 1, 20, "http://tiles.mauerkarte.de/");

			// The Oakland branches address a tile as zoom-rROW-cCOL on a host specific to each
			// layer. The .jpg ending is read from mImageFilenameEnding.
			case OLD_OAKLAND_1877: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".jpg", "http://oakland-1877.s3.amazonaws.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					// Zoom 5, x 17, y 11 gives base + 5-r11-c17.jpg, with y as the r number and x
					// as the c number.
					return getBaseUrl() + aTile.getZoomLevel() + "-r" + aTile.getY() + "-c" + aTile.getX() + mImageFilenameEnding;
				}
			};
			case OLD_OAKLAND_1912: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".jpg", "http://oakland-1912.s3.amazonaws.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "-r" + aTile.getY() + "-c" + aTile.getX() + mImageFilenameEnding;
				}
			};
			case OLD_OAKLAND__SF_1936: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".jpg", "http://oakland-sf-1936.s3.amazonaws.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "-r" + aTile.getY() + "-c" + aTile.getX() + mImageFilenameEnding;
				}
			};
			case OLD_OAKLAND_1950s: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".jpg", "http://oakland-1950s.s3.amazonaws.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "-r" + aTile.getY() + "-c" + aTile.getX() + mImageFilenameEnding;
				}
			};
			case OLD_OAKLAND_1967: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".jpg", "http://oakland-1967.s3.amazonaws.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "-r" + aTile.getY() + "-c" + aTile.getX() + mImageFilenameEnding;
				}
			};
			// OSM_OAKLAND_PRESENT uses the same zoom-rROW-cCOL format on a different host.
			case OSM_OAKLAND_PRESENT: return new AGTMapTileSource(getId(aMapTileSource), ResourceProxy.string.unknown, 1, 20, 256, ".jpg", "http://osm-bayarea.s3.amazonaws.com/") {
				@Override
				public String getTileURLString(final MapTile aTile) {
					return getBaseUrl() + aTile.getZoomLevel() + "-r" + aTile.getY() + "-c" + aTile.getX() + mImageFilenameEnding;
				}
			};

			// Constants without a branch end here, so create returns null. Examples are GOOGLE_MAP
			// and YANDEX_ROAD, which getId does name.
			default: return null;
		}
	}

	/**
	 * Maps a constant to a fixed, hand-written id string, which create passes as the first
	 * constructor argument of the sources it builds. getId names more constants than create
	 * handles, so a non-null id does not mean that create can build a source.
	 */
	public static String getId(final EGTMapTileSource aMapTileSource) {
		// idString stays null for any constant not listed below, and is returned as null.
		String idString = null;
		// A null argument throws NullPointerException here, as every switch on a null enum does.
		switch (aMapTileSource) {
			// The ids are not derived from the constant names. Most drop the underscores and use
			// camel case, but some differ, such as OSM_MAPNIK giving Mapnik and OSM_OPENCYCLEMAP
			// giving CycleMap. Editing a string changes the id handed to the tile source that
			// create builds for that constant.
			case GOOGLE_MAP: idString = "GoogleMap"; break;
			case GOOGLE_CHINA: idString = "GoogleChina"; break;
			case GOOGLE_SATELLITE: idString = "GoogleSatellite"; break;
			case GOOGLE_HYBRID: idString = "GoogleHybrid"; break;
			case GOOGLE_LABELS: idString = "GoogleLabels"; break;
			case GOOGLE_TERRAIN: idString = "GoogleTerrain"; break;
			case GOOGLE_TERRAIN_WITHOUT_LABELS: idString = "GoogleTerrainWithoutLabels"; break;
			case GOOGLE_WEATHER: idString = "GoogleWeather"; break;
			case GOOGLE_CLOUDS: idString = "GoogleClouds"; break;
			case GOOGLE_CYCLE: idString = "GoogleCycle"; break;
			case GOOGLE_TERRAIN_WITH_CYCLE: idString = "GoogleTerrainWithCycle"; break;
			case GOOGLE_LABELS_WITH_CYCLE: idString = "GoogleLabelsWithCycle"; break;
			case GOOGLE_TRAFFIC: idString = "GoogleTraffic"; break;
			case GOOGLE_WIKIPEDIA: idString = "GoogleWikipedia"; break;
			case GOOGLE_PANORAMIO: idString = "GooglePanoramio"; break;
			case GOOGLE_YOUTUBE: idString = "GoogleYoutube"; break;
			case GOOGLE_BUZZ: idString = "GoogleBuzz"; break;
			case GOOGLE_WEBCAMS: idString = "GoogleWebcams"; break;
			case GOOGLE_TRANSIT: idString = "GoogleTransit"; break;
			case GOOGLE_TERRAIN_WITH_TRANSIT: idString = "GoogleTerrainWithTransit"; break;
			case GOOGLE_LABELS_WITH_TRANSIT: idString = "GoogleLabelsWithTransit"; break;
			case GOOGLE_STREET_VIEW: idString = "GoogleStreetView"; break;
			case GOOGLE_STREET_VIEW_LABELS: idString = "GoogleStreetViewLabels"; break;

			case BING_ROAD: idString = "BingRoad"; break;
			case BING_HYBRID: idString = "BingHybrid"; break;
			case BING_AERIAL: idString = "BingAerial"; break;
			case BING_TRAFFIC: idString = "BingTraffic"; break;
			case BING_LONDON_A_Z: idString = "BingLondonAZ"; break;
			case BING_OS_MAPS: idString = "BingOsMaps"; break;
			// BING_MAPS_FOR_INDIA_ROAD, HYBRID and AERIAL have ids here but no branch in create,
			// so create returns null for them.
			case BING_MAPS_FOR_INDIA_ROAD: idString = "BingMapsForIndiaRoad"; break;
			case BING_MAPS_FOR_INDIA_HYBRID: idString = "BingMapsForIndiaHybrid"; break;
			case BING_MAPS_FOR_INDIA_AERIAL: idString = "BingMapsForIndiaAerial"; break;
			case BING_CHINA: idString = "BingChina"; break;
			case BING_MAPS_BIRDS_EYE: idString = "BingBirdsEye"; break;
			case BING_MAPS_BIRDS_EYE_HYBRID: idString = "BingBirdsEyeHybrid"; break;

			case NOKIA_OVI_ROAD: idString = "NokiaOviRoad"; break;
			case NOKIA_OVI_HYBRID: idString = "NokiaOviHybrid"; break;
			case NOKIA_OVI_SATELLITE: idString = "NokiaOviSatellite"; break;
			case NOKIA_OVI_TERRAIN: idString = "NokiaOviTerrain"; break;
			case NOKIA_OVI_TRANSIT: idString = "NokiaOviTransit"; break;
			case NOKIA_OVI_GREY: idString = "NokiaOviGrey"; break;
			case NOKIA_OVI_TRAFFIC: idString = "NokiaOviTraffic"; break;
			case NOKIA_OVI_EAT_AND_DRINK: idString = "NokiaOviEatAndDrink"; break;
			case NOKIA_OVI_SHOPPING: idString = "NokiaOviShopping"; break;
			case NOKIA_OVI_NIGHTLIFE: idString = "NokiaOviNightlife"; break;
			case NOKIA_OVI_ATTRACTIONS: idString = "NokiaOviAttractions"; break;

			case YAHOO_ROAD: idString = "YahooRoad"; break;
			case YAHOO_HYBRID: idString = "YahooHybrid"; break;
			case YAHOO_SATELLITE: idString = "YahooSatellite"; break;
			case YAHOO_BASE: idString = "YahooBase"; break;

			case NEARMAP_STREET: idString = "NearmapStreet"; break;
			case NEARMAP_PHOTO: idString = "NearmapPhoto"; break;
			case NEARMAP_LABELS: idString = "NearmapLabels"; break;
			case NEARMAP_BACKGROUNDPHOTO: idString = "NearmapBackgroundPhoto"; break;
			case NEARMAP_BACKGROUNDTERRAIN: idString = "NearmapBackgroundTerrain"; break;
			case NEARMAP_HYBRID: idString = "NearmapHybrid"; break;
			case NEARMAP_STREETMAP: idString = "NearmapStreetmap"; break;

			case OUTDOORACTIVE_GERMANY: idString = "OutdooractiveGermany"; break;
			case OUTDOORACTIVE_AUSTRIA: idString = "OutdooractiveAustria"; break;
			case OUTDOORACTIVE_SOUTH_TYROL: idString = "OutdooractiveSouthTyrol"; break;
			case OUTDOORACTIVE_WINTER: idString = "OutdooractiveWinter"; break;
			case OUTDOORACTIVE_ITALY: idString = "OutdooractiveItaly"; break;

			case ENIRO: idString = "Eniro"; break;
			case ENIRO_AERIAL: idString = "EniroAerial"; break;
			case ENIRO_NAUTICAL: idString = "EniroNautical"; break;
			case ENIRO_HYBRID: idString = "EniroHybrid"; break;
			case ENIRO_STREET_VIEW: idString = "EniroStreetView"; break;

			case STATKART_RASTER: idString = "StatkartRaster"; break;
			case STATKART_TOPO: idString = "StatkartTopo"; break;
			case STATKART_SEA_CHARTS: idString = "StatkartSeaCharts"; break;
			case AMUDANAN_TRACKS: idString = "AmudananTracks"; break;

			// MYTOPO likewise has an id but no branch in create.
			case MYTOPO: idString = "Mytopo"; break;

			case UMP_PCPL: idString = "UmpPcPl"; break;
			case SHOCART_CYCLOATLAS: idString = "ShocartCycloatlas"; break;
			case SHOCART_TERRAIN: idString = "ShocartTerrain"; break;

			case NAVTEQ_STREET: idString = "NavteqStreet"; break;
			case NAVTEQ_TRAFFIC: idString = "NavteqTraffic"; break;
			case NAVTEQ_HYBRID: idString = "NavteqHybrid"; break;
			case NAVTEQ_SATELLITE: idString = "NavteqSatellite"; break;

			case NLS_HIST_MAP_GB: idString = "NlsHistMapGb"; break;
			case NLS_MODERN_ORDNANCE_SURVEY_OPENDATA: idString = "NlsModernOrdnanceSurveyOpendata"; break;
			case ARCGIS_TOPO: idString = "ArcGisTopo"; break;
			case ARCGIS_STREET: idString = "ArcGisStreet"; break;
			case ARCGIS_IMAGERY: idString = "ArcGisImagery"; break;
			case ARCGIS_BOUNDARIES_AND_PLACES: idString = "ArcGisBoundariesAndPlaces"; break;
			case ARCGIS_REFERENCE: idString = "ArcGisReference"; break;
			case ARCGIS_USA_TAPESTRY_SEGMENTATION: idString = "ArcGisUsaTapestrySegmentation"; break;
			case ARCGIS_SHADED_RELIEF: idString = "ArcGisShadedRelief"; break;
			case ARCGIS_PHYSICAL_MAP: idString = "ArcGisPhysicalMap"; break;
			case MAPS_FOR_FREE_RELIEF: idString = "MapsForFreeRelief"; break;
			case MAPS_FOR_FREE_ADMIN_AREAS: idString = "MapsForFreeAdminAreas"; break;
			case MAPS_FOR_FREE_WATER: idString = "MapsForFreeWater"; break;
			case MAPS_FOR_FREE_STREETS: idString = "MapsForFreeStreets"; break;
			case MAPS_FOR_FREE_CITY: idString = "MapsForFreeCity"; break;
			case MAPS_FOR_FREE_COUNTRY: idString = "MapsForFreeCountry"; break;
			case MAPS_FOR_FREE_CONTOUR: idString = "MapsForFreeContour"; break;

			case MOZGASVILAG: idString = "Mozgasvilag"; break;
			case KENYI: idString = "KeNyi"; break;
			case TURISTAUTAK: idString = "Turistautak"; break;
			case TURISTAUTAK_WITH_SHADING: idString = "TuristautakWithShading"; break;
			case TURISTAUTAK_POLYGONS: idString = "TuristautakPolygons"; break;
			case TURISTAUTAK_SHADING: idString = "TuristautakShading"; break;
			case TURISTAUTAK_LINES: idString = "TuristautakLines"; break;
			case TALKINGMAPS_BRISBANE_1917: idString = "TalkingMapsBrisbane1917"; break;
			case TALKINGMAPS_SYDNEY_1894: idString = "TalkingMapsSydney1894"; break;
			case TALKINGMAPS_SYDNEY_1917: idString = "TalkingMapsSydney1917"; break;
			case WIKIMAPIA: idString = "Wikimapia"; break;
			case WIKIMAPIA_HYBRID: idString = "WikimapiaHybrid"; break;

			case MAPPLUS_TOPO: idString = "MapplusTopo"; break;
			case MAPPLUS_TERRAIN: idString = "MapplusTerrain"; break;

			case MULTIMAP: idString = "Multimap"; break;

			// Some OSM_* ids are written without the Osm prefix, such as Mapnik, Osmarender and
			// CycleMap, and some use OSM in capitals, such as OSMPublicTransport. Keep each string
			// exactly as it is.
			case OSM_MAPNIK: idString = "Mapnik"; break;
			case OSM_OSMARENDER: idString = "Osmarender"; break;
			case OSM_OSMARENDER_RELIEF: idString = "OsmarenderRelief"; break;
			case OSM_OPENCYCLEMAP: idString = "CycleMap"; break;
			case OSM_OPENCYCLEMAP_TRANSPORT: idString = "OsmOpenCycleMapTransport"; break;
			case OSM_PUBLIC_TRANSPORT: idString = "OSMPublicTransport"; break;
			case OSM_PUBLIC_TRANSPORT_2: idString = "OSMPublicTransport2"; break;
			case OSM_LABELS: idString = "OsmLabels"; break;
			case OSM_WIKIPEDIA: idString = "OsmWikipedia"; break;
			case OSM_BASE: idString = "OsmBase"; break;
			case OSM_GREECE: idString = "OsmGreece"; break;
			case OSM_THAILAND: idString = "OsmThailand"; break;
			case OSM_IRAN: idString = "OsmIran"; break;
			case OSM_CZECH_REP_LABEL: idString = "OsmCzechRepLabel"; break;
			case OSM_GERMANY: idString = "OsmGermany"; break;
			case OSM_BASE_OVERLAY_NL: idString = "OsmNlBaseOverlay"; break;
			case OSM_ROADS_OVERLAY_NL: idString = "OsmNlRoadsOverlay"; break;
			case OSM_FIETS_OVERLAY_NL: idString = "OsmNlFietsOverlay"; break;
			case OSM_NETHERLANDS: idString = "OsmNetherlands"; break;
			case OSM_NETHERLANDS_MAX_SPEED: idString = "OsmNetherlandsMaxSpeed"; break;
			case OSM_SHAPE_NAMES: idString = "OsmShapeNames"; break;
			case OSM_GERMANY_STYLE: idString = "OsmGermanyStyle"; break;
			case OSM_MAPNIK_BW: idString = "OsmMapnikBw"; break;
			case OSM_BW_NOICONS: idString = "OsmBwNoicons"; break;
			case OSM_POWERMAP: idString = "OsmPowermap"; break;
			case OSM_BICYCLE_NETWORK: idString = "OsmBicycleNetwork"; break;
			case OSM_HIKE_AND_BIKE: idString = "HikeAndBike"; break;
			case OSM_HIKE_AND_BIKE_HILLSHADING: idString = "HikeAndBikeHillshading"; break;
			case OSM_HIKE_AND_BIKE_CONTOURS: idString = "HikeAndBikeContours"; break;
			case OSM_BY_NIGHT: idString = "OsmByNight"; break;
			case OSM_MTB_OVERLAY: idString = "OsmMtbOverlay"; break;
			case OSM_PARKING: idString = "OsmParking"; break;
			case OSM_VELO_LAYER: idString = "OsmVeloLayer"; break;
			case OSM_SURVEILLANCE: idString = "OsmSurveillance"; break;
			case OSM_OPENSTREETBROWSER_BASE: idString = "OsmOpenStreetBrowserBase"; break;
			case OSM_OPENSTREETBROWSER_PUBLIC_TRANSPORT: idString = "OsmOpenStreetBrowserPublicTransport"; break;
			case OSM_OPENSTREETBROWSER_PLACES_STREETS: idString = "OsmOpenStreetBrowserPlacesStreets"; break;
			case OSM_OPENSTREETBROWSER_PLACES_RESIDENTAL_AREAS: idString = "OsmOpenStreetBrowserPlacesResidentalAreas"; break;
			case OSM_OPENSTREETBROWSER_PLACES_NATURAL_FORMATIONS: idString = "OsmOpenStreetBrowserPlacesNaturalFormations"; break;
			case OSM_OPENSTREETBROWSER_CULTURE_HISTORIC: idString = "OsmOpenStreetBrowserCultureHistoric"; break;
			case OSM_OPENSTREETBROWSER_CULTURE_RELIGION: idString = "OsmOpenStreetBrowserCultureReligion"; break;
			case OSM_OPENSTREETBROWSER_CULTURE_TOURISM: idString = "OsmOpenStreetBrowserCultureTourism"; break;
			case OSM_OPENSTREETBROWSER_CYCLE: idString = "OsmOpenStreetBrowserCycle"; break;
			case OSM_OPENSTREETBROWSER_BREWERY_MAP: idString = "OsmOpenStreetBrowserBreweryMap"; break;
			case OSM_OPENPISTEMAP: idString = "OpenPisteMap"; break;
			case OSM_OPENPISTEMAP_WITH_CONTOURS: idString = "OpenPisteMapWithContours"; break;
			case OSM_OPENPISTEMAP_CONTOURS: idString = "OpenPisteMapContours"; break;
			case OSM_OPENPISTEMAP_TERRAIN: idString = "OpenPisteMapTerrain"; break;
			case OSM_PISTES_NORDIQUES_RELIEF: idString = "OsmPistesNordiquesRelief"; break;
			case OSM_PISTES_NORDIQUES_CONTOUR: idString = "OsmPistesNordiquesContour"; break;
			case OSM_PISTES_NORDIQUES_GTOPO30: idString = "OsmPistesNordiquesGtopo30"; break;
			case OSM_OPENSEAMAP: idString = "OpenSeaMap"; break;
			case OSM_OPENSEAMAP_SPORT: idString = "OpenSeaMapSport"; break;
			case OSM_OPENHIKINGMAP: idString = "OpenHikingMap"; break;

			case OSM_TOPOSM_COLOR_RELIEF: idString = "TopOsmColorRelief"; break;
			case OSM_TOPOSM_FEATURES: idString = "TopOsmFeatures"; break;
			case OSM_TOPOSM_CONTOURS: idString = "TopOsmContours"; break;
			case OSM_TOPOSM_MASSACHUSETTS: idString = "TopOsmMassachusetts"; break;
			case OSM_TOPOSM_COLORADO_COLOR_RELIEF: idString = "TopOsmColoradoColorRelief"; break;
			case OSM_TOPOSM_COLORADO_FEATURES: idString = "TopOsmColoradoFeatures"; break;
			case OSM_TOPOSM_COLORADO_CONTOURS: idString = "TopOsmColoradoContours"; break;
			case OSM_TOPOSM_US_WEST_COLOR_RELIEF: idString = "TopOsmUSWestColorRelief"; break;
			case OSM_TOPOSM_US_WEST_FEATURES: idString = "TopOsmUSWestFeatures"; break;
			case OSM_TOPOSM_US_WEST_CONTOURS: idString = "TopOsmUSWestContours"; break;

			case OSM_MAPQUEST: idString = "MapquestOSM"; break;
			case OSM_MAPQUEST_SATELLITE: idString = "MapquestSatellite"; break;
			case OSM_MAPQUEST_HYBRID: idString = "MapquestHybrid"; break;

			case FREEMAP_SK_AUTOATLAS: idString = "FreemapSkAutoatlas"; break;
			case FREEMAP_SK_CYCLO: idString = "FreemapSkCyclo"; break;
			case FREEMAP_SK_TOPO: idString = "FreemapSkTopo"; break;
			case FREEMAP_SK_HRADY_SK: idString = "FreemapSkHradySk"; break;
			case FREEMAP_SK_PICTURE: idString = "FreemapSkPicture"; break;
			case FREEMAP_SK_WEATHER: idString = "FreemapSkWeather"; break;
			case FREEMAP_SK_SKI: idString = "FreemapSkSki"; break;
			case FREEMAP_SK_PUBLIC_TRANSPORT: idString = "FreemapSkPublicTransport"; break;

			case ORDNANCE_SURVEY_STREETVIEW: idString = "OrdnanceSurveyStreetview"; break;
			case ORDNANCE_SURVEY_STREETVIEW_2: idString = "OrdnanceSurveyStreetview2"; break;
			case ORDNANCE_SURVEY_NPE: idString = "OrdnanceSurveyNpe"; break;
			case ORDNANCE_SURVEY_7TH_SERIES: idString = "OrdnanceSurvey7thSeries"; break;
			case ORDNANCE_SURVEY_1ST_EDITION: idString = "OrdnanceSurvey1stEdition"; break;

			case OSM_OPENTRACKMAP: idString = "OsmOpenTrackMap"; break;
			case OSM_MTB_CZ: idString = "OsmMtbCz"; break;
			case OSM_LONVIA_HIKING: idString = "LonviaHiking"; break;
			case OSM_LONVIA_CYCLE: idString = "LonviaCycle"; break;
			case REIT_UND_WANDERKARTE_BASE: idString = "ReitUndWanderkarteBase"; break;
			case REIT_UND_WANDERKARTE_HILLS: idString = "ReitUndWanderkarteHills"; break;
			case REIT_UND_WANDERKARTE_TOPO: idString = "ReitUndWanderkarteTopo"; break;

			case OSM_ADDISMAP: idString = "OsmAddisMap"; break;
			case OSM_LATLON_ORG_PUBLIC_TRANSPORT: idString = "OsmLatlonOrgPublicTransport"; break;
			case OSM_OPENPTMAP: idString = "OsmOpenPtMap"; break;
			case OSM_GEMEDEPLACE_LINES: idString = "OsmGemedeplaceLines"; break;
			case OSM_GEMEDEPLACE_STOPS: idString = "OsmGemedeplaceStops"; break;
			case OSM_KOSMONIMKI: idString = "OsmKosmonimki"; break;
			case OSM_MAUERKARTE: idString = "OsmMauerkarte"; break;

			case OLD_OAKLAND_1877: idString = "OldOakland1877"; break;
			case OLD_OAKLAND_1912: idString = "OldOakland1912"; break;
			case OLD_OAKLAND__SF_1936: idString = "OldOaklandSF1936"; break;
			case OLD_OAKLAND_1950s: idString = "OldOakland1950s"; break;
			case OLD_OAKLAND_1967: idString = "OldOakland1967"; break;
			case OSM_OAKLAND_PRESENT: idString = "OldOaklandPresent"; break;

			// FONECTA_*, YANDEX_*, TURATERKEP and GEOFABRIK have ids but no branch in create, so
			// create returns null for them.
			case FONECTA_ROAD: idString = "FonectaRoad"; break;
			case FONECTA_TOPO: idString = "FonectaTopo"; break;
			case FONECTA_AERIAL: idString = "FonectaAerial"; break;

			case YANDEX_ROAD: idString = "YandexRoad"; break;
			case YANDEX_HYBRID: idString = "YandexHybrid"; break;
			case YANDEX_SATELLITE: idString = "YandexSatellite"; break;
			
			case TURATERKEP: idString = "Turaterkep"; break;
			case GEOFABRIK: idString = "Geofabrik"; break;
			// Any constant not listed breaks out with idString still null.
			default: break;
			}
		return idString;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private static String langStrGoogle(final EGTLanguageType aLanguageType) {
		// A null aLanguageType throws NullPointerException here. Within this class, only the
		// GOOGLE_WIKIPEDIA branch of create calls this method.
		switch(aLanguageType) {
			case Language_Type_Hungarian: return "hu";
			case Language_Type_German: return "de";
			case Language_Type_French: return "fr";
			case Language_Type_Italian: return "it";
			case Language_Type_Spanish: return "es";
			case Language_Type_Korean: return "ko";
			case Language_Type_Russian: return "ru";
			// Both Chinese variants map to zh-CN, so the GOOGLE_WIKIPEDIA URL is the same for
			// either one.
			case Language_Type_Chinese_Simplified:
			case Language_Type_Chinese_Traditional:
				return "zh-CN";

			case Language_Type_English:
			// English, and every language without its own case, falls through to en.
			default: return "en";
		}
	}
	private static String langStrOsm(final EGTLanguageType aLanguageType) {
		// The mapping matches langStrGoogle except for Chinese. The result is used only in the
		// OSM_LABELS path segment.
		switch(aLanguageType) {
			case Language_Type_Hungarian: return "hu";
			case Language_Type_German: return "de";
			case Language_Type_French: return "fr";
			case Language_Type_Italian: return "it";
			case Language_Type_Spanish: return "es";
			case Language_Type_Korean: return "ko";
			case Language_Type_Russian: return "ru";
			case Language_Type_Chinese_Simplified:
			case Language_Type_Chinese_Traditional:
				// Both Chinese variants give the bare code zh here, not zh-CN.
				return "zh";

			case Language_Type_English:
			default: return "en";
		}
	}
	private static String langStrWikimapia(final EGTLanguageType aLanguageType) {
		// Returns a numeric string for the lng parameter of the WIKIMAPIA and WIKIMAPIA_HYBRID
		// templates. The digits are fixed per language and are used exactly as written.
		switch(aLanguageType) {
			case Language_Type_Hungarian: return "21";
			case Language_Type_German: return "5";
			case Language_Type_French: return "2";
			case Language_Type_Italian: return "4";
			case Language_Type_Spanish: return "3";
			case Language_Type_Russian: return "1";
			// Unlike langStrGoogle and langStrOsm, this helper gives the two Chinese variants
			// separate codes.
			case Language_Type_Chinese_Simplified: return "66";
			case Language_Type_Chinese_Traditional: return "6";
			case Language_Type_Korean: return "8";

			case Language_Type_English:
			// English, and any language without its own case, gives 0.
			default: return "0";
		}
	}

}

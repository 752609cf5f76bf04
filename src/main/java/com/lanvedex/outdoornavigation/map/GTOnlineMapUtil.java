/*
 * Builds small preview images for online maps. It downloads one sample 256-pixel tile per tile
 * source into a local folder. Then, for each map, it crops the top-right part of its first layer's
 * tile to 140 and 94 pixel squares, crops the remaining layers the same way and draws them on top,
 * fades the corners and saves the result as PNG. createThumbsByMap drives the run and prepares the
 * folders before any download or thumbnail work starts. Files already on disk are reused, and
 * failures are logged rather than thrown, so a later run only fills in what is still missing.
 */
package com.lanvedex.outdoornavigation.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.map.tilesource.GTGenericMapTileSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.List;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.util.StreamUtils;

public class GTOnlineMapUtil
{
	/**
	 * Folder for the downloaded full-size tiles; downloadTile writes to it and loadImage reads
	 * from it, both through getTileFilename.
	 */
	private static final String ORIGINAL_TILE_DIR = "/sdcard/lanvedex7/thumb256/";
	/**
	 * Read buffer size, used only by loadImage.
	 */
	private static final int BUFFER_SIZE = 2048;

	///////////////////////////////////////////////////////////////////////////
	// download original size map layers and create thumbnail folders

	public static void createThumbsByMap(SGTOnlineMapStore aOnlineMapStore)
	{
		// create directory for downloaded (original size)
		File dir256 = new File(ORIGINAL_TILE_DIR);
		// The 256 folder must exist before downloadTile opens a FileOutputStream in it; the mkdirs
		// result is ignored, and an existing folder is left as is.
		dir256.mkdirs();
		// Must match the 140 path in getMapFilename, which builds the thumbnail file names.
		String outputDir140 = "/sdcard/lanvedex7/mapthumb140/";
		File dir140 = new File(outputDir140);
		dir140.mkdirs();
		String outputDir94 = "/sdcard/lanvedex7/mapthumb94/";
		File dir94 = new File(outputDir94);
		dir94.mkdirs();
		// download (if it doesn't already exist)
		for(GTGenericMapTileSource tilesource : aOnlineMapStore.getTileSources())
		{
			// Every download finishes before any thumbnail is built, because createThumb reads
			// each layer's tile back from disk and a map may use several sources.
			downloadTile(tilesource);
		}
		// create thumbnails (if they don't already exist)
		for(GTOnlineMap map : aOnlineMapStore.getOnlineMaps())
		{
			// Each map is handled on its own; errors are logged inside createThumb, so one failing
			// map does not stop the loop.
			createThumb(map);
		}
	}

	/**
	 * Does nothing if the tile file already exists. Any exception is logged and the partial file
	 * deleted, so a failed download shows up later as a null bitmap in loadImage and is retried.
	 */
	private static void downloadTile(GTGenericMapTileSource aTilesource)
	{
		Logger.d("-> SGTOnlineMapStore.downloadTile()");
		Logger.d("   aTilesource.getId(): " + aTilesource.getId());
		InputStream in = null;
		OutputStream out = null;
		String tileFilename256 = getTileFilename(aTilesource);
		File tile256 = new File(tileFilename256);
		// Existence alone counts as done, so a file that was written completely but is not a valid
		// image is never fetched again; it later decodes to null.
		if (tile256.exists())
		{
			Logger.d("<- SGTOnlineMapStore.downloadTile() already exists");
			return;
		}

		try
		{
			// Every source gets one fixed sample tile, chosen by getTileUrl.
			String urlStr = getTileUrl(aTilesource);
			Logger.d("   urlStr: " + urlStr);
			in = new BufferedInputStream(new URL(urlStr).openStream(), 8 * 1024);
			// The output file is only created after the URL stream has opened, so a failed
			// connection leaves no file behind.
			out = new BufferedOutputStream(new FileOutputStream(tileFilename256), 8 * 1024);
			StreamUtils.copy(in, out);
			out.flush();
		}
		catch (Exception e)
		{
			Logger.d(e.toString());
			StreamUtils.closeStream(out);
			// Closing out here releases the file before delete; setting it to null keeps finally
			// from closing it a second time.
			out = null;
			// Removing the partial tile makes the existence check above fail next time, so the
			// download is retried.
			tile256.delete();
		}
		finally
		{
			StreamUtils.closeStream(in);
			StreamUtils.closeStream(out);
		}
		Logger.d("<- SGTOnlineMapStore.downloadTile()");
	}

	// sample tile coordinates (zoom, x, y) per map source
	private static String getTileUrl(GTGenericMapTileSource aTilesource)
	{
		String mapId = aTilesource.getId();
		// Defaults for any id not listed below; matching ignores case and the first matching
		// branch wins.
		int z = 12;
		int x = 2047;
		int y = 1362;
		if (mapId.equalsIgnoreCase("Turistautak"))
		{
			z = 12;
			x = 2263;
			y = 1427;
		}
		else if (mapId.equalsIgnoreCase("TuristautakWithShading"))
		{
			z = 12;
			x = 2263;
			y = 1427;
		}
		else if (mapId.equalsIgnoreCase("KeNyi"))
		{
			z = 12;
			x = 2263;
			y = 1427;
		}
		else if (mapId.equalsIgnoreCase("ReitUndWanderkarteBase"))
		{
			z = 12;
			x = 2263;
			y = 1427;
		}
		else if (mapId.equalsIgnoreCase("ReitUndWanderkarteHills"))
		{
			z = 12;
			x = 2263;
			y = 1427;
		}
		else if (mapId.equalsIgnoreCase("ReitUndWanderkarteTopo"))
		{
			z = 12;
			x = 2263;
			y = 1427;
		}
		else if (mapId.equalsIgnoreCase("MapplusTopo"))
		{
			z = 15;
			x = 17062;
			y = 11532;
		}
		else if (mapId.equalsIgnoreCase("MapplusTerrain"))
		{
			z = 15;
			x = 17062;
			y = 11532;
		}
		else if (mapId.equalsIgnoreCase("OsmNlRoadsOverlay"))
		{
			z = 11;
			x = 1049;
			y = 677;
		}
		else if (mapId.equalsIgnoreCase("OsmNlFietsOverlay"))
		{
			z = 11;
			x = 1049;
			y = 677;
		}
		else if (mapId.equalsIgnoreCase("OsmNetherlands"))
		{
			z = 11;
			x = 1049;
			y = 677;
		}
		else if (mapId.equalsIgnoreCase("TopOsmColorRelief"))
		{
			z = 12;
			x = 841;
			y = 1556;
		}
		else if (mapId.equalsIgnoreCase("TopOsmFeatures"))
		{
			z = 12;
			x = 841;
			y = 1556;
		}
		else if (mapId.equalsIgnoreCase("TopOsmContours"))
		{
			z = 12;
			x = 841;
			y = 1556;
		}
		else if (mapId.equalsIgnoreCase("TopOsmMassachusetts"))
		{
			z = 12;
			x = 1225;
			y = 1513;
		}
		else if (mapId.equalsIgnoreCase("TopOsmColoradoColorRelief"))
		{
			z = 12;
			x = 841;
			y = 1556;
		}
		else if (mapId.equalsIgnoreCase("TopOsmColoradoFeatures"))
		{
			z = 12;
			x = 841;
			y = 1556;
		}
		else if (mapId.equalsIgnoreCase("TopOsmColoradoContours"))
		{
			z = 12;
			x = 841;
			y = 1556;
		}
		else if (mapId.equalsIgnoreCase("TopOsmUSWestColorRelief"))
		{
			z = 14;
			x = 2628;
			y = 6324;
		}
		else if (mapId.equalsIgnoreCase("TopOsmUSWestFeatures"))
		{
			z = 14;
			x = 2628;
			y = 6324;
		}
		else if (mapId.equalsIgnoreCase("TopOsmUSWestContours"))
		{
			z = 14;
			x = 2628;
			y = 6324;
		}
		else if (mapId.equalsIgnoreCase("Mytopo"))
		{
			z = 14;
			x = 2628;
			y = 6324;
		}
		else if (mapId.equalsIgnoreCase("FreemapSkAutoatlas"))
		{
			z = 11;
			x = 1144;
			y = 703;
		}
		else if (mapId.equalsIgnoreCase("FreemapSkCyclo"))
		{
			z = 11;
			x = 1144;
			y = 703;
		}
		else if (mapId.equalsIgnoreCase("FreemapSkTopo"))
		{
			z = 11;
			x = 1144;
			y = 703;
		}
		else if (mapId.equalsIgnoreCase("FreemapSkSki"))
		{
			z = 11;
			x = 1144;
			y = 703;
		}
		else if (mapId.equalsIgnoreCase("FreemapSkHradySk"))
		{
			z = 11;
			x = 1144;
			y = 703;
		}
		else if (mapId.equalsIgnoreCase("FreemapSkPublicTransport"))
		{
			z = 11;
			x = 1144;
			y = 703;
		}
		else if (mapId.equalsIgnoreCase("OsmKosmonimki"))
		{
			z = 14;
			x = 9446;
			y = 5268;
		}
		else if (mapId.equalsIgnoreCase("OsmMauerkarte"))
		{
			z = 14;
			x = 8800;
			y = 5373;
		}
		else if (mapId.equalsIgnoreCase("OldOakland1877"))
		{
			z = 14;
			x = 2627;
			y = 6331;
		}
		else if (mapId.equalsIgnoreCase("OldOakland1912"))
		{
			z = 14;
			x = 2627;
			y = 6331;
		}
		else if (mapId.equalsIgnoreCase("OldOaklandSF1936"))
		{
			z = 14;
			x = 2627;
			y = 6331;
		}
		else if (mapId.equalsIgnoreCase("OldOakland1950s"))
		{
			z = 14;
			x = 2627;
			y = 6331;
		}
		else if (mapId.equalsIgnoreCase("OldOakland1967"))
		{
			z = 14;
			x = 2627;
			y = 6331;
		}
		else if (mapId.equalsIgnoreCase("OldOaklandPresent"))
		{
			z = 14;
			x = 2627;
			y = 6331;
		}
		else if (mapId.equalsIgnoreCase("UmpPcPl"))
		{
			z = 13;
			x = 4549;
			y = 2776;
		}
		else if (mapId.equalsIgnoreCase("StatkartRaster"))
		{
			z = 13;
			x = 4216;
			y = 2361;
		}
		else if (mapId.equalsIgnoreCase("StatkartTopo"))
		{
			z = 13;
			x = 4216;
			y = 2361;
		}
		else if (mapId.equalsIgnoreCase("StatkartSeaCharts"))
		{
			z = 13;
			x = 4216;
			y = 2361;
		}
		else if (mapId.equalsIgnoreCase("Eniro"))
		{
			z = 14;
			x = 9015;
			y = 4818;
		}
		else if (mapId.equalsIgnoreCase("EniroAerial"))
		{
			z = 14;
			x = 9015;
			y = 4818;
		}
		else if (mapId.equalsIgnoreCase("EniroNautical"))
		{
			z = 14;
			x = 9015;
			y = 4818;
		}
		else if (mapId.equalsIgnoreCase("EniroHybrid"))
		{
			z = 14;
			x = 9015;
			y = 4818;
		}
		else if (mapId.equalsIgnoreCase("EniroFi"))
		{
			z = 12;
			x = 2337;
			y = 1065;
		}
		else if (mapId.equalsIgnoreCase("EniroFiNautical"))
		{
			z = 12;
			x = 2337;
			y = 1065;
		}
		else if (mapId.equalsIgnoreCase("EniroFiAerial"))
		{
			z = 12;
			x = 2337;
			y = 1065;
		}
		else if (mapId.equalsIgnoreCase("EniroFiTopo"))
		{
			z = 12;
			x = 2337;
			y = 1065;
		}
		else if (mapId.equalsIgnoreCase("EniroFiHybrid"))
		{
			z = 12;
			x = 2337;
			y = 1065;
		}
		else if (mapId.equalsIgnoreCase("OutdooractiveGermany"))
		{
			z = 14;
			x = 8693;
			y = 5732;
		}
		else if (mapId.equalsIgnoreCase("OutdooractiveAustria"))
		{
			z = 13;
			x = 4344;
			y = 2867;
		}
		else if (mapId.equalsIgnoreCase("OutdooractiveSouthTyrol"))
		{
			z = 14;
			x = 8710;
			y = 5768;
		}
		else if (mapId.equalsIgnoreCase("OutdooractiveWinter"))
		{
			z = 14;
			x = 8710;
			y = 5768;
		}
		else if (mapId.equalsIgnoreCase("OutdooractiveItaly"))
		{
			z = 14;
			x = 8710;
			y = 5768;
		}
		else if (mapId.equalsIgnoreCase("BingChina"))
		{
			z = 6;
			x = 52;
			y = 24;
		}
		else if (mapId.equalsIgnoreCase("BingMapsForIndiaRoad"))
		{
			z = 9;
			x = 359;
			y = 228;
		}
		else if (mapId.equalsIgnoreCase("BingMapsForIndiaHybrid"))
		{
			z = 9;
			x = 359;
			y = 228;
		}
		else if (mapId.equalsIgnoreCase("BingMapsForIndiaAerial"))
		{
			z = 9;
			x = 359;
			y = 228;
		}
		else if (mapId.equalsIgnoreCase("AmudananTracks"))
		{
			z = 13;
			x = 4886;
			y = 3325;
		}
		else if (mapId.equalsIgnoreCase("AmudananPef1880"))
		{
			z = 13;
			x = 4886;
			y = 3325;
		}
		else if (mapId.equalsIgnoreCase("MapQuestSatellite"))
		{
			z = 11;
			x = 1023;
			y = 681;
		}
		else if (mapId.equalsIgnoreCase("MapQuestHybrid"))
		{
			z = 11;
			x = 1023;
			y = 681;
		}
		// The tile source turns zoom, x and y into its own URL format; an unlisted id therefore
		// requests tile 12/2047/1362.
		MapTile mapTile = new MapTile(z, x, y);
		String urlStr = aTilesource.getTileURLString(mapTile);
		return urlStr;
	}

	private static String getTileFilename(GTGenericMapTileSource aTilesource)
	{
		// The name depends only on the source id, so sources with equal ids would share one cached
		// tile.
		return ORIGINAL_TILE_DIR + aTilesource.getId() + ".png";
	}

	///////////////////////////////////////////////////////////////////////////
	// perform thumbnail calculations

	private static String getMapFilename(GTOnlineMap aMap, int aThumbSizeX)
	{
		String filename;
		// Only 140 and 94 are accepted; any other width throws InvalidParameterException.
		if(aThumbSizeX == 140)
		{
			filename = "/sdcard/lanvedex7/mapthumb140/" + aMap.mId + ".png";
		}
		else if(aThumbSizeX == 94)
		{
			filename = "/sdcard/lanvedex7/mapthumb94/" + aMap.mId + ".png";
		}
		else
		{
			throw new InvalidParameterException();
		}
		return filename;
	}

	private static void createThumb(GTOnlineMap aMap)
	{
		Logger.d("-> SGTOnlineMapStore.createThumb()");
		Logger.d("   aMap.mId: " + aMap.mId);
		InputStream in = null;
		OutputStream out = null;
		try
		{
			String mapFilename140 = getMapFilename(aMap, 140);
			String mapFilename94 = getMapFilename(aMap, 94);
			File mapFile140 = new File(mapFilename140);
			File mapFile94 = new File(mapFilename94);
			// The two sizes are checked separately below, so a map with only one thumbnail missing
			// rebuilds just that one.
			if(mapFile140.exists() && mapFile94.exists())
			{
				Logger.d("<- SGTOnlineMapStore.createThumb() already exists (all)");
				return;
			}

			List<GTGenericMapTileSource> tilesources = aMap.getTileSources();
			// The first source is the base layer. An empty list throws IndexOutOfBoundsException.
			// A missing tile gives null here, and the crop below then throws NullPointerException.
			// The outer catch logs both cases, and neither thumbnail is saved.
			Bitmap oldBitmap = loadImage(tilesources.get(0));
			if(mapFile140.exists() == false)
			{
				// createBitmap returns a mutable bitmap, which the Canvas below needs to draw on.
				Bitmap newBitmap = createThumb(oldBitmap, 140, 140);
				if(tilesources.size() > 1)
				{
					Canvas canvas = new Canvas(newBitmap);
					Paint paint = new Paint();
					for(int i = 1; i < tilesources.size(); i++)
					{
						// A failing overlay, such as one whose tile is missing, is logged and
						// skipped, so the thumbnail is still saved with the layers that worked.
						try
						{
							Bitmap layerBitmap = loadImage(tilesources.get(i));
							Bitmap newLayerBitmap = createThumb(layerBitmap, 140, 140);
							// Layers are drawn in list order at 0,0 with a default Paint, so later
							// sources cover earlier ones wherever they are opaque. Their corners
							// were already faded by the crop, so the base's faded corners stay
							// visible.
							canvas.drawBitmap(newLayerBitmap, 0, 0, paint);
						}
						catch (Throwable e)
						{
							Logger.d(e.toString());
						}
					}
				}
				saveImage(mapFilename140, newBitmap);
			}

			if(mapFile94.exists() == false)
			{
				// The 94 thumbnail is cropped again from the full tile, not scaled down from the
				// 140 one.
				Bitmap newBitmap = createThumb(oldBitmap, 94, 94);
				if(tilesources.size() > 1)
				{
					Canvas canvas = new Canvas(newBitmap);
					Paint paint = new Paint();
					for(int i = 1; i < tilesources.size(); i++)
					{
						try
						{
							Bitmap layerBitmap = loadImage(tilesources.get(i));
							Bitmap newLayerBitmap = createThumb(layerBitmap, 94, 94);
							canvas.drawBitmap(newLayerBitmap, 0, 0, paint);
						}
						catch (Throwable e)
						{
							Logger.d(e.toString());
						}
					}
				}
				saveImage(mapFilename94, newBitmap);
			}
		}
		catch (Exception e)
		{
			Logger.d(e.toString());
		}
		finally
		{
			StreamUtils.closeStream(in);
			StreamUtils.closeStream(out);
		}
		Logger.d("<- SGTOnlineMapStore.createThumb()");
	}

	private static Bitmap createThumb(Bitmap aOldBitmap, int aThumbSizeX, int aThumbSizeY)
	{
		Bitmap oldBitmap = aOldBitmap;
		Bitmap newBitmap = Bitmap.createBitmap(aThumbSizeX, aThumbSizeY, Bitmap.Config.ARGB_8888);
		// The row stride equals the thumbnail width, so the array holds the rows back to back with
		// no gaps.
		int[] pixels = new int[aThumbSizeX * aThumbSizeY];
		// Copies the top-right square of the source. For size 140 this takes rows 0 to 139 of
		// columns 116 to 255; for size 94, columns 162 to 255. The source must be at least 256
		// wide and aThumbSizeY high, or getPixels throws IllegalArgumentException.
		oldBitmap.getPixels(pixels, 0, aThumbSizeX, 256 - aThumbSizeX, 0, aThumbSizeX, aThumbSizeY);
		newBitmap.setPixels(pixels, 0, aThumbSizeX, 0, 0, aThumbSizeX, aThumbSizeY);
		// Only the width selects the corner pattern; sizes other than 140 and 94 come back with
		// square corners.
		if(aThumbSizeX == 140)
		{
			roundCorners140(newBitmap);
		}
		else if(aThumbSizeX == 94)
		{
			roundCorners94(newBitmap);
		}
		return newBitmap;
	}

	private static Bitmap loadImage(GTGenericMapTileSource aTilesource)
	{
		Bitmap oldBitmap = null;
		InputStream in = null;
		try
		{
			FileInputStream fis = new FileInputStream(new File(getTileFilename(aTilesource)));
			in = new BufferedInputStream(fis, BUFFER_SIZE);
			// decodeStream returns null instead of throwing when the data cannot be decoded, so
			// callers also get null in that case.
			oldBitmap = BitmapFactory.decodeStream(in);
		}
		catch (Exception e)
		{
			// A missing tile file makes FileInputStream throw; null is returned, and finally still
			// runs first.
			return oldBitmap;
		}
		finally
		{
			StreamUtils.closeStream(in);
		}
		return oldBitmap;
	}

	public static void saveImage(String aOutputFilename, Bitmap aNewBitmap)
	{
		Logger.d("-> SGTOnlineMapStore.saveImage()");
		OutputStream os = null;
		try
		{
			File file = new File(aOutputFilename);
			File parent = file.getParentFile();
			// Creating missing parent folders lets saveImage write to any path, not only the
			// folders prepared by createThumbsByMap.
			if(parent != null && (!parent.exists()))
			{
				parent.mkdirs();
			}
			// An existing file is not an error; FileOutputStream then overwrites its contents.
			file.createNewFile();
			os = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality value 90 has no effect on the output.
			aNewBitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
		}
		catch(Exception e)
		{
			// Errors are only logged, so the caller cannot tell whether the file was written.
			Logger.d(e.toString());
		}
		finally
		{
			StreamUtils.closeStream(os);
		}
		Logger.d("<- SGTOnlineMapStore.saveImage()");
	}

	// remove corners
	private static void roundCorners140(Bitmap aBitmap)
	{
		// Fades 8 pixels in each corner. The outermost pixel becomes fully transparent, and nearby
		// pixels keep 10 to 92 percent of their alpha. The top-left pattern is mirrored to the
		// other corners by replacing a coordinate c with 139 - c; for example, (1,0) at 10 percent
		// reappears as (138,0), (1,139) and (138,139).
		changeAlpha(aBitmap,   0,   0,  0);
		changeAlpha(aBitmap,   1,   0, 10);
		changeAlpha(aBitmap,   2,   0, 65);
		changeAlpha(aBitmap,   3,   0, 89);
		changeAlpha(aBitmap,   0,   1, 15);
		changeAlpha(aBitmap,   1,   1, 92);
		changeAlpha(aBitmap,   1,   2, 65);
		changeAlpha(aBitmap,   1,   3, 89);
		changeAlpha(aBitmap, 139,   0,  0);
		changeAlpha(aBitmap, 138,   0, 10);
		changeAlpha(aBitmap, 137,   0, 65);
		changeAlpha(aBitmap, 136,   0, 89);
		changeAlpha(aBitmap, 139,   1, 15);
		changeAlpha(aBitmap, 138,   1, 92);
		changeAlpha(aBitmap, 138,   2, 65);
		changeAlpha(aBitmap, 138,   3, 89);
		changeAlpha(aBitmap,   0, 139,  0);
		changeAlpha(aBitmap,   1, 139, 10);
		changeAlpha(aBitmap,   2, 139, 65);
		changeAlpha(aBitmap,   3, 139, 89);
		changeAlpha(aBitmap,   0, 138, 15);
		changeAlpha(aBitmap,   1, 138, 92);
		changeAlpha(aBitmap,   1, 137, 65);
		changeAlpha(aBitmap,   1, 136, 89);
		changeAlpha(aBitmap, 139, 139,  0);
		changeAlpha(aBitmap, 138, 139, 10);
		changeAlpha(aBitmap, 137, 139, 65);
		changeAlpha(aBitmap, 136, 139, 89);
		changeAlpha(aBitmap, 139, 138, 15);
		changeAlpha(aBitmap, 138, 138, 92);
		changeAlpha(aBitmap, 138, 137, 65);
		changeAlpha(aBitmap, 138, 136, 89);
	}

	// remove corners
	private static void roundCorners94(Bitmap aBitmap)
	{
		// Same scheme for the 94 square, using mirror index 93 - c and its own percentages; for
		// example, (2,0) at 71 percent is repeated at (91,0), (2,93) and (91,93).
		changeAlpha(aBitmap,  0,  0,  0);
		changeAlpha(aBitmap,  1,  0, 15);
		changeAlpha(aBitmap,  2,  0, 71);
		changeAlpha(aBitmap,  3,  0, 95);
		changeAlpha(aBitmap,  0,  1, 15);
		changeAlpha(aBitmap,  1,  1, 95);
		changeAlpha(aBitmap,  1,  2, 71);
		changeAlpha(aBitmap,  1,  3, 95);
		changeAlpha(aBitmap, 93,  0,  0);
		changeAlpha(aBitmap, 92,  0, 15);
		changeAlpha(aBitmap, 91,  0, 71);
		changeAlpha(aBitmap, 90,  0, 95);
		changeAlpha(aBitmap, 93,  1, 15);
		changeAlpha(aBitmap, 92,  1, 95);
		changeAlpha(aBitmap, 92,  2, 71);
		changeAlpha(aBitmap, 92,  3, 95);
		changeAlpha(aBitmap,  0, 93,  0);
		changeAlpha(aBitmap,  1, 93, 15);
		changeAlpha(aBitmap,  2, 93, 71);
		changeAlpha(aBitmap,  3, 93, 95);
		changeAlpha(aBitmap,  0, 92, 15);
		changeAlpha(aBitmap,  1, 92, 95);
		changeAlpha(aBitmap,  1, 91, 71);
		changeAlpha(aBitmap,  1, 90, 95);
		changeAlpha(aBitmap, 93, 93,  0);
		changeAlpha(aBitmap, 92, 93, 15);
		changeAlpha(aBitmap, 91, 93, 71);
		changeAlpha(aBitmap, 90, 93, 95);
		changeAlpha(aBitmap, 93, 92, 15);
		changeAlpha(aBitmap, 92, 92, 95);
		changeAlpha(aBitmap, 92, 91, 71);
		changeAlpha(aBitmap, 92, 90, 95);
	}

	private static void changeAlpha(Bitmap aBitmap, int aX, int aY, int aAlphaPercent)
	{
		// The bitmap must be mutable, as the ones from createThumb are, because setPixel throws on
		// an immutable bitmap.
		int color = aBitmap.getPixel(aX, aY);
		// Scales the existing alpha rather than replacing it, and integer division rounds down. An
		// opaque pixel (255) at 65 percent gets 16575 / 100 = 165; at 0 percent it becomes fully
		// transparent.
		int alpha = (aAlphaPercent * Color.alpha(color)) / 100;
		// Red, green and blue are written back unchanged; only alpha differs.
		aBitmap.setPixel(aX, aY, Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
	}
}

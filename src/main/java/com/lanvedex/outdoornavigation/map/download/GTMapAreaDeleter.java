package com.lanvedex.outdoornavigation.map.download;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.map.tilesource.AGTMapTileSource;

import java.io.File;
import java.lang.ref.WeakReference;

import org.osmdroid.mtp.adt.OSMTileInfo;
import org.osmdroid.mtp.util.Util;

/**
 * The deletion service for mapviews.
 */
public class GTMapAreaDeleter {
	
	/**
	 * Holds only the thread from the most recent delete call. Earlier threads keep running, and
	 * cancel does not reach them.
	 */
	private Thread mThread;
	private IGTMapAreaDownloaderObserver mObserver;
	
	/**
	 * Delete a rectangular area of a tile source.
	 *
	 * @param aMapTileSource The online map source.
	 * @param aDownloadDir   The root directory where the map tiles were downloaded.
	 *                       (E.g.: /sdcard/osmdroid/tiles/)
	 * @param aFileAppendix  The appendix for downloaded map tiles (E.g.: ".tile")
	 * @param aNorth         latitude.
	 * @param aSouth         latitude.
	 * @param aEast          longitude.
	 * @param aWest          longitude.
	 * @param aMinzoom       min zoom level.
	 * @param aMaxzoom       max zoom level.
	 * @param aObserver      The observer, who can have response for onStarted, onMapTileDownloaded deletion status, onFinished.
	 */
	public void delete(final AGTMapTileSource aMapTileSource, final String aDownloadDir,
					   final String aFileAppendix, final Double aNorth, final Double aSouth,
					   final Double aEast, final Double aWest, final int aMinzoom,
					   final int aMaxzoom, final IGTMapAreaDownloaderObserver aObserver) {
		// Each call starts its own thread. GTMapArea calls this once per tile source, so sources
		// are deleted in parallel.
		mThread = new Thread() {
			@Override
			public void run() {
				deleteSync(
					aMapTileSource, aDownloadDir, aFileAppendix, aNorth, aSouth, aEast, aWest,
					aMinzoom, aMaxzoom, aObserver
				);
			}
		};
		
		mThread.start();
	}
	
	/**
	 * Delete a rectangular area of a tile source.
	 *
	 * @param aMapTileSource The online map source.
	 * @param aDownloadDir   The root directory where the map tiles were downloaded.
	 *                       (E.g.: /sdcard/osmdroid/tiles/)
	 * @param aFileAppendix  The appendix for downloaded map tiles (E.g.: ".tile")
	 * @param aNorth         latitude.
	 * @param aSouth         latitude.
	 * @param aEast          longitude.
	 * @param aWest          longitude.
	 * @param aMinzoom       min zoom level.
	 * @param aMaxzoom       max zoom level.
	 * @param aObserver      The observer, who can have response for onStarted, onMapTileDownloaded deletion status, onFinished.
	 */
	public void deleteSync(final AGTMapTileSource aMapTileSource, final String aDownloadDir,
						   final String aFileAppendix, final Double aNorth, final Double aSouth,
						   final Double aEast, final Double aWest, final int aMinzoom,
						   final int aMaxzoom, final IGTMapAreaDownloaderObserver aObserver) {
		
		// Missing bounds end the run with onFinished(false) only; onStarted is never sent.
		if (aNorth == null || aSouth == null || aEast == null || aWest == null) {
			failed(aObserver);
		} else {
			setObserver(aObserver);
			run(
				aMapTileSource, aDownloadDir, aFileAppendix, aMinzoom, aMaxzoom, aNorth, aSouth,
				aEast, aWest
			);
		}
	}
	
	/**
	 * Cancels the deletion process for this service.
	 * The deletion loop stops before the next tile once the thread is interrupted.
	 */
	public void cancel() {
		if (mThread != null) {
			mThread.interrupt();
		}
	}
	
	/**
	 * Immediately publishes the failed status to the observer.
	 *
	 * @param aObserver The observer, who can have response for onFinished deletion status.
	 */
	private static void failed(IGTMapAreaDownloaderObserver aObserver) {
		if (aObserver != null) {
			aObserver.onFinished(false);
		}
	}
	
	/**
	 * Sets the observer for the deletion process.
	 *
	 * @param aObserver The observer, who can have response for onStarted, onMapTileDownloaded deletion status, onFinished.
	 */
	public void setObserver(IGTMapAreaDownloaderObserver aObserver) {
		mObserver = aObserver;
	}
	
	/**
	 * Delete the map tiles from the local filesystem.
	 *
	 * @param aMapTileSource The online map source.
	 * @param aDownloadDir   The root directory where the map tiles were downloaded.
	 *                       (E.g.: /sdcard/osmdroid/tiles/)
	 * @param aFileAppendix  The appendix for downloaded file. (E.g.: ".tile")
	 * @param aMinZoom       min zoom level.
	 * @param aMaxZoom       max zoom level.
	 * @param aNorth         latitude.
	 * @param aSouth         latitude.
	 * @param aEast          longitude.
	 * @param aWest          longitude.
	 */
	private void run(final AGTMapTileSource aMapTileSource, final String aDownloadDir,
					 final String aFileAppendix, final int aMinZoom, final int aMaxZoom,
					 final double aNorth, final double aSouth, final double aEast,
					 final double aWest) {
		
		// The total is counted before anything is deleted, so the observer can show progress
		// against it.
		int expectedFileCount = runFileExpecter(aMinZoom, aMaxZoom, aNorth, aSouth, aEast, aWest);
		
		Logger.d("  expectedFileCount: " + expectedFileCount);
		
		WeakReference <IGTMapAreaDownloaderObserver> observer_ =
			new WeakReference <IGTMapAreaDownloaderObserver>(mObserver);
		IGTMapAreaDownloaderObserver observer = observer_.get();
		if (observer != null) {
			observer.onStarted(expectedFileCount, aMaxZoom);
		}
		
		runDeleting(
			aMapTileSource, aDownloadDir, aFileAppendix, aMinZoom, aMaxZoom, aNorth, aSouth, aEast,
			aWest, observer_, expectedFileCount
		);
		
		if (observer != null) {
			// Always reports success once the loop ends, whether or not any file was actually
			// deleted.
			observer.onFinished(true);
		}
	}
	
	/**
	 * Delete the aready downloaded map file tiles from local filesystem.
	 *
	 * @param aMapTileSource The online map source.
	 * @param aDownloadDir   The root directory where the map tiles were downloaded.
	 *                       (E.g.: /sdcard/osmdroid/tiles/)
	 * @param aFileAppendix  The appendix for downloaded map tiles. (E.g.: ".tile")
	 * @param aMinZoom       min zoom level.
	 * @param aMaxZoom       max zoom level.
	 * @param aNorth         latitude.
	 * @param aSouth         latitude.
	 * @param aEast          longitude.
	 * @param aWest          longitude.
	 * @param aObserver      The observer, who can have response for onMapTileDownloaded deletion status.
	 * @param aMax           Not used.
	 */
	private static void runDeleting(final AGTMapTileSource aMapTileSource,
									final String aDownloadDir, final String aFileAppendix,
									final int aMinZoom, final int aMaxZoom, final double aNorth,
									final double aSouth, final double aEast, final double aWest,
									final WeakReference <IGTMapAreaDownloaderObserver> aObserver,
									final int aMax) {
		for (int z = aMinZoom; z <= aMaxZoom; z++) {
			// The upper-left tile comes from north/west and the lower-right from south/east. The
			// loops assume x grows eastward and y grows southward.
			final OSMTileInfo upperLeft = Util.getMapTileFromCoordinates(aNorth, aWest, z);
			final OSMTileInfo lowerRight = Util.getMapTileFromCoordinates(aSouth, aEast, z);
			
			System.out.print("ZoomLevel: " + z + " ");
			
			// Both bounds are inclusive, which matches the count in runFileExpecter.
			for (int x = upperLeft.x; x <= lowerRight.x; x++) {
				for (int y = upperLeft.y; y <= lowerRight.y; y++) {
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					// Set up URL and file path
					final String sUrl = aDownloadDir + aMapTileSource.getDestinationUrl(z, x, y)
						+ aFileAppendix;
					
					final File aFile = new File(sUrl);
					
					File dir = aFile.getParentFile();
					
					// Delete the tile, then its directory if it became empty
					aFile.delete();
					// File.delete removes a directory only when it is empty, so a folder that
					// still holds other tiles stays. The results of both deletes are ignored.
					dir.delete();
					
					IGTMapAreaDownloaderObserver observer = aObserver.get();
					if (observer != null) {
						// Reports success for every tile in the rectangle, even one that never
						// existed. The created time is 0, not the area's stamp.
						observer.onMapTileDownloaded(true, aFile.getAbsolutePath(), 0);
					}
				}
			}
		}
	}
	
	/**
	 * Gets the expected number of tile files in the rectangular area.
	 *
	 * @param aMinZoom The minimal zoom level.
	 * @param aMaxZoom The maximal zoom level.
	 * @param aNorth   latitude.
	 * @param aSouth   latitude.
	 * @param aEast    longitude.
	 * @param aWest    longitude.
	 *
	 * @return The expected number of files.
	 */
	private static int runFileExpecter(final int aMinZoom, final int aMaxZoom, final double aNorth,
									   final double aSouth, final double aEast,
									   final double aWest) {
		double north = aNorth;
		double south = aSouth;
		double east = aEast;
		double west = aWest;
		final int minZoom = aMinZoom;
		final int maxZoom = aMaxZoom;
		int fileCnt = 0;
		
		OSMTileInfo l_upperLeft;
		OSMTileInfo l_lowerRight;
		
		for (int z = minZoom; z <= maxZoom; z++) {
			
			l_upperLeft = Util.getMapTileFromCoordinates(north, west, z);
			
			l_lowerRight = Util.getMapTileFromCoordinates(south, east, z);
			
			// Inclusive range: for example, x from 3 to 5 and y from 7 to 8 gives 3 * 2 = 6 tiles
			// on this zoom.
			int xCntOntThisZoom = l_lowerRight.x - l_upperLeft.x + 1;
			int yCntOntThisZoom = l_lowerRight.y - l_upperLeft.y + 1;
			
			fileCnt += xCntOntThisZoom * yCntOntThisZoom;
		}
		
		return fileCnt;
	}
	
}
// END OF GTMapAreaDeleter

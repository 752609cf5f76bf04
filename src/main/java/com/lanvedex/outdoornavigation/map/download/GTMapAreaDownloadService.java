package com.lanvedex.outdoornavigation.map.download;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.map.tilesource.AGTMapTileSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.mtp.adt.OSMTileInfo;
import org.osmdroid.mtp.util.Util;

/**
 * Downloads the tiles of a rectangular area, zoom level by zoom level, into osmdroid's tile
 * cache, so the map shows them offline. Tiles already on storage are skipped unless refreshing;
 * a failed tile is tried again up to GTMapTileInfo.MAX_RETRY times. A paused area continues from
 * the first tile set through the first-tile setters.
 */
public class GTMapAreaDownloadService {

	/** The top zoom level that each entry of map_download_quality_array allows. */
	private static final int[] QUALITY_MAX_ZOOM = { 14, 15, 16 };

	private int mFirstZoom = -1;
	private int mFirstX = -1;
	private int mFirstY = -1;
	private volatile boolean mCancelled = false;
	private volatile int mRun = 0;
	private final List<Thread> mThreads = new ArrayList<Thread>();
	private final GTMapTileDownloader mDownloader = new GTMapTileDownloader();

	/**
	 * The tiles that are queued or being fetched, in download order.
	 */
	public static class GTMapTileDownloader {
		private final List<GTMapTileInfo> mPending = new ArrayList<GTMapTileInfo>();

		/**
		 * The first tile, in download order, that is not done yet, or null.
		 */
		public synchronized GTMapTileInfo getSmallest() {
			GTMapTileInfo smallest = null;
			for (GTMapTileInfo info : mPending) {
				if (smallest == null || compare(info, smallest) < 0)
					smallest = info;
			}
			return smallest;
		}

		synchronized void add(GTMapTileInfo aInfo) {
			mPending.add(aInfo);
		}

		synchronized void remove(GTMapTileInfo aInfo) {
			mPending.remove(aInfo);
		}

		private static int compare(GTMapTileInfo a, GTMapTileInfo b) {
			if (a.getZoom() != b.getZoom())
				return a.getZoom() - b.getZoom();
			if (a.getX() != b.getX())
				return a.getX() - b.getX();
			return a.getY() - b.getY();
		}
	}

	public GTMapTileDownloader getDownloader() {
		return mDownloader;
	}

	public void setFirstZoom(int aFirstZoom) {
		mFirstZoom = aFirstZoom;
	}

	public void setFirstX(int aFirstX) {
		mFirstX = aFirstX;
	}

	public void setFirstY(int aFirstY) {
		mFirstY = aFirstY;
	}

	/**
	 * Counts the tiles of the area from aMinZoom up to the top zoom that the quality allows.
	 */
	public static GTMapTileData calculateMapTiles(int aMinZoom, int aMaxZoom, double aNorth,
			double aSouth, double aEast, double aWest, int aQuality) {
		GTMapTileData data = new GTMapTileData();
		data.mMaxZoom = getMaxZoom(aMaxZoom, aQuality);
		data.mMax = 0;
		for (int z = aMinZoom; z <= data.mMaxZoom; z++) {
			OSMTileInfo upperLeft = Util.getMapTileFromCoordinates(aNorth, aWest, z);
			OSMTileInfo lowerRight = Util.getMapTileFromCoordinates(aSouth, aEast, z);
			data.mMax += (long) (lowerRight.x - upperLeft.x + 1) * (lowerRight.y - upperLeft.y + 1);
		}
		return data;
	}

	private static int getMaxZoom(int aMaxZoom, int aQuality) {
		int quality = Math.max(0, Math.min(aQuality, QUALITY_MAX_ZOOM.length - 1));
		return Math.min(aMaxZoom, QUALITY_MAX_ZOOM[quality]);
	}

	/**
	 * Fetches the tiles of one source in the background with aThreads workers. The observer gets
	 * onStarted once, onMapTileDownloaded once per tile with aCreatedTime, and onFinished once.
	 */
	public void download(final AGTMapTileSource aMapTileSource, final int aThreads,
			final String aDownloadDir, final String aFileAppendix, final double aNorth,
			final double aSouth, final double aEast, final double aWest, final int aMinZoom,
			final int aMaxZoom, final int aQuality, final IGTMapAreaDownloaderObserver aObserver,
			final boolean aIsRefreshing, final long aCreatedTime) {
		mCancelled = false;
		final int run = mRun;
		final GTMapTileData data = calculateMapTiles(aMinZoom, aMaxZoom, aNorth, aSouth, aEast,
				aWest, aQuality);
		final List<GTMapTileInfo> tiles = new ArrayList<GTMapTileInfo>();
		for (int z = aMinZoom; z <= data.mMaxZoom; z++) {
			OSMTileInfo upperLeft = Util.getMapTileFromCoordinates(aNorth, aWest, z);
			OSMTileInfo lowerRight = Util.getMapTileFromCoordinates(aSouth, aEast, z);
			for (int x = upperLeft.x; x <= lowerRight.x; x++) {
				for (int y = upperLeft.y; y <= lowerRight.y; y++) {
					if (isBeforeFirst(z, x, y))
						continue;
					GTMapTileInfo info = new GTMapTileInfo(aMapTileSource, z, x, y, aDownloadDir,
							aFileAppendix);
					tiles.add(info);
					mDownloader.add(info);
				}
			}
		}
		final int[] next = { 0 };
		final int[] running = { Math.max(1, aThreads) };
		final boolean[] success = { true };
		if (aObserver != null)
			aObserver.onStarted(data.mMax, data.mMaxZoom);
		for (int i = 0; i < running[0]; i++) {
			Thread worker = new Thread() {
				@Override
				public void run() {
					while (!mCancelled && run == mRun) {
						GTMapTileInfo info;
						synchronized (next) {
							if (next[0] >= tiles.size())
								break;
							info = tiles.get(next[0]++);
						}
						boolean ok = fetch(info, aIsRefreshing);
						if (mCancelled || run != mRun)
							break;
						mDownloader.remove(info);
						if (!ok) {
							synchronized (next) {
								success[0] = false;
							}
						}
						if (aObserver != null)
							aObserver.onMapTileDownloaded(ok, info.getTileDest(), aCreatedTime);
					}
					synchronized (next) {
						if (--running[0] > 0 || mCancelled || run != mRun)
							return;
					}
					if (aObserver != null)
						aObserver.onFinished(success[0]);
				}
			};
			synchronized (mThreads) {
				mThreads.add(worker);
			}
			worker.start();
		}
	}

	private boolean isBeforeFirst(int aZoom, int aX, int aY) {
		if (mFirstZoom < 0)
			return false;
		if (aZoom != mFirstZoom)
			return aZoom < mFirstZoom;
		if (aX != mFirstX)
			return aX < mFirstX;
		return aY < mFirstY;
	}

	private boolean fetch(GTMapTileInfo aInfo, boolean aIsRefreshing) {
		File file = new File(aInfo.getTileDest());
		if (file.exists() && !aIsRefreshing)
			return true;
		while (aInfo.getRetryLeft() >= 0 && !mCancelled) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(aInfo.getTileSrc())
						.openConnection();
				try {
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						file.getParentFile().mkdirs();
						// One part file per worker: a paused run's worker may still finish the
						// tile that the continued run fetches too.
						File part = new File(file.getPath() + "." + Thread.currentThread().getId()
								+ ".part");
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(part);
						try {
							GTStreamUtils.copy(in, out);
						} finally {
							out.close();
						}
						if (part.renameTo(file))
							return true;
					}
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				Logger.d("   tile download failed: " + e);
			}
			aInfo.decreaseRetryLeft();
		}
		return false;
	}

	/**
	 * Stops the workers; no further callbacks are sent.
	 */
	public void cancel() {
		mCancelled = true;
		synchronized (mThreads) {
			mRun++;
			for (Thread thread : mThreads)
				thread.interrupt();
			mThreads.clear();
		}
	}
}

package com.lanvedex.outdoornavigation.map.download;

import android.content.res.Resources;
import android.os.Handler;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTOnlineMap;
import com.lanvedex.outdoornavigation.map.SGTOnlineMapStore;
import com.lanvedex.outdoornavigation.map.tilesource.GTGenericMapTileSource;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;

/**
 * The class GTMapArea. Contains the information about area, status. And an observer for download.
 */
public class GTMapArea {
	/* CONSTANTS */
	
	private static final int THREADCOUNT_DEFAULT = 2;
	
	/**
	 * Suffix added to every tile path on disk; the deleter gets the same value so it finds the
	 * files that downloads wrote.
	 */
	private static final String MAP_TILE_APPENDIX = ".tile";
	
	private static final String MAP_TILE_DIR = OpenStreetMapTileProviderConstants.TILE_PATH_BASE + "/";
	
	/**
	 * Binary units: KB = 1024, MB = 1048576, GB = 2^30. TB = 2^40 still fits in a long.
	 */
	private static final long KB = 1024;
	private static final long MB = KB * KB;
	private static final long GB = MB * KB;
	private static final long TB = GB * KB;
	
	/**
	 * Explains the GTMapArea related status.
	 *
	 */
	public enum EGTMapAreaStatus {
		/* The status is paused. Canceled the download, but not all data is downloaded.  */
		PAUSED,
		/* The status is downloading. The data is downloading.  */
		DOWNLOADING,
		/* The status is downloaded. It has download all data. */
		DOWNLOADED,
		/* The status is deleting. It is deleting the data. */
		DELETING,
		/* The status is deleted. The data's removed. */
		DELETED
	}
	
	/* MEMBER VARIABLES */
	
	private String mName = null;
	private String mDescription = null;
	private double mTop;
	private double mBottom;
	private double mLeft;
	private double mRight;
	private int mMinZoom;
	private int mMaxZoom;
	private String mMapId;
	// for download only.
	private IGTMapAreaDownloaderObserver mObserver;
	// for download only.
	GTMapAreaDownloadService mDownloadService;
	// for delete only.
	GTMapAreaDeleter mDeleter;
	
	/**
	 * Stamps one download run. Callbacks carrying a different stamp are ignored, so tasks left
	 * over from an earlier run cannot change the counters.
	 */
	private long mCreatedTime;
	
	private long mDownloadFinishedTime;
	
	// sum of all started mapdownloadtasks. count of images.
	private long mMax;
	// count of mapdownloadtasks, that has started.
	private int mStarted = 0;
	// count of mapdownloadtasks, that has finished.
	private int mFinished = 0;
	// count of map tiles, that has downloaded. 
	// NOTE: If you cancel, you remove some download tasks. So, mDownloaded is not equals that number, how many tiles have to be download.
	// If mDownloaded equals with mMax, then the download is complete.
	private int mDownloaded;
	/**
	 * All state changes happen on the thread that called download, continueDownload or delete,
	 * because observer callbacks are posted back to it.
	 */
	private EGTMapAreaStatus mStatus = EGTMapAreaStatus.PAUSED;
	
	private long mSize;
	
	private boolean mFinishedResult;
	
	private boolean mIsRefreshing = false;
	
	/*
	 * First download tile's information.
	 */
	private int mFirstZoom = 0;
	private int mFirstX = 0;
	private int mFirstY = 0;
	
	/*
	 * Quality (Pixel density)
	 */
	private int mQuality = 0;
	
	private GTMapDownloadActivity mMapDownloadActivity = null;
	
	/* CONSTRUCTOR */
	
	/**
	 * Construct a GTMapArea.
	 */
	public GTMapArea() {
	}
	
	/**
	 * Construct a GTMapArea.
	 * 
	 * @param aMapDownloadActivity GTMapDownloadActivity object.
	 */
	public GTMapArea(GTMapDownloadActivity aMapDownloadActivity) {
		// May stay null; the tile callback then skips the free-space refresh.
		mMapDownloadActivity = aMapDownloadActivity;
	}
	
	/* METHODs */
	
	private IGTMapAreaDownloaderObserver createDownloadObserver() {
		// Created on the calling thread, so that thread needs a Looper. Every callback below is
		// posted to it and changes fields only there.
		Handler handler = new Handler();
		return new IGTMapAreaDownloaderObserver() {
			
			@Override
			public void onStarted(final long aMax, final int aMaxZoom) {
				handler.post(
					new Runnable() {
						
						@Override
						public void run() {
							// Each tile source reports its own total, so the maxima add up across
							// sources.
							mMax += aMax;
							mMaxZoom = aMaxZoom;
							
							GTOnlineMap onlineMap = SGTOnlineMapStore.getInstance()
								.getOnlineMap(mMapId);
							if (onlineMap != null) {
								List <GTGenericMapTileSource> tileSources = onlineMap
									.getTileSources();
								// The outer observer is told only once, when the last tile source
								// has started, and gets the combined total.
								if ((++mStarted) == tileSources.size() && mObserver != null) {
									mObserver.onStarted(mMax, aMaxZoom);
								}
							}
							
							// Deletion counts down: each source's total is added to the counter
							// and each deleted tile decrements it.
							if (mStatus == EGTMapAreaStatus.DELETING) {
								mDownloaded += (int) aMax;
							}
						}
					}
				);
			}
			
			@Override
			public void onMapTileDownloaded(final boolean aSuccess, final String aUrl,
											final long aCreatedTime) {
				handler.post(
					new Runnable() {
						
						@Override
						public void run() {
							// Drops events stamped by an earlier run; download assigns a new stamp
							// each time.
							if (aCreatedTime == mCreatedTime) {
								if (mStatus == EGTMapAreaStatus.DELETING) {
									mDownloaded--;
									IGTMapAreaDownloaderObserver observer = getObserver();
									if (observer != null) {
										observer.onMapTileDownloaded(aSuccess, aUrl, mCreatedTime);
									}
								} else {
									IGTMapAreaDownloaderObserver observer = getObserver();
									mDownloaded++;
									
									if (aSuccess) {
										File downloadedFile = new File(aUrl);
										if (downloadedFile.exists() && downloadedFile.isFile()) {
											// Only files that exist count toward the size; a
											// failed tile adds nothing.
											mSize += downloadedFile.length();
											if (mMapDownloadActivity != null) {
												mMapDownloadActivity.recalculateFreespace();
											}
										}
									}
									
									new File(aUrl).length();
									// One failed tile makes the whole run's result false until the
									// next download or continueDownload resets it.
									mFinishedResult &= aSuccess;
									if (observer != null) {
										observer.onMapTileDownloaded(aSuccess, aUrl, mCreatedTime);
									}
								}
							}
						}
					}
				);
			}
			
			@Override
			public void onFinished(final boolean aSuccess) {
				handler.post(
					new Runnable() {
						
						@Override
						public void run() {
							// Deletion always reports success to the outer observer, whatever
							// aSuccess was.
							if (mStatus == EGTMapAreaStatus.DELETING) {
								mStatus = EGTMapAreaStatus.DELETED;
								IGTMapAreaDownloaderObserver observer = getObserver();
								if (observer != null) {
									observer.onFinished(true);
								}
							} else {
								mFinishedResult = aSuccess && mFinishedResult;
								
								GTOnlineMap onlineMap = SGTOnlineMapStore.getInstance()
									.getOnlineMap(mMapId);
								if (onlineMap != null) {
									List <GTGenericMapTileSource> tileSources = onlineMap
										.getTileSources();
									// The area becomes DOWNLOADED only when every tile source has
									// finished and no pause happened in between. The observer gets
									// this source's aSuccess, not the combined result.
									if ((++mFinished) == tileSources.size() && mStatus ==
											EGTMapAreaStatus.DOWNLOADING) {
										mStatus = EGTMapAreaStatus.DOWNLOADED;
										IGTMapAreaDownloaderObserver observer = getObserver();
										if (observer != null) {
											observer.onFinished(aSuccess);
										}
									}
								}
							}
						}
					}
				);
			}
		};
	}
	
	/**
	 * Start downloading a map area. Will be downloaded just the area that not exist on sdcard!
	 *
	 * @param aObserver GTMapArea observer for publishing downloading events.
	 * @param aSettings SGTSettings object.
	 */
	public void download(IGTMapAreaDownloaderObserver aObserver, SGTSettings aSettings) {
		
		// Cancel all task, then start again!
		if (mStatus == EGTMapAreaStatus.DOWNLOADING) {
			// Cancelling here also records the resume tile through refreshFirstInfo and sets the
			// status to PAUSED.
			cancelDownload();
		}
		cancelDeleting();
		
		// Unlike continueDownload, this also resets the downloaded count and size, so progress
		// starts from zero.
		mMax = 0;
		mDownloaded = 0;
		
		// count of mapdownloadtasks, that has started.
		mStarted = 0;
		// count of mapdownloadtasks, that has finished.
		mFinished = 0;
		
		mFinishedResult = true;
		
		mSize = 0;
		
		// Set the status and change the observer. etc.
		mStatus = EGTMapAreaStatus.DOWNLOADING;
		
		// Fresh stamp; late callbacks from the cancelled run no longer match and are ignored.
		mCreatedTime = new Date().getTime();
		
		// Start downloading the tiles.
		if (mDownloadService == null) {
			// cancelDownload nulls the service, so a paused area always gets a new one here.
			mDownloadService = new GTMapAreaDownloadService();
		}
		setObserver(aObserver);
		IGTMapAreaDownloaderObserver observer = createDownloadObserver();
		GTOnlineMap onlineMap = SGTOnlineMapStore.getInstance().getOnlineMap(mMapId);
		if (onlineMap != null) {
			List <GTGenericMapTileSource> tileSources = onlineMap.getTileSources();
			for (GTGenericMapTileSource tileSource : tileSources) {
				// The service takes east before west, so mRight comes before mLeft.
				mDownloadService.download(tileSource, THREADCOUNT_DEFAULT, MAP_TILE_DIR,
					MAP_TILE_APPENDIX, mTop, mBottom, mRight, mLeft, mMinZoom, mMaxZoom, mQuality,
					observer, mIsRefreshing, mCreatedTime
				);
			}
		}
	}
	
	/**
	 * Continue a paused(not downloaded, not complete) map area. Will be downloaded just the area that not exist on sdcard!
	 *
	 * @param aObserver GTMapArea observer for publishing downloading events.
	 */
	public void continueDownload(IGTMapAreaDownloaderObserver aObserver) {
		
		// Calling this while already downloading does nothing.
		if (mStatus != EGTMapAreaStatus.DOWNLOADING) {
			
			cancelDeleting();
			
			// The downloaded count, size and created-time stamp are kept, so progress and callback
			// matching carry on from the paused run.
			mMax = 0;
			
			// count of mapdownloadtasks, that has started.
			mStarted = 0;
			// count of mapdownloadtasks, that has finished.
			mFinished = 0;
			
			mFinishedResult = true;
			
			// Set the status and change the observer. etc.
			mStatus = EGTMapAreaStatus.DOWNLOADING;
			
			// Start downloading the tiles.
			if (mDownloadService == null) {
				// A new service starts from the tile recorded at pause time instead of from the
				// beginning.
				mDownloadService = new GTMapAreaDownloadService();
				mDownloadService.setFirstZoom(mFirstZoom);
				mDownloadService.setFirstX(mFirstX);
				mDownloadService.setFirstY(mFirstY);
			}
			setObserver(aObserver);
			IGTMapAreaDownloaderObserver observer = createDownloadObserver();
			GTOnlineMap onlineMap = SGTOnlineMapStore.getInstance().getOnlineMap(mMapId);
			if (onlineMap != null) {
				List <GTGenericMapTileSource> tileSources = onlineMap.getTileSources();
				for (GTGenericMapTileSource tileSource : tileSources) {
					mDownloadService.download(tileSource, THREADCOUNT_DEFAULT, MAP_TILE_DIR,
						MAP_TILE_APPENDIX, mTop, mBottom, mRight, mLeft, mMinZoom, mMaxZoom,
						mQuality, observer, mIsRefreshing, mCreatedTime
					);
				}
			}
		}
	}
	
	/**
	 * Interrupt the download. Cancel.
	 */
	public void pause() {
		cancelDownload();
	}
	
	/**
	 * Delete all downloaded tiles from local filesystem.
	 *
	 * @param aObserver GTMapArea observer for publishing downloading events.
	 * @param aSettings SGTSettings object.
	 */
	public void delete(IGTMapAreaDownloaderObserver aObserver, SGTSettings aSettings) {
		
		// Cancel all process, if it is exists.
		cancelDownload();
		
		// The counters are reset before the deleter starts; onStarted then adds each source's
		// total to the downloaded count so it can count down.
		mMax = 0;
		mDownloaded = 0;
		
		// count of mapdownloadtasks, that has started.
		mStarted = 0;
		// count of mapdownloadtasks, that has finished.
		mFinished = 0;
		
		mFinishedResult = true;
		
		// Start deleting the tiles.
		if (mDeleter == null) {
			mDeleter = new GTMapAreaDeleter();
		}
		
		// Set the status and change the observer. etc.
		if (mStatus != EGTMapAreaStatus.DELETING) {
			// A second delete while one is running only cancels any download and resets the
			// counters. It starts no new deleters.
			mStatus = EGTMapAreaStatus.DELETING;
			setObserver(aObserver);
			IGTMapAreaDownloaderObserver observer = createDownloadObserver();
			GTOnlineMap onlineMap = SGTOnlineMapStore.getInstance().getOnlineMap(mMapId);
			if (onlineMap != null) {
				List <GTGenericMapTileSource> tileSources = onlineMap.getTileSources();
				for (GTGenericMapTileSource tileSource : tileSources) {
					// The bounds are boxed to Double here; the deleter argument order is north,
					// south, east, west.
					mDeleter.delete(tileSource, MAP_TILE_DIR, MAP_TILE_APPENDIX, mTop, mBottom,
						mRight, mLeft, mMinZoom, mMaxZoom, observer
					);
				}
			}
		}
	}
	
	/**
	 * Sets the observer for publishing the individual tile's download status.
	 *
	 * @param aObserver GTMapArea observer.
	 */
	public void setObserver(IGTMapAreaDownloaderObserver aObserver) {
		mObserver = aObserver;
	}
	
	/**
	 * Gets the observer.
	 *
	 * @return GTMapArea observer object, that has response for publishing the individual tile's download status.
	 */
	public IGTMapAreaDownloaderObserver getObserver() {
		return mObserver;
	}
	
	/**
	 * Cancels the downloading if it may be going on.
	 */
	private void cancelDownload() {
		if (mDownloadService != null && mStatus == EGTMapAreaStatus.DOWNLOADING) {
			// Must run before the service is cancelled and dropped, or the resume position is
			// lost.
			refreshFirstInfo();
			mDownloadService.cancel();
			mDownloadService = null;
			mStatus = EGTMapAreaStatus.PAUSED;
		}
	}
	
	/**
	 * Cancels the delete operation  if it may be going on.
	 */
	private void cancelDeleting() {
		// Only interrupts the deleter; the status stays DELETING.
		if (mDeleter != null && mStatus == EGTMapAreaStatus.DELETING) {
			mDeleter.cancel();
		}
	}
	
	/* GETTERs and SETTERs */
	
	/**
	 * Sets the name of the area.
	 *
	 * @param aName The name.
	 */
	public void setName(String aName) {
		mName = aName;
	}
	
	/**
	 * Gets the name of the area.
	 *
	 * @return The name of the area.
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * Sets the description of the area.
	 *
	 * @param aDescription The description.
	 */
	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}
	
	/**
	 * Gets the description of the area.
	 *
	 * @return The description of the area.
	 */
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * Gets the top.
	 *
	 * @return The top.
	 */
	public double getTop() {
		return mTop;
	}
	
	/**
	 * Sets the top.
	 *
	 * @param aTop The top.
	 */
	public void setTop(double aTop) {
		mTop = aTop;
	}
	
	/**
	 * Gets the bottom.
	 *
	 * @return The bottom.
	 */
	public double getBottom() {
		return mBottom;
	}
	
	/**
	 * Sets the bottom.
	 *
	 * @param aBottom The bottom.
	 */
	public void setBottom(double aBottom) {
		mBottom = aBottom;
	}
	
	/**
	 * Gets the left.
	 *
	 * @return The left.
	 */
	public double getLeft() {
		return mLeft;
	}
	
	/**
	 * Sets the left.
	 *
	 * @param aLeft The left.
	 */
	public void setLeft(double aLeft) {
		mLeft = aLeft;
	}
	
	/**
	 * Gets the right.
	 *
	 * @return The right.
	 */
	public double getRight() {
		return mRight;
	}
	
	/**
	 * Sets the right.
	 *
	 * @param aRight The right.
	 */
	public void setRight(double aRight) {
		mRight = aRight;
	}
	
	/**
	 * Gets the minimal zoomlevel of the area.
	 *
	 * @return The minimal zoomlevel of the area.
	 */
	public int getMinZoom() {
		return mMinZoom;
	}
	
	/**
	 * Sets the minimal zoomlevel of the area.
	 *
	 * @param aMinZoom The minimal zoomlevel of the area.
	 */
	public void setMinZoom(int aMinZoom) {
		mMinZoom = aMinZoom;
	}
	
	/**
	 * Gets the maximal zoomlevel of the area.
	 *
	 * @return The maximal zoomlevel of the area.
	 */
	public int getMaxZoom() {
		return mMaxZoom;
	}
	
	/**
	 * Sets the maximal zoomlevel of the area.
	 *
	 * @param aMaxZoom The maximal zoomlevel of the area.
	 */
	public void setMaxZoom(int aMaxZoom) {
		mMaxZoom = aMaxZoom;
	}
	
	/**
	 * Gets the unique id of the map type, that be part of the area.
	 *
	 * @return The unique id of the map type.
	 */
	public String getMapId() {
		return mMapId;
	}
	
	/**
	 * Sets the unique id of the map type, that be part of the area.
	 *
	 * @param aMapId The unique id of the map type.
	 */
	public void setMapId(String aMapId) {
		mMapId = aMapId;
	}
	
	/**
	 * Gets the number of the tiles, that has to be downloaded.
	 *
	 * @return The number of the tiles, that has to be downloaded.
	 */
	public long getMax() {
		return mMax;
	}
	
	/**
	 * Sets the number of the tiles, that has to be downloaded.
	 *
	 * @param aMax The number of the tiles, that has to be downloaded.
	 */
	public void setMax(long aMax) {
		mMax = aMax;
	}
	
	/**
	 * Gets the time, when it was created.
	 *
	 * @return The long format of date time.
	 */
	public long getCreatedTime() {
		return mCreatedTime;
	}
	
	/**
	 * Sets the time, when it was created.
	 *
	 * @param aCreatedTime The long format of date time.
	 */
	public void setCreatedTime(long aCreatedTime) {
		mCreatedTime = aCreatedTime;
	}
	
	/**
	 * Gets the time, when the download's finished.
	 *
	 * @return The long format of date time.
	 */
	public long getDownloadFinishedTime() {
		return mDownloadFinishedTime;
	}
	
	/**
	 * Sets the time, when the download's finished.
	 *
	 * @param aDownloadFinishedTime The long format of date time.
	 */
	public void setDownloadFinishedTime(long aDownloadFinishedTime) {
		mDownloadFinishedTime = aDownloadFinishedTime;
	}
	
	/**
	 * Sets, that it has downloaded.
	 *
	 * @param aDownloaded true, if the all data has downloaded.
	 */
	public void setIsDownloaded(boolean aDownloaded) {
		// Passing false leaves the status unchanged.
		if (aDownloaded) {
			mStatus = EGTMapAreaStatus.DOWNLOADED;
		}
	}
	
	/**
	 * Gets, that it has downloaded.
	 *
	 * @return true, if the all data has downloaded. Otherwise return false.
	 */
	public boolean isDownloaded() {
		return mStatus == EGTMapAreaStatus.DOWNLOADED;
	}
	
	/**
	 * Sets the download for refreshing itself from the server. (Not just the absences of the tiles.)
	 *
	 * @param aIsRefreshing true, if the all data has to be downloaded again.
	 */
	public void setRefreshing(boolean aIsRefreshing) {
		mIsRefreshing = aIsRefreshing;
	}
	
	/**
	 * Gets the download for refreshing itself from the serve. (Not just the absences of the tiles.)
	 *
	 * @return true, if the all data has to be downloaded again. Otherwise return false.
	 */
	public boolean isRefreshing() {
		return mIsRefreshing;
	}
	
	/**
	 * Gets the number of the tiles, that have been downloaded till this moment. If it has downloaded, it is the max value.
	 *
	 * @return The number of the tiles, that have been downloaded.
	 */
	public int getDownloaded() {
		// Clamps the count to the total. For example, total 100 and count 103 gives 100. With a
		// total of 0 the raw count is returned.
		int max = (int) mMax;
		return max > 0 ? Math.min(mDownloaded, max) : mDownloaded;
	}
	
	/**
	 * Sets the number of the tiles, that have been downloaded.
	 *
	 * @param aDownloaded The number of the tiles, that have been downloaded so far.
	 */
	public void setDownloaded(int aDownloaded) {
		mDownloaded = aDownloaded;
	}
	
	/**
	 * Gets the status of the map area.
	 *
	 * @return The EGTMapAreaStatus object, that determines what is the current status.
	 */
	public EGTMapAreaStatus getStatus() {
		return mStatus;
	}
	
	/**
	 * Sets the pixel density (quality) of the map.
	 * 
	 * @param aQuality The quality.
	 */
	public void setQuality(int aQuality) {
		mQuality = aQuality;
	}
	
	/**
	 * Gets the pixel density (quality) of the map.
	 * 
	 * @return The quality.
	 */
	public int getQuality() {
		return mQuality;
	}
	
	/**
	 * Gets the real downloaded files size by binary byte.
	 *
	 * @return The downloaded files size in binary bytes.
	 */
	public long getDownloadedSize() {
		return mSize;
	}
	
	/**
	 * Sets the real downloaded files size.
	 *
	 * @param aSize The real downloaded filesize.
	 */
	public void setDownloadedSize(long aSize) {
		mSize = aSize;
	}
	
	/**
	 * Gets the estimated size for downloading that how many byte will. 
	 * It is calculated by (already downloaded tile file size + (needed - downloaded) * avg size of map tile)
	 *
	 * @return The estimated filesize in binary bytes.
	 */
	public long getEstimatedSize() {
		GTOnlineMap onlineMap = SGTOnlineMapStore.getInstance().getOnlineMap(mMapId);
		// Example: 2097152 bytes on disk, 100 tiles in total, 40 done and an average of 15000
		// bytes gives 2097152 + 60 * 15000 = 2997152. Returns 0 when the map id is unknown.
		return (onlineMap != null) ?
			(mSize + (getMax() - getDownloaded()) * onlineMap.getAvgTileSize()) : 0;
	}
	
	/**
	 * Gets the estimated size for downloading that how many bin. Localized format (e.g.: 12.23 MB) This depends on the language code in the configuration.
	 *
	 * @param aResources The Resources for getting the correct the localized unit.
	 *
	 * @return The estimated filesize in localized bin format.
	 */
	public String getLocalizedFileSize(Resources aResources) {
		return getLocalizedFileSize(aResources, getEstimatedSize());
	}
	
	/**
	 * Converts the number byte to the number of the KB, MB, GB or TB
	 *
	 * @param aResources   The Resources for getting the correct the localized unit.
	 * @param aSizeInBytes 10^0 byte
	 *
	 * @return The size with two decimals and the localized unit, or the number of bytes if it is at most 1 KB.
	 */
	static public String getLocalizedFileSize(Resources aResources, long aSizeInBytes) {
		String localizedFileSize;
		
		// The comparisons are strict, so exactly 1024 bytes shows as "1024" bytes, while 1536
		// shows "1.50" in kB. String.format uses the default locale for the decimal separator.
		if (aSizeInBytes > TB) {
			localizedFileSize = String.format(
				"%.2f %s", ((double) aSizeInBytes) / ((double) TB),
				aResources.getString(R.string.Unit_FileSize_TB)
			);
		} else if (aSizeInBytes > GB) {
			localizedFileSize = String.format(
				"%.2f %s", ((double) aSizeInBytes) / ((double) GB),
				aResources.getString(R.string.Unit_FileSize_GB)
			);
		} else if (aSizeInBytes > MB) {
			localizedFileSize = String.format(
				"%.2f %s", ((double) aSizeInBytes) / ((double) MB),
				aResources.getString(R.string.Unit_FileSize_MB)
			);
		} else if (aSizeInBytes > KB) {
			localizedFileSize = String.format(
				"%.2f %s", ((double) aSizeInBytes) / ((double) KB),
				aResources.getString(R.string.Unit_FileSize_kB)
			);
		} else {
			localizedFileSize = String.format(
				"%d %s", aSizeInBytes,
				aResources.getString(R.string.Unit_FileSize_B)
			);
		}
		
		return localizedFileSize;
	}
	
	// first zoom value
	
	private void refreshFirstInfo() {
		// Keeps the previous values when no service exists or the downloader has no smallest tile,
		// so values set before a resume survive.
		if (mDownloadService != null) {
			GTMapTileInfo mapTileInfo = mDownloadService.getDownloader().getSmallest();
			if (mapTileInfo != null) {
				mFirstZoom = mapTileInfo.getZoom();
				mFirstX = mapTileInfo.getX();
				mFirstY = mapTileInfo.getY();
			}
		}
	}

	/**
	 * Gets the first zoom.
	 *
	 * @return The first zoomLevel or 0.
	 */
	public int getFirstZoom() {
		// Reads the live downloader first, so while downloading this returns the current position
		// rather than the stored one.
		refreshFirstInfo();
		return mFirstZoom;
	}
	
	/**
	 * Sets the first zoom.
	 *
	 * @param aFirstZoom The first zoom.
	 */
	public void setFirstZoom(int aFirstZoom) {
		mFirstZoom = aFirstZoom;
	}
	
	/**
	 * Gets the first tileX
	 *
	 * @return The first tileX or 0.
	 */
	public int getFirstX() {
		refreshFirstInfo();
		return mFirstX;
	}
	
	/**
	 * Sets the first tileX coordinate.
	 *
	 * @param aFirstX The first tile X coordinate.
	 */
	public void setFirstX(int aFirstX) {
		mFirstX = aFirstX;
	}
	
	/**
	 * Gets the first tileY
	 *
	 * @return The first tileY or 0.
	 */
	public int getFirstY() {
		refreshFirstInfo();
		return mFirstY;
	}
	
	/**
	 * Sets the first tileY coordinate.
	 *
	 * @param aFirstY The first tile Y coordinate.
	 */
	public void setFirstY(int aFirstY) {
		mFirstY = aFirstY;
	}
	
}
// END OF GTMapArea

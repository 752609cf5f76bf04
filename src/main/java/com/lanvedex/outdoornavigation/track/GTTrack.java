/*
 * Models one recorded GPS track as a list of segments of GTLocation points, and moves it to and
 * from a binary little-endian file in two layouts, 7000 and 7500. loadTrack reads only the header,
 * and loadLocationData fills the segment lists later when getData finds them empty. While
 * recording, writeAndAddLocation passes each fix through filterLocationData, which splits segments
 * on gaps and thins redundant points before insertAndAddLocation appends them under mLockData.
 * writeAll rebuilds the whole file image from the header fields and segments, placing a separator
 * record between segments. Running minimums and maximums, the start and end locations and the trip
 * computer data are kept up to date on every append so they can be saved in the 7500 header.
 */
package com.lanvedex.outdoornavigation.track;

import android.content.Context;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.common.EGTToolType;
import com.lanvedex.outdoornavigation.common.GTTripComputerData;
import com.lanvedex.outdoornavigation.common.IGTFileOperator;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.download.GTStreamUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.route.GTRoute;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GTTrack  implements IGTFileOperator {
	/**
	 * Palette that getColor(int) indexes modulo its length; eight entries, so index 10 picks the
	 * third.
	 */
	private static int[] sTrackColors = {0xff00ff00,
										0xff0000ff,
										0xff800080,
										0xffffff00,
										0xffa52a2a,
										0xff00ffff,
										0xffffa500,
										0xffff00ff,};

	public enum EGTTrackState {
		TRACK_STATE_FILE_ERROR,
		TRACK_STATE_OK
	};
	private static final String mFileAccessMode = "rw";
	/**
	 * Offset added to the header's data-start value (24 once the version int is counted) to reach
	 * the first point record in a 7000 file: 24 + 2070 = 2094, which is 4 version bytes plus the
	 * 2090-byte header from getDataLength7000. It is also used for the point-count offset in both
	 * layouts.
	 */
	private static final int mLocationDataShift = 2070;
	/**
	 * Same role for the 7500 layout, whose larger header puts the first point at 24 + 2592 = 2616.
	 */
	private static final int mLocationDataShift75 = 2592;
	/**
	 * Distance limits for filterLocationData, in the units SGTUtils.distance returns: beyond the
	 * large one the point is refused with a true result, and beyond the small one a new segment is
	 * started.
	 */
	private static final double mGapLargeDistance = 10000;
	private static final double mGapSmallDistance = 1000;
	/**
	 * Time gaps in seconds that match the distance limits: over 3600 s the point is refused, and
	 * over 600 s a new segment is started.
	 */
	private static final long mGapLargeTimeDiff = 60 * 60;
	private static final long mGapSmallTimeDiff = 10 * 60;
	private boolean mVisible = true;
	private boolean mVisibleOnChart = false;
	private long mDate = 0;
	private String mTrackFileName;
	private String mTrackName;
	private String mTrackType;
	private int	   mColor;
	private int    mVersion;
	private int	   mDataStartPos;
	/**
	 * Number of record slots in the file, counting segment separators as well as points; mRealLen
	 * counts real points only.
	 */
	protected int  mAllLen = 0;
	protected int  mRealLen = 0;
	/**
	 * Byte offset of the point-count int inside the file image; writeAll overwrites it there with
	 * the number of slots actually written.
	 */
	private int	   mCounterPos = 0;
	protected double mMinSpeed = Double.MAX_VALUE;
	protected double mMaxSpeed = -Double.MAX_VALUE;
	protected double mMinAltitude = Double.MAX_VALUE;
	protected double mMaxAltitude = -Double.MAX_VALUE;
	protected double mMinAccel = Double.MAX_VALUE;
	protected double mMaxAccel = -Double.MAX_VALUE;
	protected double mMinLatitude = Double.MAX_VALUE;
	protected double mMaxLatitude = -Double.MAX_VALUE;
	protected double mMinLongitude = Double.MAX_VALUE;
	protected double mMaxLongitude = -Double.MAX_VALUE;
	protected long	   mTimeDiff = 0;
	/**
	 * Seconds of the first point, with -1 meaning not yet known; mTimeDiff is measured from it.
	 */
	protected long	   mFirsTimeStamp = -1;
	private boolean    mIsCurrent = false;
	private EGTTrackState mTrackState = EGTTrackState.TRACK_STATE_OK;
	private GTTripComputerData mTripData = new GTTripComputerData();
	/**
	 * Monitor that guards mData; copies made with aShareData share it along with the lists.
	 */
	private Object mLockData = null;
	/**
	 * Segments of points; the separator records from the file are not stored as entries but only
	 * mark where a new inner list begins.
	 */
	private List<List<GTLocation>> mData = null;
	private GTLocation mStartLocation = new GTLocation();
	private GTLocation mEndLocation = new GTLocation();
	public GTCheckBox  mCheckBox = null;
	private GTMapCompassView mCompassView = null;
	private TextView   mDistanceTextView = null;
	private TextView   mLengthTextView = null;
	private boolean	   mUploaded = false;
	private boolean	   mImported = false;
	private boolean	   mMarkedForImport = false;

	/**
	 * Copies every header field and statistic; with aShareData both objects use the same segment
	 * lists and lock, otherwise the points are deep-copied under a new lock. The color comes from
	 * getColor(), so copying a track that is being recorded stores the recording color as the
	 * copy's own. mDate and mIsCurrent are not copied.
	 */
	public GTTrack(GTTrack aObject, boolean aShareData) {
		mTrackFileName = aObject.mTrackFileName;
		mTrackName = aObject.mTrackName;
		mTrackType = aObject.mTrackType;
		mColor = aObject.getColor();
		mVersion = aObject.mVersion;
		mDataStartPos = aObject.mDataStartPos;
		mMinSpeed = aObject.mMinSpeed;
		mMaxSpeed = aObject.mMaxSpeed;
		mMinAltitude = aObject.mMinAltitude;
		mMaxAltitude = aObject.mMaxAltitude;
		mMinAccel = aObject.mMinAccel;
		mMaxAccel = aObject.mMaxAccel;
		mTimeDiff = aObject.mTimeDiff;
		mFirsTimeStamp = aObject.mFirsTimeStamp;
		mAllLen = aObject.mAllLen;
		mVisible = aObject.mVisible;
		mVisibleOnChart = aObject.mVisibleOnChart;
		mCounterPos = aObject.mCounterPos;
		mMinLatitude = aObject.mMinLatitude;
		mMaxLatitude = aObject.mMaxLatitude;
		mMinLongitude = aObject.mMinLongitude;
		mMaxLongitude = aObject.mMaxLongitude;
		mRealLen = aObject.mRealLen;
		mStartLocation.copyFrom(aObject.mStartLocation);
		mEndLocation.copyFrom(aObject.mEndLocation);
		mTripData.copyFrom(aObject.mTripData);
		if(aShareData) {
			mLockData = aObject.mLockData;
			mData = aObject.mData;
		} else {
			mLockData = new Object();
			copyDataFrom(aObject);
		}
	}

	/**
	 * Creates a new track for recording in the 7500 layout; aColorCode must be non-negative
	 * because a negative remainder would index outside the palette.
	 */
	protected GTTrack(String aFilename, String aTrackName, int aColorCode) {
		mTrackFileName = aFilename;
		mTrackName = aTrackName;
		mTrackType = "WALKING";
		mVersion = 7500;
		mColor  = getColor(aColorCode);
		Date date = new Date();
		mDate = date.getTime();
		// header starts at 24: file version (4) + data start pos field value (20)
		mDataStartPos = 24 + mLocationDataShift75;
		// With the header at 24 the count int sits at 24 + 2070 - 4 = 2090, the last int of the
		// 7000 header part, which both layouts start with.
		mCounterPos = 24 + mLocationDataShift - 4;
		mAllLen = 0;

		mLockData = new Object();
		mData = new ArrayList<List<GTLocation>>();
		mIsCurrent = true;
		mTrackState = EGTTrackState.TRACK_STATE_OK;
		mRealLen = 0;
		mStartLocation.setValidFlag(false);
		mEndLocation.setValidFlag(false);
	}

	/**
	 * Loading constructor; loadTrack passes 0 for position and length, and the loadDataFormat
	 * methods then overwrite them from the file header.
	 */
	protected GTTrack(String aFilename, String aTrackName, String aTrackType, int aVersion, int aPos, int aLen) {
		mTrackFileName = aFilename;
		mTrackName = aTrackName;
		mTrackType = aTrackType;
		mColor  = getColor(0);
		mVersion = aVersion;
		mDataStartPos = aPos;
		mCounterPos = aPos - 4;
		mAllLen = aLen;
		mTripData.reset();
		mLockData = new Object();
		mData = new ArrayList<List<GTLocation>>();
		mIsCurrent = false;
		mRealLen = 0;
		mStartLocation.setValidFlag(false);
		mEndLocation.setValidFlag(false);
	}

	public static int getColor(int aIndex) {
		return sTrackColors[aIndex % sTrackColors.length];
	}

	public Date getDate() {
		return new Date(mDate);
	}

	public void setDate(long aDate) {
		mDate = aDate;
	}

	public long getDateinMillisec() {
		return mDate;
	}

	/**
	 * While recording, a fixed color is reported and mColor is ignored; finalizeRecording makes
	 * mColor visible again.
	 */
	public int getColor() {
		return (mIsCurrent ? 0xffff0000 : mColor);
	}

	public long getDuration() {
		return mTimeDiff;
	}

	public void setColor(int aColor) {
		mColor = aColor; 
	}

	/**
	 * Loads the points from the file on first use, and again after releaseLocationData has emptied
	 * the list.
	 */
	public List<List<GTLocation>> getData() {
		if(mData.size() < 1) {
			loadLocationData();
		}
		return mData;
	}
	
	public void setData(List<List<GTLocation>> aData) {
		mData = aData;
	}

	public int getFileVersion() {
		return mVersion;
	}

	public String getTrackName() {
		return mTrackName;
	}

	public GTTripComputerData getTripData() {
		return mTripData;
	}

	public String getLengthInUnit(Context aContext) {
		return mTripData.getValueAsString(aContext, EGTToolType.Tool_Distance);
	}

	public String getLengthUnitType(Context aContext) {
		return mTripData.getUnitAsString(aContext, EGTToolType.Tool_Distance);
	}

	/**
	 * The context is not used; the text is mTimeDiff in seconds formatted as hours, minutes and
	 * seconds.
	 */
	public String getLengthTime(Context aContext) {
		return SGTUtils.convertSecondToHHMMSS(mTimeDiff);
	}
	
	/**
	 * Reads the version int, then parses the header in the matching layout; any other version, a
	 * file shorter than the header, or an IO error yields null.
	 */
	public static GTTrack loadTrack(String aTrackName) {
		GTTrack tmp = null;
		RandomAccessFile fs = null;

		try {
			fs = new RandomAccessFile(aTrackName, "r");
			int ver = SGTUtils.readNextInt(fs);
			// In the 7000 layout the header holds no statistics, so the whole rest of the file is
			// read and the point records that follow the header are scanned to compute them.
			if(ver == 7000) {
				tmp = new GTTrack(aTrackName, "", "", 7000, 0, 0);
				if(fs.length() < tmp.getDataLength7000() + 4) {
					fs.close();
					return null;
				}
				byte[] array = new byte[(int)(fs.length() - 4)];
				fs.read(array);
				ByteBuffer bbuffer = ByteBuffer.allocate((int)(fs.length() - 4));
				bbuffer = ByteBuffer.wrap(array);
				bbuffer.order(ByteOrder.LITTLE_ENDIAN);

				tmp.loadDataFormat7000(bbuffer);
				// Rejects a negative or oversized point count before scanning, so the scan cannot
				// read past the buffer; for example 100 points need 100 record lengths still
				// remaining after the header.
				if(tmp.mAllLen < 0 ||
				   (long) tmp.mAllLen * new GTLocation().getDataLength7000() > bbuffer.remaining()) {
					fs.close();
					return null;
				}
				tmp.buildUpStatistics(bbuffer);
			} else if(ver == 7500) {
				tmp = new GTTrack(aTrackName, "", "", 7500, 0, 0);
				if(fs.length() < tmp.getDataLength7500() + 4) {
					fs.close();
					return null;
				}
				byte[] array = new byte[tmp.getDataLength7500()];
				fs.read(array);
				ByteBuffer bbuffer = ByteBuffer.allocate(tmp.getDataLength7500());
				bbuffer = ByteBuffer.wrap(array);
				bbuffer.order(ByteOrder.LITTLE_ENDIAN);
				tmp.loadDataFormat7500(bbuffer);
			}
			fs.close();
		} catch (FileNotFoundException e) {
			tmp = null;
		} catch (IOException e) {
			tmp = null;
		} finally {
			GTStreamUtils.closeStream(fs);
		}
		return tmp;
	}

	/**
	 * Reads mAllLen records starting at mDataStartPos and splits them into segments; it returns
	 * with mData left empty if the file is missing, unreadable, or holds fewer bytes than the
	 * count needs.
	 */
	public void loadLocationData()  {
		GTLocation templocation = new GTLocation();
		byte[] array;
		ByteBuffer bbuffer;
		RandomAccessFile fs = null;
		GTLocation element;
		mData = new ArrayList<List<GTLocation>>();
		List<GTLocation> curr = new ArrayList<GTLocation>();

		try {
			fs = new RandomAccessFile(mTrackFileName, "r");
			long available = fs.length() - mDataStartPos;
			// The product is taken as a long so that a large count cannot overflow int and slip
			// past the size check.
			if(mAllLen < 0 || (long) templocation.getDataLength7000() * mAllLen > available) {
				fs.close();
				return;
			}
			array = new byte[templocation.getDataLength7000() * mAllLen];
			fs.seek(mDataStartPos);
			fs.read(array);
			fs.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		} finally {
			GTStreamUtils.closeStream(fs);
		}
		bbuffer = ByteBuffer.wrap(array);
		bbuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Both branches are identical except for the record layout they parse.
		if(mVersion == 7000) {
			int counter = 0;
			for(int i = 0; i < mAllLen; i++) {
				element = new GTLocation();
				element.loadDataFormat7000(bbuffer);
				// A latitude of -Double.MAX_VALUE marks a record that is skipped, and
				// Double.MAX_VALUE marks a separator that closes the current segment; empty
				// segments are never added. Records S, A, B, sep, C yield [[A, B], [C]] when S
				// carries the skip value, with counter 3.
				if(element.getLatitudeD() != -Double.MAX_VALUE) {
					if(element.getLatitudeD() == Double.MAX_VALUE) {
						if(curr.size() > 0) {
							mData.add(curr);
							curr = new ArrayList<GTLocation>();
						}
					} else {
						curr.add(element);
						counter++;
					}
				}
			}

			if(curr.size() > 0) {
				mData.add(curr);
			}

			// Fills the first time stamp only if the header did not supply one.
			if(mFirsTimeStamp == -1 && mData.size() > 0) {
				mFirsTimeStamp = mData.get(0).get(0).getTimeInSec();
			}
			mRealLen = counter;
		} else {
			int counter = 0;
			for(int i = 0; i < mAllLen; i++) {
				element = new GTLocation();
				element.loadDataFormat7500(bbuffer);
				if(element.getLatitudeD() != -Double.MAX_VALUE) {
					if(element.getLatitudeD() == Double.MAX_VALUE) {
						if(curr.size() > 0) {
							mData.add(curr);
							curr = new ArrayList<GTLocation>();
						}
					} else {
						curr.add(element);
						counter++;
					}
				}
			}

			if(curr.size() > 0) {
				mData.add(curr);
			}

			if(mFirsTimeStamp == -1 && mData.size() > 0) {
				mFirsTimeStamp = mData.get(0).get(0).getTimeInSec();
			}
			mRealLen = counter;
		}
	}

	public boolean isEmpty() {
		return (mRealLen < 1);
	}

	/**
	 * Computes bounds, speed, altitude and acceleration extremes, start and end points and trip
	 * data while reading mAllLen 7000 records straight from the buffer; separator, skipped and
	 * invalid records take no part.
	 */
	private void buildUpStatistics(ByteBuffer aBuffer) {
		long firsttime = 0;
		long lasttime = 0;
		// A single element object is reused for each record, so start and end are kept with
		// copyFrom rather than by reference.
		GTLocation element = new GTLocation();
		for(int i = 0; i < mAllLen; i++) {
			element.loadDataFormat7000(aBuffer);
			if(element.getLatitudeD() != -Double.MAX_VALUE && 
			   element.getLatitudeD() != Double.MAX_VALUE &&
			   element.isValid()) {
				element.setValidFlag(true);
				lasttime = element.getTimeInSec();
				// firsttime still 0 marks the first counted point, which seeds the latitude and
				// longitude bounds and both end points.
				if(firsttime == 0) {
					mMaxLatitude = element.getLatitudeD();
					mMinLatitude = element.getLatitudeD();
					mMinLongitude = element.getLongitudeD();
					mMaxLongitude = element.getLongitudeD();
					firsttime = lasttime;
					mFirsTimeStamp = lasttime;
					mStartLocation.copyFrom(element);
					mEndLocation.copyFrom(element);
				} else {
					if(mMaxLatitude < element.getLatitudeD()) {
						mMaxLatitude = element.getLatitudeD();
					}
					if(mMinLatitude > element.getLatitudeD()) {
						mMinLatitude = element.getLatitudeD();
					}
					if(mMaxLongitude < element.getLongitudeD()) {
						mMaxLongitude = element.getLongitudeD();
					}
					if(mMinLongitude > element.getLongitudeD()) {
						mMinLongitude = element.getLongitudeD();
					}
					mEndLocation.copyFrom(element);
				}
				double temp = element.getSpeedInKmph();
				if(mMinSpeed > temp) {
					mMinSpeed = temp;
				}
				if(mMaxSpeed < temp) {
					mMaxSpeed = temp;
				}
				temp = element.getAltitude();
				if(mMinAltitude > temp) {
					mMinAltitude = temp;
				}
				if(mMaxAltitude < temp) {
					mMaxAltitude = temp;
				}
				temp = element.getAcceleration();
				if(mMinAccel > temp) {
					mMinAccel = temp;
				}
				if(mMaxAccel < temp) {
					mMaxAccel = temp;
				}
				mTripData.addNextPoint(element, false);	
			}
		}

		// Duration is the time of the last counted point minus the first.
		mTimeDiff = lasttime - firsttime;	
		// max 7 days = 604800 sec
		if(mTimeDiff > 604800) {
			mTimeDiff = 604800;
		}
	}

	/**
	 * Same statistics pass over the in-memory segments; every point is marked valid, and the
	 * extremes are only widened from their current values, not reset.
	 */
	public void buildUpStatistics() {
		long firsttime = 0;
		long lasttime = 0;
		GTLocation element;
		List<GTLocation> segment;
		for(int i = 0; i < mData.size(); i++) {
			segment = mData.get(i);
			for(int j = 0; j < segment.size(); j++) {
				element = segment.get(j);
				element.setValidFlag(true);
				lasttime = element.getTimeInSec();
				if(firsttime == 0) {
					mMaxLatitude = element.getLatitudeD();
					mMinLatitude = element.getLatitudeD();
					mMinLongitude = element.getLongitudeD();
					mMaxLongitude = element.getLongitudeD();
					firsttime = lasttime;
					mFirsTimeStamp = lasttime;
					mStartLocation.copyFrom(element);
					mEndLocation.copyFrom(element);
				} else {
					if(mMaxLatitude < element.getLatitudeD()) {
						mMaxLatitude = element.getLatitudeD();
					}
					if(mMinLatitude > element.getLatitudeD()) {
						mMinLatitude = element.getLatitudeD();
					}
					if(mMaxLongitude < element.getLongitudeD()) {
						mMaxLongitude = element.getLongitudeD();
					}
					if(mMinLongitude > element.getLongitudeD()) {
						mMinLongitude = element.getLongitudeD();
					}
					mEndLocation.copyFrom(element);
				}
				double temp = element.getSpeedInKmph();
				if(mMinSpeed > temp) {
					mMinSpeed = temp;
				}
				if(mMaxSpeed < temp) {
					mMaxSpeed = temp;
				}
				temp = element.getAltitude();
				if(mMinAltitude > temp) {
					mMinAltitude = temp;
				}
				if(mMaxAltitude < temp) {
					mMaxAltitude = temp;
				}
				temp = element.getAcceleration();
				if(mMinAccel > temp) {
					mMinAccel = temp;
				}
				if(mMaxAccel < temp) {
					mMaxAccel = temp;
				}
				mTripData.addNextPoint(element, false);	
			}
		}

		mTimeDiff = lasttime - firsttime;	
		// max 7 days = 604800 sec
		if(mTimeDiff > 604800) {
			mTimeDiff = 604800;
		}
	}

	/**
	 * The next getData call finds the list empty and reloads it from the file.
	 */
	public void releaseLocationData() {
		mData.clear();
	}

	/**
	 * Switches the layout and writes a full copy under the new name; on failure the old file name
	 * is restored and false is returned.
	 */
	public boolean saveTo(String aNewName, int aNewVersion) {
		if(aNewVersion == 7000) {
			if(mVersion == 7500) {
				// The data start moves by 2070 - 2592 = -522 bytes when going to 7000, and by +522
				// in the other direction, because the headers differ in size.
				mDataStartPos += mLocationDataShift - mLocationDataShift75;
			}
			mVersion = 7000;
		} else {
			if(mVersion == 7000) {
				mDataStartPos -= mLocationDataShift - mLocationDataShift75;
			}
			mVersion = 7500;
		}
		String oldname = mTrackFileName;
		mTrackFileName = aNewName;
		if(writeAll() == false) {
			mTrackFileName = oldname;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Recording filter for one fix. It returns true only for a large gap, without storing
	 * anything; every other path returns false, whether the point was stored, stored as invalid,
	 * or dropped. Invalid fixes, negative time or distance steps, and non-moving points that the
	 * filter finds redundant are dropped.
	 */
	private boolean filterLocationData(GTLocation aLocation, boolean fForceAddSep) {
		GTLocation retloc;
		GTLocation location;

		if(!aLocation.isValid()) {
			return false;
		}

		// Works on a private copy so that later changes to the caller's object do not reach the
		// stored track.
		location = new GTLocation();
		location.copyFrom(aLocation);

		// The first fix of a track is stored without filtering and becomes the start location;
		// insertAndAddLocation also takes the track date and first time stamp from it.
		if(mData.size() < 1) {
			mStartLocation.copyFrom(location);
			insertAndAddLocation(location);
			updateMinMax(location);
			return false;
		}

		retloc = new GTLocation();
		retloc.copyFrom(location);

		// Until the last segment has two points there is no direction to compare with, so the fix
		// is appended, preceded by a separator if one is forced.
		if(mData.get(mData.size() - 1).size() < 2) {
			if(fForceAddSep) {
				// A copy with latitude Double.MAX_VALUE is the separator marker;
				// insertAndAddLocation turns it into a new empty segment.
				retloc.setLatitude(Double.MAX_VALUE);
				insertAndAddLocation(retloc);
			}
			insertAndAddLocation(location);
			updateMinMax(location);
			mEndLocation.copyFrom(location);
			return false;
		}

		double dist;
		long tdiff;
		double angle;
		List<GTLocation> loc = mData.get(mData.size() - 1);
		// The two newest valid points of the last segment give the previous direction; points
		// stored as invalid by the filter are skipped.
		int idxp = searchLastValidLocation(loc, loc.size() - 1); 
		int idxpp = searchLastValidLocation(loc, idxp - 1);
		if(idxp == -1 || idxpp == -1) {
			if(fForceAddSep) {
				retloc.setLatitude(Double.MAX_VALUE);
				insertAndAddLocation(retloc);
			}
			insertAndAddLocation(location);
			updateMinMax(location);
			mEndLocation.copyFrom(location);
			return false;
		}

		GTLocation prev = loc.get(idxp);
		GTLocation prev2 = loc.get(idxpp);
		dist = SGTUtils.distance(prev.getLatitudeD(), prev.getLongitudeD(), retloc.getLatitudeD(), retloc.getLongitudeD(), (byte) 1, prev.getAltitude(), retloc.getAltitude());
		tdiff = retloc.getTimeInSec() - prev.getTimeInSec();
		// A fix older than the previous point, or a negative distance, is dropped.
		if(tdiff < 0 || dist < 0) {
			return false;
		}
		// Example: 12000 apart or 4000 s later returns true; 1500 apart and 120 s later falls to
		// the next test and starts a new segment.
		if(dist > mGapLargeDistance || tdiff > mGapLargeTimeDiff) {
			return true;
		}
		if(dist > mGapSmallDistance || tdiff > mGapSmallTimeDiff || fForceAddSep) {
			//gap -> new segment
			retloc.setLatitude(Double.MAX_VALUE);
			insertAndAddLocation(retloc);
			insertAndAddLocation(location);
			updateMinMax(location);
			mEndLocation.copyFrom(location);
			return false;
		}

		double angle1 = SGTUtils.bearing(prev2.getLatitudeD(), prev2.getLongitudeD(), prev.getLatitudeD(), prev.getLongitudeD());
		double angle2 = SGTUtils.bearing(prev.getLatitudeD(), prev.getLongitudeD(), location.getLatitudeD(), location.getLongitudeD());
		// The bearing difference is folded into 0..180: bearings 350 and 10 give 340, which
		// becomes |340 - 360| = 20.
		angle = Math.abs(angle1 - angle2);
		if(angle > 180) {
			angle = Math.abs(angle - 360);
		}
		// Sideways offset of the new fix from the straight line of the previous step; with an
		// angle of 30 and dist 20 it is 10.
		double distAngle = Math.sin(SGTUtils.toRadians(angle)) * dist;

		SGTSettings settings = SGTSettings.getInstance();
		if(settings.getTrackFilterSetEnabled()) {
			double tfMaxDist = settings.getTrackFilterMaxDist();
			double tfMinDist = settings.getTrackFilterMinDist();
			double tfMinAngle = settings.getTrackFilterMinAngle();
			long tfmaxtime = settings.getTrackFilterMaxTime();

			// A fix counts as redundant when it is close (under twice, then under once the minimum
			// distance), or stays near the line with only a small turn, and also lies within the
			// maximum distance and time of the previous point.
			if(((distAngle < tfMaxDist / 10) && angle < tfMinAngle) || (dist < (2 * tfMinDist))) {
				if(((distAngle < tfMaxDist / 10) && (angle < 2*tfMinAngle)) || dist < tfMinDist) {
					if(dist < tfMaxDist && tdiff < tfmaxtime) {
						// A redundant fix is still stored, but flagged invalid and without
						// updating the extremes or end point, unless its speed, altitude or
						// acceleration reaches a current extreme.
						if(isUniquePoint(location) == false) {
							location.setValidFlag(false);
							insertAndAddLocation(location);
							return false;
						} else {
							insertAndAddLocation(location);
							updateMinMax(location);
							mEndLocation.copyFrom(location);
							return false;
						}
					}
				}
			}

			// A fix that passes the redundancy test is kept only if it or the previous point is
			// moving; two stationary fixes in a row drop the new one.
			if(location.getSpeed() != 0 || prev.getSpeed() != 0) {
				insertAndAddLocation(location);
				updateMinMax(location);
				mEndLocation.copyFrom(location);
				return false;
			}
		} else {
			insertAndAddLocation(location);
			updateMinMax(location);
			mEndLocation.copyFrom(location);
		}
		return false;
	}

	/**
	 * Returns the index of the newest valid point at or before aStartIdx, with the start capped to
	 * the last index; a negative start or no valid point gives -1. For a list of 5 and a start of
	 * 10 the search begins at 4.
	 */
	private int searchLastValidLocation(List<GTLocation> aList, int aStartIdx) {
		int start = aList.size() - 1;
		if(aStartIdx < start) {
			if(aStartIdx < 0) {
				return -1;
			}
			start = aStartIdx;
		}
		for(int i = start; i >=0; i--) {
			if(aList.get(i).isValid()) {
				return 		i;
			}
		}
		return -1;
	}

	/**
	 * Widens every running extreme with one point and recomputes the duration from mFirsTimeStamp.
	 */
	private void updateMinMax(GTLocation aLocation) {
		double temp = aLocation.getSpeedInKmph();
		if(mMinSpeed > temp) {
			mMinSpeed = temp;
		}
		if(mMaxSpeed < temp) {
			mMaxSpeed = temp;
		}
		temp = aLocation.getAltitude();
		if(mMinAltitude > temp) {
			mMinAltitude = temp;
		}
		if(mMaxAltitude < temp) {
			mMaxAltitude = temp;
		}
		temp = aLocation.getAcceleration();
		if(mMinAccel > temp) {
			mMinAccel = temp;
		}
		if(mMaxAccel < temp) {
			mMaxAccel = temp;
		}
		if(mMaxLatitude < aLocation.getLatitudeD()) {
			mMaxLatitude = aLocation.getLatitudeD();
		}
		if(mMinLatitude > aLocation.getLatitudeD()) {
			mMinLatitude = aLocation.getLatitudeD();
		}
		if(mMaxLongitude < aLocation.getLongitudeD()) {
			mMaxLongitude = aLocation.getLongitudeD();
		}
		if(mMinLongitude > aLocation.getLongitudeD()) {
			mMinLongitude = aLocation.getLongitudeD();
		}
		mTimeDiff = aLocation.getTimeInSec() - mFirsTimeStamp;
	}

	/**
	 * True when any of speed, altitude or acceleration lies at or beyond the current minimum or
	 * maximum; ties count, so a value equal to the maximum is unique.
	 */
	private boolean isUniquePoint(GTLocation aLocation) {
		double temp = aLocation.getSpeedInKmph();
		if(mMinSpeed >= temp || mMaxSpeed <= temp) {
			return true;
		}
		temp = aLocation.getAltitude();
		if(mMinAltitude >= temp || mMaxAltitude <= temp) {
			return true;
		}
		temp = aLocation.getAcceleration();
		if(mMinAccel >= temp || mMaxAccel <= temp) {
			return true;
		}
		return false;
	}

	public boolean writeAndAddLocation(GTLocation aLocation, boolean fForceAddSeparator) {
		return filterLocationData(aLocation, fForceAddSeparator);
	}

	/**
	 * Appends one record under mLockData, choosing the case by the latitude sentinel; readers that
	 * hold getLock() see the lists change only between whole steps.
	 */
	private void insertAndAddLocation(GTLocation aLocation) {
		synchronized(mLockData) {
			// Removal marker: drops the newest point of the last segment, but only if at least two
			// remain.
			if(aLocation.getLatitudeD() == -Double.MAX_VALUE) {
				List<GTLocation> loc = mData.get(mData.size() - 1);
				if(loc.size() > 1) {
					loc.remove(loc.size() - 1);
					mRealLen--;
				} 
			} else if(aLocation.getLatitudeD() == Double.MAX_VALUE) {
				mAllLen++;
				List<GTLocation> loc = new ArrayList<GTLocation>();
				mData.add(loc);
			} else {
				mAllLen++;
				mRealLen++;
				List<GTLocation> loc;
				// The first real point creates the first segment and sets the track's start time
				// and date.
				if(mData.size() > 0) {
					loc = mData.get(mData.size() - 1);
				} else {
					loc = new ArrayList<GTLocation>();
					mFirsTimeStamp = aLocation.getTimeInSec();
					mDate = aLocation.getTimeStamp();
					mData.add(loc);
				}
				loc.add(aLocation);
				mTripData.addNextPoint(aLocation, false);
			}
		}
	}

	/**
	 * Builds the complete file image in memory under the lock, then writes it in one call; a file
	 * error sets TRACK_STATE_FILE_ERROR and returns false.
	 */
	private boolean writeAll()  {
		GTLocation element = new GTLocation();
		RandomAccessFile fs;
		int elementlen;
		int exhdrsize;
		int tsize = 0;
		int posnm = 0;
		int tlen;
		byte[] array;
		ByteBuffer bbuffer;
		mTrackState = EGTTrackState.TRACK_STATE_OK;

		synchronized(mLockData) {
			if(mVersion == 7000) {
				exhdrsize = getDataLength7000() + 4;
			} else {
				exhdrsize = getDataLength7500() + 4;
			}
			// Sizes the buffer as one slot per point plus one per segment, minus one: segments of
			// 3 and 2 points give posnm 7 and room for 6 records, exactly 3 points, a separator
			// and 2 points.
			if(mData.size() > 0) {
				for(List<GTLocation> gt : mData) {
					posnm += gt.size() + 1;
				}
				if(posnm < 1) {
					posnm = 1;
				}
			} else {
				posnm = 1;
			}
			if(mVersion == 7000) {
				elementlen = element.getDataLength7000();
				tsize = exhdrsize + (posnm -1) * elementlen;
				array = new byte[tsize];
				bbuffer = ByteBuffer.allocate(tsize);
				bbuffer = ByteBuffer.wrap(array);
				bbuffer.order(ByteOrder.LITTLE_ENDIAN);
				bbuffer.putInt(7000);
				saveDataFormat7000(bbuffer);
	
				// The count is redone while writing: a separator goes before the first point of
				// every segment after the first, so empty segments add nothing.
				if(posnm > 1) {
					posnm = 0;
					boolean needsep = true;
					boolean first = true;
					for(List<GTLocation> gt : mData) {
						needsep = true;
						if(first) {
							needsep = false;
							first = false;
						}
						for(GTLocation loc : gt) {
							if(needsep) {
								needsep = false;
								GTLocation.saveSeparatorLoc(bbuffer);
								posnm++;
							}
							loc.saveDataFormat7000(bbuffer);
							posnm++;
						}
					}
				}
			} else {
				elementlen = element.getDataLength7500();
				tsize = exhdrsize + (posnm -1) * elementlen;
				array = new byte[tsize];
				bbuffer = ByteBuffer.allocate(tsize);
				bbuffer = ByteBuffer.wrap(array);
				bbuffer.order(ByteOrder.LITTLE_ENDIAN);
				bbuffer.putInt(7500);
				saveDataFormat7500(bbuffer);
	
				if(posnm > 1) {
					posnm = 0;
					boolean needsep = true;
					boolean first = true;
					for(List<GTLocation> gt : mData) {
						needsep = true;
						if(first) {
							needsep = false;
							first = false;
						}
						for(GTLocation loc : gt) {
							if(needsep) {
								needsep = false;
								GTLocation.saveSeparatorLoc(bbuffer);
								posnm++;
							}
							loc.saveDataFormat7500(bbuffer);
							posnm++;
						}
					}
				}
			}
		}

		
		// Actual byte length of the image; only this prefix of the buffer is written.
		tlen = exhdrsize + posnm * elementlen;

		if(tsize < tlen) {
			return false;
		}

		if(array == null || mCounterPos < 0 || mCounterPos > (tsize - 4)) {
			return false;
		}
		
		((Buffer) bbuffer).position(mCounterPos);
		// Replaces the mAllLen written in the header with the number of slots just written, so the
		// file's count always matches its records.
		bbuffer.putInt(posnm);

		try {
			fs = new RandomAccessFile(mTrackFileName, mFileAccessMode);
			fs.write(array, 0, tlen);
			fs.close();
		} catch (FileNotFoundException e) {
			mTrackState = EGTTrackState.TRACK_STATE_FILE_ERROR;
			return false;
		} catch (IOException e) {
			mTrackState = EGTTrackState.TRACK_STATE_FILE_ERROR;
			return false;
		}
		return true;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean aVisible) {
		mVisible = aVisible;
	}

	public boolean isVisibleOnChart() {
		return mVisibleOnChart;
	}

	public void setVisibleOnChart(boolean aVisible) {
		mVisibleOnChart = aVisible;
	}

	public int getAllSize() {
		return mAllLen;
	}

	public int getPointSize() {
		return mRealLen;
	}

	public Object getLock() {
		return mLockData;
	}

	/**
	 * Ends recording so that getColor reports mColor again.
	 */
	public void finalizeRecording() {
		if(mIsCurrent) {
			mIsCurrent = false;
		}
	}

	public void forceToCurrent() {
		mIsCurrent = true;	
		mTrackState = EGTTrackState.TRACK_STATE_OK;
	}

	public EGTTrackState getTrackRecState() {
		return mTrackState;
	}

	public double getMinLatitude() {
		return mMinLatitude;
	}
	
	public double getMaxLatitude() {
		return mMaxLatitude;
	}
	
	public double getMinLongitude() {
		return mMinLongitude;
	}

	public double getMaxLongitude() {
		return mMaxLongitude;
	}
	
	public GTLocation getFirstLocation() {
		return mStartLocation;
	}
	
	public GTLocation getLasLocation() {
		return mEndLocation;
	}
	
	public String getFullFileName() {
		return mTrackFileName;
	}
	
	/**
	 * Deep-copies every field and the points under both locks, the source's first; mDate,
	 * mIsCurrent and the view references are not copied.
	 */
	public void copyAll(GTTrack aOrig) {
		synchronized(aOrig.mLockData) {
			synchronized(mLockData) {
			mTrackFileName = aOrig.mTrackFileName;
			mTrackName = aOrig.mTrackName;
			mTrackType = aOrig.mTrackType;
			mColor = aOrig.mColor;
			mVersion = aOrig.mVersion;
			mDataStartPos = aOrig.mDataStartPos;
			mMinSpeed = aOrig.mMinSpeed;
			mMaxSpeed = aOrig.mMaxSpeed;
			mMinAltitude = aOrig.mMinAltitude;
			mMaxAltitude = aOrig.mMaxAltitude;
			mMinAccel = aOrig.mMinAccel;
			mMaxAccel = aOrig.mMaxAccel;
			mTimeDiff = aOrig.mTimeDiff;
			mFirsTimeStamp = aOrig.mFirsTimeStamp;
			mAllLen = aOrig.mAllLen;
			mVisible = aOrig.mVisible;
			mVisibleOnChart = aOrig.mVisibleOnChart;
			mCounterPos = aOrig.mCounterPos;
			mMinLatitude = aOrig.mMinLatitude;
			mMaxLatitude = aOrig.mMaxLatitude;
			mMinLongitude = aOrig.mMinLongitude;
			mMaxLongitude = aOrig.mMaxLongitude;
			mRealLen = aOrig.mRealLen;
			mStartLocation.copyFrom(aOrig.mStartLocation);
			mEndLocation.copyFrom(aOrig.mEndLocation);
			mTripData.copyFrom(aOrig.mTripData);
			mData = new ArrayList<List<GTLocation>>();
			List<GTLocation> tmp;
			GTLocation t;
			for(List<GTLocation> orig : aOrig.mData) {
				tmp = new ArrayList<GTLocation>();
				for(GTLocation oloc : orig) {
					t = new GTLocation();
					t.copyFrom(oloc);
					tmp.add(t);
				}
				mData.add(tmp);
			}
			}
		}
	}
	
	/**
	 * Replaces only the segment lists with deep copies of the source's points, leaving all
	 * statistics alone.
	 */
	public void copyDataFrom(GTTrack aOrig) {
		synchronized(aOrig.mLockData) {
			synchronized(mLockData) {
			mData = new ArrayList<List<GTLocation>>();
			List<GTLocation> tmp;
			GTLocation t;
			for(List<GTLocation> orig : aOrig.mData) {
				tmp = new ArrayList<GTLocation>();
				for(GTLocation oloc : orig) {
					t = new GTLocation();
					t.copyFrom(oloc);
					tmp.add(t);
				}
				mData.add(tmp);
			}
			}
		}
	}
	
	/**
	 * Header size of the 7000 layout after the version int: five ints, two names sized as 513
	 * two-byte units each, the long date, the color int, two flag bytes and the count int,
	 * totalling 20 + 2052 + 8 + 4 + 2 + 4 = 2090.
	 */
	@Override
	public int getDataLength7000() {
		return (4 * 5 + (Short.SIZE / 8) * (512 + 1) * 2 + Long.SIZE / 8 + Integer.SIZE / 8 +
				Byte.SIZE / 8 * 2 + Integer.SIZE / 8);
	}

	/**
	 * The 7000 part plus ten doubles of extremes, two longs of time, the trip data and the start
	 * and end locations, in the order saveDataFormat7500 writes them.
	 */
	@Override
	public int getDataLength7500() {
		return (getDataLength7000() +
				Double.SIZE / 8 * 10 +
				Long.SIZE / 8 * 2 +
				mTripData.getDataLength7500() +
				mStartLocation.getDataLength7500() +
				mEndLocation.getDataLength7500());
	}
	
	/**
	 * Parses the 7000 header and derives where the points and the count int lie from its
	 * data-start field.
	 */
	@Override
	public void loadDataFormat7000(ByteBuffer aBuffer)  {
		aBuffer.getInt();
		int pos = aBuffer.getInt() + 4; //file version: 4byte
		aBuffer.getInt(); //reserved
		aBuffer.getInt(); //reserved
		aBuffer.getInt();
		mTrackName = SGTUtils.readNextFixedLengthString(aBuffer, 512 + 1);
		mTrackType = SGTUtils.readNextFixedLengthString(aBuffer, 512 + 1);
		long dateval = aBuffer.getLong();
		mDate = dateval / 10000 - 62135596800000l; //convert .NET ticks to Java milliseconds
		// The color is stored big-endian; order() changes the buffer itself, which is why
		// little-endian is set again before the count.
		mColor = aBuffer.order(ByteOrder.BIG_ENDIAN).getInt();
		mVisible = (aBuffer.get() == 1 ? true : false);
		mVisibleOnChart = (aBuffer.get() == 1 ? true : false);
		// With the stored value 20 this gives 24 + 2070 = 2094 for the first record and 2090 for
		// the count.
		mDataStartPos = pos + mLocationDataShift;

		mCounterPos = pos + mLocationDataShift - 4;
		
		aBuffer.order(ByteOrder.LITTLE_ENDIAN);
		mAllLen = aBuffer.getInt();
		mRealLen = mAllLen;
	}

	/**
	 * Same header start as the 7000 layout, followed by the stored statistics, which are read in
	 * the order saveDataFormat7500 writes them.
	 */
	@Override
	public void loadDataFormat7500(ByteBuffer aBuffer)  {
		aBuffer.getInt();
		int pos = aBuffer.getInt() + 4; //file version: 4byte
		aBuffer.getInt(); //reserved
		aBuffer.getInt(); //reserved
		aBuffer.getInt();
		mTrackName = SGTUtils.readNextFixedLengthString(aBuffer, 512 + 1);
		mTrackType = SGTUtils.readNextFixedLengthString(aBuffer, 512 + 1);
		long dateval = aBuffer.getLong();
		mDate = dateval / 10000 - 62135596800000l; //convert .NET ticks to Java milliseconds
		mColor = aBuffer.order(ByteOrder.BIG_ENDIAN).getInt();
		mVisible = (aBuffer.get() == 1 ? true : false);
		mVisibleOnChart = (aBuffer.get() == 1 ? true : false);

		aBuffer.order(ByteOrder.LITTLE_ENDIAN);
		mAllLen = aBuffer.getInt();
		mRealLen = mAllLen;
		mDataStartPos = pos + mLocationDataShift75;

		// The count lies in the 7000 part that both layouts share, so its offset uses the 7000
		// shift.
		mCounterPos = pos + mLocationDataShift - 4;
		
		mStartLocation.loadDataFormat7500(aBuffer);
		mEndLocation.loadDataFormat7500(aBuffer);

		mMinSpeed = aBuffer.getDouble();
		mMaxSpeed = aBuffer.getDouble();
		mMinAltitude = aBuffer.getDouble();
		mMaxAltitude = aBuffer.getDouble();
		mMinAccel = aBuffer.getDouble();
		mMaxAccel = aBuffer.getDouble();

		mMinLatitude = aBuffer.getDouble();
		mMaxLatitude = aBuffer.getDouble();
		mMinLongitude = aBuffer.getDouble();
		mMaxLongitude = aBuffer.getDouble();

		mTimeDiff = aBuffer.getLong();
		mFirsTimeStamp = aBuffer.getLong();
		mTripData.loadDataFormat7500(aBuffer);
	}
	
	/**
	 * Writes the header that loadDataFormat7000 expects; the data-start value 20 reads back as
	 * position 24.
	 */
	@Override
	public void saveDataFormat7000(ByteBuffer aBuffer)  {
		aBuffer.putInt(16);
		aBuffer.putInt(20); //data start pos (Int32)	
		aBuffer.putInt(0); //reserved (Int32)	
		aBuffer.putInt(0); //reserved (Int32)	
		aBuffer.putInt(1);
		SGTUtils.writeNextFixedLengthString(aBuffer, mTrackName, 512 + 1); //track name
		SGTUtils.writeNextFixedLengthString(aBuffer, mTrackType, 512 + 1); //type name
		long dateval = (mDate + 62135596800000l) * 10000;
		aBuffer.putLong(dateval); //date (Int64/C#)
		aBuffer.order(ByteOrder.BIG_ENDIAN).putInt(mColor);//color (Int32)
		// Both visibility flags are saved as 0, so a reloaded track reads them as false.
		aBuffer.put((byte)0); //track visibility (Byte)	
		aBuffer.put((byte)0); //track visibility on chart (Byte)	

		aBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Provisional count; writeAll overwrites it at mCounterPos with the number of slots it
		// writes.
		aBuffer.putInt(mAllLen);//number of points (Int32)
	}
	
	/**
	 * Writes the 7000 header first, so the count int stays at the same offset in both layouts.
	 */
	@Override
	public void saveDataFormat7500(ByteBuffer aBuffer)  {
		saveDataFormat7000(aBuffer);
		mStartLocation.saveDataFormat7500(aBuffer);
		mEndLocation.saveDataFormat7500(aBuffer);

		aBuffer.putDouble(mMinSpeed);
		aBuffer.putDouble(mMaxSpeed);
		aBuffer.putDouble(mMinAltitude);
		aBuffer.putDouble(mMaxAltitude);
		aBuffer.putDouble(mMinAccel);
		aBuffer.putDouble(mMaxAccel);

		aBuffer.putDouble(mMinLatitude);
		aBuffer.putDouble(mMaxLatitude);
		aBuffer.putDouble(mMinLongitude);
		aBuffer.putDouble(mMaxLongitude);

		aBuffer.putLong(mTimeDiff);
		aBuffer.putLong(mFirsTimeStamp);
		mTripData.saveDataFormat7500(aBuffer);
	}
	
	/**
	 * Flattens all segments into one route in recording order, including points the filter marked
	 * invalid.
	 */
	public GTRoute convertToRoute(String aFileName) {
		GTRoute route = new GTRoute("Route from " + mTrackName, mTrackType, aFileName);
		synchronized(mLockData) {
			for(List<GTLocation> orig : mData) {
				for(GTLocation oloc : orig) {
					route.putPointToBack(oloc);
				}					
			}
		}
		return route;
	}

	/**
	 * Pushing each point to the front reverses the whole track across segment boundaries.
	 */
	public GTRoute convertToReverseRoute(String aFileName) {
		GTRoute route = new GTRoute("Reverse route from " + mTrackName, mTrackType, aFileName);
		synchronized(mLockData) {
			for(List<GTLocation> orig : mData) {
				for(GTLocation oloc : orig) {
					route.putPointToFront(oloc);
				}
			}
		}
		return route;
	}

	public void setDistanceTextView(TextView aDistanceTextView) {
		mDistanceTextView = aDistanceTextView;
	}

	public TextView getDistanceTextView() {
		return mDistanceTextView;
	}

	public void setCompassView(GTMapCompassView aCompassView) {
		mCompassView = aCompassView;
	}

	public GTMapCompassView getCompassView() {
		return mCompassView;
	}

	/**
	 * Ignores null and names of 512 or more characters, so the name fits the 513-unit name field.
	 */
	public void setName(String aName) {
		if(aName != null && aName.length() < 512) {
			mTrackName = aName;
		}
	}

	public void setLengthTextView(TextView aLengthTextView) {
		mLengthTextView = aLengthTextView;
	}

	public TextView getLengthTextView() {
		return mLengthTextView;
	}

	public long getTimeDiff() {
		return mTimeDiff;
	}

	public boolean isUploaded() {
		return mUploaded;
	}

	public void setUploaded(boolean mUploaded) {
		this.mUploaded = mUploaded;
	}

	public boolean isImported() {
		return mImported;
	}

	public void setImported(boolean mImported) {
		this.mImported = mImported;
	}

	public boolean isMarkedForImport() {
		return mMarkedForImport;
	}

	public void setMarkedForImport(boolean mMarkedForImport) {
		this.mMarkedForImport = mMarkedForImport;
	}


}

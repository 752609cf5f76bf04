/*
 * Holds a route as an ordered list of GTAddress points together with its name, type, file name and
 * creation time, and tracks whether it differs from what was last saved. save and load write and
 * read a little-endian binary layout whose only handled version is 7000. During navigation,
 * getTargetLocation and sendWalkingDirection call refreshTarget, which moves mTargetIdx along the
 * list as the user reaches or loses points, and calculateDistance(GTLocation) sums the way left
 * from a location through the current target to the last point. Setters that change saved
 * attributes clear mSaved, and setData and the put methods also reset the cached mLength so
 * getLength recomputes it.
 */
package com.lanvedex.outdoornavigation.route;

import android.widget.TextView;

import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTAddress;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GTRoute {

	final boolean mVoiceNavigation;
	final boolean mReplanning;

	private String mName = "";
	private String mDescription = "";
	private String mType = "";
	private String mFileName = "";
	private List<GTAddress> mData = new ArrayList<GTAddress>();

	/**
	 * Held only by the two calculateDistance methods while they walk mData; other methods read and
	 * change mData and mTargetIdx without it.
	 */
	private Object mLock;
	/**
	 * Cached result of getLength; 0 means not yet computed, which is why setData and the put
	 * methods set it back to 0.
	 */
	private double mLength; // [m]
	/**
	 * Smallest distance seen to the current target since it was chosen; refreshTarget treats being
	 * more than 50 beyond it as losing the target.
	 */
	private double mMinDist;

	/**
	 * File format version; save writes only when it is 7000, and load replaces it with the value
	 * read from the file.
	 */
	private int mVersion = 7000;
	/**
	 * Creation time in milliseconds since the Unix epoch, as from Date.getTime; -1 until the named
	 * constructor, setDate or load sets it.
	 */
	private long mDate = -1;
	/**
	 * Index into mData of the point being approached, or -1 when none is chosen; refreshTarget
	 * picks and advances it.
	 */
	private int mTargetIdx = -1;
	private int mColor = 0xFF0000FF;
	private boolean mSaved = false;

	private TextView mDistanceTextView = null;
	private GTMapCompassView mCompassView = null;

	public GTRoute() {
		mLock = new Object();
		mVoiceNavigation = false;
		mReplanning = false;
	}

	/**
	 * Stamps the route with the current time; the no-argument constructor leaves the date at -1
	 * and the strings empty.
	 */
	public GTRoute(String aName, String aType, String aFileName) {
		this();
		mName = aName;
		mType = aType;
		mFileName = aFileName;

		Date currentTime = new Date();
		mDate = currentTime.getTime();
	}

	public String getFileName() {
		return mFileName;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	/**
	 * Builds a new Date on each call, so changing the returned object leaves mDate untouched.
	 */
	public Date getDate() {
		return new Date(mDate);
	}

	/**
	 * Returns the live list, so changes made through it skip the mSaved and mLength bookkeeping of
	 * the put methods.
	 */
	public List<GTAddress> getData() {
		return mData;
	}

	/**
	 * Keeps the given list itself as the route's storage rather than copying it.
	 */
	public void setData(List<GTAddress> aData) {
		mSaved = false;
		mLength = 0;
		mData = aData;
	}

	public void setFileName(String aFileName) {
		if (!mFileName.equals(aFileName))
			mSaved = false;
		mFileName = aFileName;
	}

	public void putPointToBack(GTLocation aLoc) {
		mSaved = false;
		mLength = 0;
		mData.add(new GTAddress(aLoc));
	}

	public void putPointToFront(GTLocation aLoc) {
		mSaved = false;
		mLength = 0;
		mData.add(0, new GTAddress(aLoc));
	}

	public boolean save() {
		boolean success = false;
		byte[] buffer;
		int size = 4;
		if (mVersion == 7000) {
			// 4 - version
			// 4 - DataLength
			size += 2084;
			for (GTAddress addr : mData)
				size += addr.getDataLength7000();
			buffer = new byte[size];
			ByteBuffer.allocate(size);
			ByteBuffer bbuffer = ByteBuffer.wrap(buffer);
			bbuffer.order(ByteOrder.LITTLE_ENDIAN);

			bbuffer.putInt(7000);// 4
			bbuffer.putInt(16); // start position of route header // 4
			// Third header int is the total length minus the leading 4 bytes.
			bbuffer.putInt(size - 4);
			bbuffer.putInt(0); // 4
			bbuffer.putInt(1); // 4
			SGTUtils.writeNextFixedLengthString(bbuffer, mName, 513);
			SGTUtils.writeNextFixedLengthString(bbuffer, mType, 513);

			// The millisecond date is shifted by a fixed offset and then multiplied by 10000; load
			// divides by 10000 and subtracts the same offset, so for mDate 0 the stored long is
			// 621355968000000000 and reads back as 0.
			long dateval = mDate + 62135596800000L;
			dateval = dateval * 10000;
			bbuffer.putLong(dateval);
			// The point count precedes the points so load knows how many GTAddress records to
			// read.
			bbuffer.putInt(mData.size());
			for (GTAddress addr : mData)
				addr.saveDataFormat7000(bbuffer);
			bbuffer.putInt(0);

			try {
				// RandomAccessFile in rw mode does not truncate, so a file that was longer keeps
				// its tail; load stops after the counted points and never reads it.
				RandomAccessFile fs = new RandomAccessFile(mFileName, "rw");
				try {
					fs.write(buffer);
				} finally {
					fs.close();
				}
				success = true;
			} catch (FileNotFoundException exc) {
				// TODO: Handle exc
			} catch (IOException exc) {
				// TODO: Handle exc
			}
		}
		// An I/O error leaves success false, and a version other than 7000 writes nothing, so
		// mSaved becomes false in both cases.
		mSaved = success;
		return success;
	}

	/**
	 * Returns null instead of a route when the file cannot be opened or read.
	 */
	public static GTRoute tryLoad(String aFileName) {
		GTRoute r = new GTRoute();
		if (!r.load(aFileName))
			r = null;
		return r;
	}

	public boolean load(String aFileName) {
		byte[] buffer;
		int length = 0;
		ByteBuffer bbuffer;
		try {
			RandomAccessFile fs = new RandomAccessFile(aFileName, "r");
			try {
				// Reads the whole file into one buffer sized to its length.
				length = (int) fs.length();
				buffer = new byte[length];
				fs.read(buffer);
			} finally {
				fs.close();
			}
		} catch (FileNotFoundException exc) {
			// TODO: Handle exc
			return false;
		} catch (IOException exc) {
			// TODO: Handle exc
			return false;
		}

		ByteBuffer.allocate(length);
		bbuffer = ByteBuffer.wrap(buffer);
		bbuffer.order(ByteOrder.LITTLE_ENDIAN);

		// For versions other than 7000 nothing more is parsed, yet the method still records the
		// file name, marks the route saved and returns true.
		mVersion = bbuffer.getInt();
		if (mVersion == 7000) {
			// Jumps to the offset stored in the second int (16 as written by save) and skips the
			// int there, which save writes as 1.
			int startpos = bbuffer.getInt();
			bbuffer.position(startpos);
			bbuffer.getInt();
			mName = SGTUtils.readNextFixedLengthString(bbuffer, 513);
			mType = SGTUtils.readNextFixedLengthString(bbuffer, 513);

			mDate = bbuffer.getLong();
			mDate = mDate / 10000;
			mDate -= 62135596800000L;

			// Points are appended to mData rather than replacing it; tryLoad always starts from an
			// empty route.
			int size = bbuffer.getInt();
			GTAddress addr;
			for (int i = 0; i < size; ++i) {
				addr = new GTAddress(bbuffer, 7000);
				mData.add(addr);
			}
		}
		mFileName = aFileName;
		mSaved = true;
		return true;
	}

	public void setCompassView(GTMapCompassView aCompassView) {
		mCompassView = aCompassView;
	}

	public GTMapCompassView getCompassView() {
		return mCompassView;
	}

	public void setDistanceTextView(TextView aDistanceTextView) {
		mDistanceTextView = aDistanceTextView;
	}

	public TextView getDistanceTextView() {
		return mDistanceTextView;
	}

	/**
	 * Adds the leg from aLocation to the target and every leg from the target to the last point;
	 * with points A, B, C and target index 1 the result is dist(loc,B) + dist(B,C). Returns 0
	 * while no target is chosen.
	 */
	public double calculateDistance(GTLocation aLocation) { // [m]
		double distance = 0;
		synchronized (mLock) {
			if (mData != null && mTargetIdx > -1) {
				GTAddress target = mData.get(mTargetIdx);
				distance += SGTUtils.distance(aLocation.getLatitudeD(), aLocation.getLongitudeD(), target
						.getLatitudeD(), target.getLongitudeD());
				int listSize = mData.size();
				if (listSize > mTargetIdx) {
					for (int i = mTargetIdx + 1; i < listSize; i++) {
						GTAddress previous = mData.get(i - 1), current = mData.get(i);
						distance += SGTUtils.distance(previous.getLatitudeD(), previous
								.getLongitudeD(), current.getLatitudeD(), current.getLongitudeD());
					}
				}
			}
		}
		return distance;
	}
	/**
	 * Sums the distances between consecutive points; a route of one point or none gives 0.
	 */
	public double calculateDistance() { // [m]
		double distance = 0;
		synchronized (mLock) {
			if (mData != null) {
				int listSize = mData.size();
				if (listSize > 0) {
					for (int i = 1; i < listSize; i++) {
						GTAddress previous = mData.get(i - 1), current = mData.get(i);
						distance += SGTUtils.distance(previous.getLatitudeD(), previous
								.getLongitudeD(), current.getLatitudeD(), current.getLongitudeD());
					}
				}
			}
		}
		return distance;
	}

	private void playSound(String aSoundFile) {
		// TODO implement
	}

	private void refreshTarget(GTLocation aLocation) {
		/*
		 * mTargetIdx == -1 - 1st target // szukamy najblizszego ++mTargetIdx <
		 * mData.size() - szukany // dojezdzamy mTargetIdx >= mData.size() -
		 * doszlismy
		 */
		if (mTargetIdx == -1) {
			// With no target, the nearest point becomes the target wherever it sits in the list,
			// and mMinDist is reset to a very large value so tracking starts afresh; an empty list
			// leaves mTargetIdx at -1.
			double minDist = Double.MAX_VALUE;
			for (int i = 0; i < mData.size(); ++i) {
				double dist = SGTUtils.distance(aLocation.getLatitudeD(), aLocation
						.getLongitudeD(), mData.get(i).getLatitudeD(), mData.get(i)
						.getLongitudeD());
				if (dist < minDist) {
					minDist = dist;
					mTargetIdx = i;
				}
			}
			mMinDist = 10000000000000000.0;
		} else if (mTargetIdx < mData.size()) // jesli docelowo doszlismy
												// przejdz na nastepny cel
		{
			// An index at or past the end, possible after setData shrinks the list, matches
			// neither branch and is left unchanged.
			double currDist = SGTUtils.distance(aLocation.getLatitudeD(), aLocation
					.getLongitudeD(), mData.get(mTargetIdx).getLatitudeD(), mData
					.get(mTargetIdx).getLongitudeD());
			if (mMinDist > currDist)
				mMinDist = currDist;
			// A point counts as reached within 30 plus the location's speed, e.g. at speed 5 the
			// radius is 35. Reaching the last point resets mTargetIdx to -1, so the next call
			// picks the nearest point again.
			if (currDist < 30.0 + aLocation.getSpeed()) {
				mTargetIdx++;
				if (mTargetIdx < mData.size()) {
					mMinDist = 10000000000000000.0;
					double direction = SGTUtils.bearing(aLocation.getLatitudeD(),
							aLocation.getLongitudeD(), mData.get(mTargetIdx).getLatitudeD(),
							mData.get(mTargetIdx).getLongitudeD());
					direction -= aLocation.getDirection();
					SGTUtils.normDegree(direction);
				}

				else {
					mTargetIdx = -1;
				}

			}
			else if (currDist > mMinDist + 50) { // utrata celu - szukaj go od
													// razu
				mTargetIdx = -1;
				// Drops the target and searches again at once; the recursion goes one level only,
				// because the -1 branch never recurses.
				refreshTarget(aLocation);
			}
		}

	}

	public GTLatLon getTargetLocation(GTLocation aLocation) {
		refreshTarget(aLocation);
		// Returns null when refreshTarget leaves no target, including for an empty route.
		return mTargetIdx >= 0 ? (mData.get(mTargetIdx)) : null;
	}

	/**
	 * Calculates walking direction from current location to next target.
	 * Calculated direction is related to North (0 degree).
	 */
	public void sendWalkingDirection(GTLocation aLocation,
			List<IGTRouteManagerObserver> aObservers) {
		// Does nothing for an empty route or when mTargetIdx is at or past the end.
		if (mData != null && mData.size() > 0 && mTargetIdx < mData.size()) {
			if (isBeeline()) { // Beeline is always oriented to Last point
				// A two-point route always aims at the second point and pins mTargetIdx to 1
				// without calling refreshTarget.
				mTargetIdx = 1;
				float walkingDirection = (float) SGTUtils.bearing(aLocation.getLatitudeD(),
						aLocation.getLongitudeD(), mData.get(1).getLatitudeD(), mData.get(1)
								.getLongitudeD());

				for (IGTRouteManagerObserver observer : aObservers) {
					observer.targetDirectionChanged(walkingDirection);
				}
			} else {
				refreshTarget(aLocation);

				// Observers get no update while refreshTarget leaves no target, for example right
				// after the last point is reached.
				if (mTargetIdx != -1) {
					float walkingDirection = (float) SGTUtils.bearing(aLocation.getLatitudeD(),
							aLocation.getLongitudeD(), mData.get(mTargetIdx).getLatitudeD(),
							mData.get(mTargetIdx).getLongitudeD());

					for (IGTRouteManagerObserver observer : aObservers) {
						observer.targetDirectionChanged(walkingDirection);
					}
				}
			}
		}
	}

	/**
	 * @return Returns <b>true</b> when route consists of 2 points - current
	 *         location and last route point. <b>false</b> otherwise.
	 */
	public boolean isBeeline() {
		return mData != null && mData.size() == 2;
	}

	public void setColor(int aColor) {

		if (mColor != aColor)
			mSaved = false;

		mColor = aColor;
	}

	public int getColor() {
		return mColor;
	}

	public double getLength() {
		// A route whose real length is 0 is recomputed on every call, since 0 also marks the cache
		// as empty.
		if (mLength == 0)
			mLength = calculateDistance();
		return mLength;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {

		if (!mDescription.equals(aDescription))
			mSaved = false;

		mDescription = aDescription;
	}

	public void setName(String aName) {

		if (!mName.equals(aName))
			mSaved = false;

		mName = aName;
	}

	public void setSaved(boolean aSaved) {
		mSaved = aSaved;
	}

	public boolean isSaved() {
		return mSaved;
	}

	/**
	 * Unlike the other setters, changing the date does not clear mSaved.
	 */
	public void setDate(long aDate) {
		mDate = aDate;
	}

	/**
	 * Reverses current route.
	 */
	public void reverse() {
		// Reverses the list in place, so a list obtained from getData sees the new order;
		// mTargetIdx is not adjusted, so index i now refers to the point that was at size-1-i.
		Collections.reverse(mData);
		setDate(new Date().getTime());

		// Nonmodal operation
		mSaved = false;
	}
}

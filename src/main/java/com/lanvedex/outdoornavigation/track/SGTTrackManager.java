/*
 * Keeps one shared track manager that records incoming locations into a current track, saves it
 * now and then, turns finished tracks into .gt7 files on background threads, and loads stored
 * tracks into a list kept newest first. Construction first recovers leftover .gtemp files, then
 * makes a fresh current track if none was resumed, and sets recording from the auto-track setting.
 * Location callbacks enter through onLocationChanged under mRecordingLock. When a track is stopped
 * or rolled over, it becomes mPrevious, and a finalize thread writes it, adds it to mTracks under
 * mTracksLock and notifies observers through mHandler. Load progress goes to a caller-supplied
 * Handler as three message codes, with byte totals in a Bundle.
 */
package com.lanvedex.outdoornavigation.track;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton-class, which managing tracks
 */
public class SGTTrackManager implements IGTLocationObserver {

    /**
     * Bundle keys for load-progress messages: mMsgMaxLength carries the total byte size of all
     * .gt7 files, and mMsgActLength carries the running byte total of files processed so far.
     */
    public static final String mMsgMaxLength = "maxlen";
    public static final String mMsgActLength = "actlen";
    /**
     * Codes sent to the load Handler: Max once before files are read, Increase once per file, and
     * Finished once at the end, which is sent even when the folder is missing.
     */
    public static final int mMsgLoadTracksMax = 600;
    public static final int mMsgLoadTracksIncrease = 601;
    public static final int mMsgLoadTracksFinished = 602;

    /**
     * Private codes posted to mHandler, so observer callbacks run on the thread whose Looper backs
     * mHandler rather than on worker threads.
     */
    private static final int mMsgCurrentTrackIsUpdated = 133;
    private static final int mMsgCurrentTrackIsChanged = 134;

    private static SGTTrackManager mSelf = null;
    /**
     * Guards mTracks; getTrackLock exposes it so callers iterating the list returned by
     * getTrackList can hold the same lock.
     */
    private static final Object mTracksLock = new Object();

    private GTTrack mCurrent = null; //Currently recorded track
    private GTTrack mPrevious = null; //Previously recorded track, waiting to be finalized
    private List<GTTrack> mTracks;   //All tracks
    private SGTSettings mSettings;
    /**
     * Weak references let unregistered observers be collected; cleared references are skipped
     * during notification but stay in the list. The list is also locked explicitly wherever it is
     * iterated.
     */
    private List<WeakReference<IGTTrackObserver>> mTrackObserver = Collections.synchronizedList(new ArrayList<WeakReference<IGTTrackObserver>>());
    private boolean mIsRecording;
    private boolean mIsPaused;
    /**
     * startRecording refuses to start while this is true.
     */
    private boolean mTrackRecError = false;
    private Object mRecordingLock = new Object();
    /**
     * Time in seconds of the last periodic save mark; -1 means no mark yet, either since start or
     * since the last rollover to a new track.
     */
    private long mPrevSaved = -1;

    /**
     * Set while paused, so the first point written after resuming is passed with the separator
     * flag and starts a new segment.
     */
    private boolean fForceAddSeparator = false;

    /**
     * Each of these thread fields holds at most one thread, and new work joins the old thread
     * before replacing it.
     */
    private Thread mLoadTracksThread = null;
    private Thread mFinalizePreviousRecThread = null;
    private Thread mSaveCurrentTrack = null;

    private Handler mLoadHandler = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the instance, so
     * observer callbacks are delivered on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message aMsg) {
            synchronized (mTrackObserver) {
                if (aMsg.what == mMsgCurrentTrackIsUpdated) {
                    for (WeakReference<IGTTrackObserver> elementRef : mTrackObserver) {
                        IGTTrackObserver element = elementRef.get();
                        if (element != null) element.newTrackPointHasArrived();
                    }
                    return;
                }

                if (aMsg.what == mMsgCurrentTrackIsChanged) {
                    for (WeakReference<IGTTrackObserver> elementRef : mTrackObserver) {
                        IGTTrackObserver element = elementRef.get();
                        if (element != null) element.currentTrackIsChanged();
                    }

                }
            }
        }
    };

    /**
     * Order matters here: finalizeTrackTempFiles may set mCurrent to a resumed track, and a new
     * track is created only if it did not. mSelf is still null at this point, so
     * generateNewTrackID checks only files.
     */
    private SGTTrackManager() {//Private constructor
        mCurrent = null;
        mTracks = new ArrayList<>();
        mSettings = SGTSettings.getInstance();

        finalizeTrackTempFiles();
        if (mCurrent == null) {
            mCurrent = createNewTrack();
        }

        initTrackRec();
    }

    /**
     * Only the recording flag is set; mIsPaused is left as it is.
     */
    public void initTrackRec()
    {
        if (mSettings.getAutoTrackOn())
        {
            mIsRecording = true;
        }
        else
        {
            mIsRecording = false;
        }
    }


    public static SGTTrackManager getInstance()
    {
        if (mSelf == null) mSelf = new SGTTrackManager();
        return mSelf;
    }

    /**
     * Blocks the caller until any earlier load finishes, so two loads never clear and fill mTracks
     * at once. An interrupt during the wait is ignored, and the new load starts anyway.
     */
    public void startLoadTracks(Handler aHandler)
    {
        if(mLoadTracksThread != null)
        {
            try {
                mLoadTracksThread.join();
            } catch (InterruptedException e) {

            }
        }

        mLoadHandler = aHandler;
        mLoadTracksThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadAllTracks();
            }
        });

        mLoadTracksThread.start();
    }

    //Load all tracks stored in the tracks folder
    private void loadAllTracks()
    {
        // The whole scan holds mTracksLock, so getters and the finalize thread wait until loading
        // ends.
        synchronized (mTracksLock) {
            /* Read from storage */
            long counter = 0;
            mTracks.clear();
            String strlocation = mSettings.getTracksFolder();
            File f = new File(strlocation);
            if (f.isDirectory())
            {
                FilenameFilter filter = new FilenameFilter()
                {
                    public boolean accept(File dir, String filename)
                    {
                        return filename.endsWith(".gt7");
                    }
                };

                String[] files = f.list(filter);
                if (files != null )
                {
                    // File sizes are read once and cached, so the progress messages in the second
                    // pass add up exactly to the total. For example, files of 100 and 300 bytes
                    // give max 400, then increases of 100 and 400.
                    List<Long> lengths = new ArrayList<>();
                    for (String actual : files)
                    {
                        // Name and folder are joined with no separator in between, so this relies
                        // on getTracksFolder ending with one.
                        File ft = new File(strlocation + actual);
                        long len = ft.length();
                        counter += len;
                        lengths.add( len );
                    }

                    if(mLoadHandler != null) {
                        Message msg = Message.obtain();
                        msg.setTarget(mLoadHandler);
                        msg.what = mMsgLoadTracksMax;
                        Bundle bundle = new Bundle();
                        bundle.putLong(mMsgMaxLength, counter);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }

                    int cnt = 0;
                    counter = 0;
                    for (String actual : files)
                    {
                        GTTrack track = GTTrack.loadTrack(strlocation+actual);
                        counter+=lengths.get(cnt);
                        cnt++;
                        if(mLoadHandler != null)
                        {
                            Message msg = Message.obtain();
                            msg.setTarget(mLoadHandler);
                            msg.what = mMsgLoadTracksIncrease;
                            Bundle bundle = new Bundle();
                            bundle.putLong(mMsgActLength, counter);
                            msg.setData( bundle );
                            msg.sendToTarget();
                        }

                        if (track != null) {
                            // Tracks with fewer than two points or a duration under 1 are left out
                            // of the list but still count toward progress.
                            if(track.getAllSize() >= 2 && track.getDuration() >= 1) {
                                //Add based on recording date.
                                int ipos = 0;
                                Iterator<GTTrack> iterator = mTracks.iterator();
                                while (iterator.hasNext()
                                        && iterator.next().getDateinMillisec() >= track.getDateinMillisec()) {
                                    ipos++;
                                }
                                mTracks.add(ipos, track);
                            }
                        }
                    }
                }
            }
        }

        // Sent after the lock is released, so the receiver can read the list at once.
        if(mLoadHandler != null)
        {
            Message msg = Message.obtain();
            msg.setTarget(mLoadHandler);
            msg.what = mMsgLoadTracksFinished;
            msg.sendToTarget();
        }
    }

    /**
     * Returns false only when the list is empty. Otherwise it removes the track if present and
     * deletes its file, and reports true even if the track was not listed or the delete failed.
     */
    public boolean deleteTrack(GTTrack aTrack)
    {
        boolean ret = true;
        synchronized (mTracksLock)
        {
            if (mTracks.size() < 1)
            {
                ret = false;
            }
            else
            {
                mTracks.remove(aTrack);
                File f = new File( aTrack.getFullFileName());
                f.delete();
            }
        }
        return ret;
    }

    public int getNumberOfTracks()
    {
        int nr;
        synchronized (mTracksLock)
        {
            nr = mTracks.size();
        }
        return nr;
    }

    /**
     * Returns null for any index outside 0 to size minus 1 instead of throwing.
     */
    public GTTrack getTrack(int aIndex)
    {
        GTTrack ret;
        synchronized (mTracksLock) {
            if(aIndex < 0 || aIndex >= mTracks.size())
            {
                ret = null;
            }
            else
            {
                ret = mTracks.get(aIndex);
            }
        }
        return ret;
    }

    /**
     * Returns the live list, not a copy, and the lock is held only while returning it, so callers
     * must synchronize on getTrackLock while they iterate.
     */
    public List<GTTrack> getTrackList()
    {
        synchronized (mTracksLock) {
            return mTracks;
        }
    }

    /**
     * Empties the in-memory list only; track files stay on storage until the next load.
     */
    public void freeTrackList()
    {
        synchronized (mTracksLock) {
            mTracks.clear();
        }
    }

    public Object getTrackLock()
    {
        return mTracksLock;
    }

    /**
     * Appends at the end, without the date ordering that loadAllTracks applies.
     */
    private void addTrack(String aFileName)
    {
        synchronized (mTracksLock) {
            GTTrack track = GTTrack.loadTrack( aFileName );
            if (track != null) {
                mTracks.add(track);
            }
        }
    }

    //Finalize the not yet saved track files, in case of crash
    //This happen only during startup.
    private void finalizeTrackTempFiles()
    {
        // Recovers .gtemp files left behind when a recording was not finalized.
        String strlocation = mSettings.getTracksFolder();
        File f = new File(strlocation);
        if (f.isDirectory())
        {
            FilenameFilter filter = new FilenameFilter()
            {
                public boolean accept(File dir, String filename)
                {
                    return filename.endsWith(".gtemp");
                }
            };

            String[] files = f.list(filter);
            if (files == null) return;

            /* Get the last file by last modified */
            long lastmoddate = 0;
            for (String actual : files)
            {
                String path = strlocation + actual;
                File file = new File(path);
                long lastmod = file.lastModified();
                if (lastmod > lastmoddate) lastmoddate = lastmod;
            }

            boolean auttrackon = mSettings.getAutoTrackOn();

            for (String actual : files)
            {
                String path = strlocation + actual;
                File filetmp = new File(path);
                long lastmod = filetmp.lastModified();
                // With auto track on, a file with the newest time is reloaded and resumes as the
                // current track. Every other file, or every file when auto track is off, is
                // written as .gt7 under the same number, and its .gtemp is deleted only if that
                // save succeeds.
                if ((lastmod == lastmoddate) && (auttrackon))
                {
                    GTTrack tmp = GTTrack.loadTrack( path );
                    if (tmp != null)
                    {
                        tmp.getData();
                        mCurrent = tmp;
                        mCurrent.forceToCurrent();
                    }
                }
                else
                {
                    String newpath = strlocation + actual.replace( ".gtemp", ".gt7");
                    GTTrack tmp = GTTrack.loadTrack( path );
                    if (tmp != null)
                    {
                        tmp.getData();
                        if (tmp.saveTo( newpath, 7500 ))
                        {
                            File file = new File( path );
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Static so the constructor can reach it through createNewTrack before mSelf exists. Each
     * candidate number scans the whole file listing.
     */
    public static int generateNewTrackID()
    {
        int val = 0;
        String strlocation = SGTSettings.getInstance().getTracksFolder();
        File f = new File(strlocation);
        if (f.isDirectory())
        {
            FilenameFilter filter = new FilenameFilter()
            {
                public boolean accept(File dir, String filename)
                {
                    return filename.endsWith(".gt7") || filename.endsWith(".gtemp");
                }
            };

            // The recording track and the track being finalized may not be on storage yet. They are
            // read before the listing, as the latter leaves mPrevious only once its .gt7 is written.
            GTTrack[] unsaved = (mSelf != null) ? new GTTrack[] {mSelf.mCurrent, mSelf.mPrevious} : new GTTrack[0];
            String[] files = f.list(filter);

            if( files != null )
            {
                // The lowest number from 1 not used by either a .gt7 or a .gtemp file, nor by an
                // unsaved track, is chosen.
                // %03d pads to three digits, so 7 gives "TrackFile 007" and 1234 gives "TrackFile
                // 1234". The result is 0 if the folder is missing or cannot be listed.
                for (int i = 1; i < 1000000; i++)
                {
                    String strName = String.format("TrackFile %03d", i);
                    String tmp = strName + ".gt7";
                    String tmp2 = strName + ".gtemp";

                    // A track being finalized is renamed to .gt7 before that file is written.
                    boolean found = false;
                    for (GTTrack track : unsaved)
                    {
                        found |= track != null && track.getFullFileName().replace(".gtemp", ".gt7").endsWith(tmp);
                    }
                    for (String actual : files)
                    {
                        if (actual.equals(tmp) || actual.equals(tmp2))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        val = i;
                        break;
                    }
                }
            }
        }
        return val;
    }

    /**
     * A null name falls back to "Track NNN". For example, ID 7 gives the name "Track 007" and the
     * file "<folder>TrackFile 007.gtemp". When the folder cannot be listed, the ID is 0 and the
     * file is "TrackFile 000.gtemp".
     */
    public static GTTrack createNewTrack(String aName)
    {
        int val = generateNewTrackID();

        String s = (aName != null) ? aName : String.format("Track %03d", val);
        String trackfilename = String.format("%sTrackFile %03d.gtemp", SGTSettings.getInstance().getTracksFolder(), val);

        return new GTTrack(trackfilename, s, val);
    }

    //Create a new track with the next free track ID.
    private static GTTrack createNewTrack()
    {
        int val = generateNewTrackID();
        String trackname = String.format("Track %03d", val);
        String trackfilename = String.format("%sTrackFile %03d.gtemp", SGTSettings.getInstance().getTracksFolder(), val);

        return new GTTrack(trackfilename, trackname, val);
    }

    /**
     * Returns null while not recording, even though mCurrent always holds a track object after
     * construction.
     */
    public GTTrack getCurrentTrack()
    {
        if (mIsRecording)
        {
            return mCurrent;
        }
        return null;
    }

    /**
     * No duplicate check is made, so an observer added twice is notified twice per event.
     */
    public void addTrackObserver(IGTTrackObserver aObserver)
    {
        synchronized (mTrackObserver)
        {
            mTrackObserver.add(new WeakReference(aObserver));
        }
    }

    /**
     * Only the first matching reference is removed. Breaking right after the remove keeps the
     * for-each loop from advancing over a list it has just modified.
     */
    public void removeTrackObserver(IGTTrackObserver aObserver)
    {
        synchronized (mTrackObserver)
        {
            List<WeakReference<IGTTrackObserver>> list = mTrackObserver;
            for (WeakReference<IGTTrackObserver> elementRef : list) {
                IGTTrackObserver element = elementRef.get();
                if (element != null) {
                    if (element == aObserver) {
                        list.remove(elementRef);
                        break;
                    }
                }
            }
        }
    }

    //Start recording location data by observer etc.
    public void startRecording()
    {
        synchronized (mRecordingLock)
        {
            if (!mIsRecording && ! mTrackRecError) {
                mIsRecording = true;
                mIsPaused = false;
            }
        }
    }

    //Stop recording location data from observer
    public void stopRecording()
    {
        synchronized (mRecordingLock)
        {
            if (mIsRecording) {
                mIsRecording = false;
                mIsPaused = false;
                if(!mCurrent.isEmpty())
                {
                    if(mFinalizePreviousRecThread != null) {
                        try {
                            mFinalizePreviousRecThread.join();
                        } catch (InterruptedException e) {
                        }
                    }
                    mCurrent.finalizeRecording();
                    mPrevious = mCurrent;
                    startFinalizeThread();
                    mCurrent = createNewTrack();
                }
            }
        }
    }

    //Pause/Resume recording location data from observer
    public void pauseRecording()
    {
        synchronized (mRecordingLock)
        {
            if (mIsRecording) {
                mIsPaused = !mIsPaused;
            }
        }
    }

    public boolean isTrackRecordingError()
    {
        synchronized (mRecordingLock)
        {
            return mTrackRecError;
        }
    }

    public boolean isRecordingNow()
    {
        synchronized (mRecordingLock)
        {
            return mIsRecording;
        }
    }

    public boolean isRecordingPaused()
    {
        synchronized (mRecordingLock)
        {
            return mIsPaused;
        }
    }

    /**
     * Saves the current track on the calling thread, after waiting for any pending periodic save.
     * Recording flags are not changed.
     */
    public void forceStopRecording()
    {
        if (mSaveCurrentTrack != null)
        {
            try {
                mSaveCurrentTrack.join();
            } catch (InterruptedException e) {
            }
            mSaveCurrentTrack = null;
        }
        if (mCurrent != null)
        {
            // The .gtemp is first renamed to .gtemp2 as a backup. If the save fails, the backup is
            // renamed back; if it succeeds, the backup is deleted.
            File file = new File(mCurrent.getFullFileName());
            String newpath = mCurrent.getFullFileName().replace(".gtemp", ".gtemp2");
            File newfile = new File(newpath);
            file.renameTo(newfile);
            if (! mCurrent.saveTo(mCurrent.getFullFileName(), 7500))
            {
                newfile.renameTo(file);
            }
            else
            {
                newfile.delete();
            }
        }
    }

    /**
     * Runs the same backup-and-save sequence as forceStopRecording, but on a worker thread, after
     * waiting for the previous save. mCurrent is read when the thread runs, not when it is
     * created.
     */
    private void startCurrentTrackRec()
    {
        if (mSaveCurrentTrack != null)
        {
            try {
                mSaveCurrentTrack.join();
            } catch (InterruptedException e) {
            }
            mSaveCurrentTrack = null;
        }

        mSaveCurrentTrack = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mCurrent != null)
                {
                    File file = new File(mCurrent.getFullFileName());
                    String newpath = mCurrent.getFullFileName().replace(".gtemp", ".gtemp2");
                    File newfile = new File(newpath);
                    file.renameTo(newfile);
                    if (! mCurrent.saveTo(mCurrent.getFullFileName(), 7500))
                    {
                        newfile.renameTo(file);
                    }
                    else
                    {
                        newfile.delete();
                    }
                }
            }
        });
        if(mSaveCurrentTrack != null)
            mSaveCurrentTrack.start();
    }

    /**
     * Both waits ensure no earlier finalize is still using mPrevious, and no periodic save is
     * still writing the .gtemp that this thread converts and deletes.
     */
    private void startFinalizeThread() {
        if(mFinalizePreviousRecThread != null) {//wait for the previous finalizing thread, just to be sure
            try {
                mFinalizePreviousRecThread.join();
            } catch (InterruptedException e) {
            }
            mFinalizePreviousRecThread = null;
        }

        if (mSaveCurrentTrack != null)
        {
            try {
                mSaveCurrentTrack.join();
            } catch (InterruptedException e) {
            }
            mSaveCurrentTrack = null;
        }

        mFinalizePreviousRecThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPrevious != null)
                {
                    //See if it is ok to save
                    if (mPrevious.getAllSize() >= 2 && mPrevious.getDuration() >= 1)
                    {
                        File file = new File(mPrevious.getFullFileName());
                        String newpath = mPrevious.getFullFileName().replace(".gtemp", ".gt7");
                        if (mPrevious.saveTo( newpath, 7500 )) file.delete();
                        List<GTTrack> tmp = getTrackList();
                        synchronized (mTracksLock) {
                            // Inserting at index 0 keeps the newest-first order that loadAllTracks
                            // establishes, without a full re-sort.
                            tmp.add(0, mPrevious);//Add to list to the beginning, thus newest track is always the first.
                        }
                    }
                    else
                    {
                        // Tracks too short to keep are discarded: their temp file is deleted and
                        // they never enter the list.
                        File file = new File(mPrevious.getFullFileName());
                        file.delete();
                    }

                    mPrevious = null;

                    //Update observers
                    Message msg = Message.obtain();
                    msg.setTarget( mHandler );
                    msg.what = mMsgCurrentTrackIsChanged;
                    msg.sendToTarget();
                }
            }
        });
        if(mFinalizePreviousRecThread != null)
            mFinalizePreviousRecThread.start();
    }

    /**
     * Invalid locations are ignored. While paused or not recording, the point is dropped and no
     * update is sent; while paused, the separator flag is also set.
     */
    @Override
    public void onLocationChanged(GTLocation aLocation)
    {
        if (aLocation.isValid()) {
            synchronized (mRecordingLock) {
                if (mIsPaused) {
                    fForceAddSeparator = true;
                    return;
                } else {
                    if (mIsRecording) {
                        //Write actual track
                        if (mCurrent != null) {
                            // A true result on a non-empty track triggers a rollover. The track is
                            // finalized, handed to mPrevious and replaced, and the save mark is
                            // reset. The method returns without an update message; observers get
                            // currentTrackIsChanged from the finalize thread instead.
                            if (mCurrent.writeAndAddLocation(aLocation, fForceAddSeparator) && !mCurrent.isEmpty())
                            {
                                //Current track is full, generate a new one
                                if (mFinalizePreviousRecThread != null) {
                                    try {
                                        mFinalizePreviousRecThread.join();
                                    } catch (InterruptedException e) {
                                    }
                                }
                                mCurrent.finalizeRecording();
                                mPrevious = mCurrent;
                                startFinalizeThread();
                                mCurrent = createNewTrack();
                                mPrevSaved = -1;
                                return;
                            }
                            // Cleared only after a point has been written without a rollover, so
                            // the separator carries over until a point is actually stored.
                            fForceAddSeparator = false;
                        }
                        long tmptime = aLocation.getTimeInSec();
                        // Saves when more than 60 seconds have passed since the mark. For example,
                        // a first point at 1000 sets the mark; 1060 does not save, since 60 is not
                        // more than 60; 1061 saves and moves the mark to 1061.
                        if (mPrevSaved == -1) {
                            mPrevSaved = tmptime;
                        } else {
                            if ((tmptime - mPrevSaved) > 60)// is it time to save current track
                            {
                                mPrevSaved = tmptime;
                                //Save current track file to storage, just to be sure
                                startCurrentTrackRec();
                            }
                        }
                    } else {
                        return;
                    }
                }
            }
            // Sent after mRecordingLock is released, so observers reacting on the handler's thread
            // never wait on the recording lock.
            Message msg = Message.obtain();
            msg.setTarget( mHandler );
            msg.what = mMsgCurrentTrackIsUpdated;
            msg.sendToTarget();
        }
    }

    /**
     * Losing the signal leaves the recording and pause state unchanged.
     */
    @Override
    public void onLocationLost()
    {
    }

    /**
     * An expired location likewise changes nothing; recording continues with the next valid
     * location.
     */
    @Override
    public void onLocationExpired()
    {
    }
}

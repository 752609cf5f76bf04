package com.lanvedex.outdoornavigation.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.lanvedex.outdoornavigation.common.EGTGraphType;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.GTGraphView;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for track data storing and calculating polygon paths for drawing.
 *
 */
public class GTTrackDataForGraph
{
    private SGTSettings mSettings = SGTSettings.getInstance();
    private List<Path> mPathList = null; //array for data paths.
    private GTLocation mLastFoundLoc = null;

    protected double mActMinSpeed = Double.MAX_VALUE;
    protected double mActMaxSpeed = Double.MIN_VALUE;
    protected double mActMinAltitude = Double.MAX_VALUE;
    protected double mActMaxAltitude = Double.MIN_VALUE;
    protected double mActMinAccel = Double.MAX_VALUE;
    protected double mActMaxAccel = Double.MIN_VALUE;
    private int mColor = 0;

    /**
     * Working track that the graph is drawn from. It is refreshed from mTrackOrig only by
     * updateAndActualizeStat.
     */
    private GTTrack mTrack = null; //data container
    private GTTrack mTrackOrig = null;

    public GTTrackDataForGraph(GTTrack aObject, boolean aUseData)
    {
        mTrackOrig = aObject;
        mColor = mTrackOrig.getColor();
        // Limits are computed from this separate GTTrack, so they stay fixed until
        // updateAndActualizeStat runs.
        mTrack = new GTTrack(mTrackOrig, false);
        actualizeStat();
        mPathList = new ArrayList<Path>();
    }

    /**
     * Pulls the latest data from the source track, then recomputes the unit-converted limits.
     * isNeedUpdateStats tells when this is due.
     */
    public void updateAndActualizeStat()
    {
        mTrack.copyAll(mTrackOrig);
        actualizeStat();
    }

    /**
     * Recalculate min/max values and convert their from metric to sellected unit.
     */
    private void actualizeStat()
    {
        // Imperial and nautical both use feet for altitude; only speed tells mph from knots. A
        // unit setting outside these cases keeps the previous limits.
        switch (mSettings.getUnitAltitudeType())
        {
            case Unit_Type_Metric:
                mActMinAltitude = mTrack.mMinAltitude;
                mActMaxAltitude = mTrack.mMaxAltitude;
                break;
            case Unit_Type_Imperial:
            case Unit_Type_Nautical:
                mActMinAltitude = SGTUtils.convertMeterToFeet(mTrack.mMinAltitude);
                mActMaxAltitude = SGTUtils.convertMeterToFeet(mTrack.mMaxAltitude);
                break;
        }
        switch (mSettings.getUnitSpeedType())
        {
            case Unit_Type_Metric:
                mActMinSpeed = mTrack.mMinSpeed;
                mActMaxSpeed = mTrack.mMaxSpeed;
                break;
            case Unit_Type_Imperial:
                mActMinSpeed = SGTUtils.convertKmphTomph(mTrack.mMinSpeed);
                mActMaxSpeed = SGTUtils.convertKmphTomph(mTrack.mMaxSpeed);
                break;
            case Unit_Type_Nautical:
                mActMinSpeed = SGTUtils.convertKmphToKnot(mTrack.mMinSpeed);
                mActMaxSpeed = SGTUtils.convertKmphToKnot(mTrack.mMaxSpeed);
                break;
        }
        switch (mSettings.getUnitAccelType())
        {
            case Unit_Type_Metric:
                mActMinAccel = mTrack.mMinAccel;
                mActMaxAccel = mTrack.mMaxAccel;
                break;
            case Unit_Type_Imperial:
            case Unit_Type_Nautical:
                mActMinAccel = SGTUtils.convertAccelMetricToImperial(mTrack.mMinAccel);
                mActMaxAccel = SGTUtils.convertAccelMetricToImperial(mTrack.mMaxAccel);
                break;
        }
    }

    /**
     * Graph types other than the three handled return 0.
     */
    public double getMinValue(EGTGraphType aType)
    {
        double min = 0;
        switch (aType)
        {
            case Graph_Type_Altitude:
                min = mActMinAltitude;
                break;
            case Graph_Type_Speed:
                min = mActMinSpeed;
                break;
            case Graph_Type_Accel:
                min = mActMinAccel;
                break;
        }
        return min;
    }

    public double getMaxValue(EGTGraphType aType)
    {
        double max = 0;
        switch (aType)
        {
            case Graph_Type_Altitude:
                max = mActMaxAltitude;
                break;
            case Graph_Type_Speed:
                max = mActMaxSpeed;
                break;
            case Graph_Type_Accel:
                max = mActMaxAccel;
                break;
        }
        return max;
    }

    public long getLength()
    {
        return mTrack.mTimeDiff;
    }

    /**
     * Return selected track point data converted to selected unit info.
     * @param aType - selected chart type (speed/altitude/...)
     * @param aScaleY - scale for fill closed area for defined height.
     * @param aElement - for selected track point.
     * @param aMinVal - minimum value for selected data.
     * @return converted data value depending on selected unit and chart type. If else on usage => return NaN
     */
    private float getSelElement(EGTGraphType aType, double aScaleY, GTLocation aElement, double aMinVal)
    {
        // Result is the pixel offset above the bottom edge. For example, an altitude of 150 m with
        // aMinVal 100 and aScaleY 2 gives 100.
        float value = Float.NaN;
        switch (aType)
        {
            case Graph_Type_Altitude:
                if (mSettings.getUnitAltitudeType() != EGTUnitType.Unit_Type_Metric)
                {
                    value = (float)((SGTUtils.convertMeterToFeet(aElement.getAltitude())-aMinVal)*aScaleY);
                }
                else value = (float)((aElement.getAltitude()-aMinVal)*aScaleY);
                break;
            case Graph_Type_Speed:
                switch (mSettings.getUnitSpeedType())
                {
                    case Unit_Type_Metric:
                    default:
                        value = (float)((aElement.getSpeedInKmph()-aMinVal)*aScaleY);
                        break;
                    case Unit_Type_Imperial:
                        value = (float)((SGTUtils.convertKmphTomph(aElement.getSpeedInKmph()) - aMinVal) * aScaleY);
                        break;
                    case Unit_Type_Nautical:
                        value = (float)((SGTUtils.convertKmphToKnot(aElement.getSpeedInKmph()) - aMinVal) * aScaleY);
                        break;
                }
                break;
            case Graph_Type_Accel:
                if (mSettings.getUnitAccelType() != EGTUnitType.Unit_Type_Metric)
                {
                    value = (float)((SGTUtils.convertAccelMetricToImperial(aElement.getAcceleration()) - aMinVal) * aScaleY);
                }
                else value = (float)((aElement.getAcceleration()-aMinVal)*aScaleY);
                break;
        }
        return value;
    }

    /**
     * Return selected track point data converted to selected unit info.
     * @param aType - selected chart type (speed/altitude/...)
     * @param aElement - for selected track point.
     * @return converted data value depending on selected unit and chart type. If else on usage => return NaN
     */
    private double getSelElement(EGTGraphType aType, GTLocation aElement)
    {
        double value = Double.NaN;
        switch (aType)
        {
            case Graph_Type_Altitude:
                value =  (mSettings.getUnitAltitudeType() == EGTUnitType.Unit_Type_Metric) ? aElement.getAltitude() : SGTUtils.convertMeterToFeet(aElement.getAltitude());
                break;
            case Graph_Type_Speed:
                switch (mSettings.getUnitSpeedType())
                {
                    case Unit_Type_Metric:
                    default:
                        value = aElement.getSpeedInKmph();
                        break;
                    case Unit_Type_Imperial:
                        value = SGTUtils.convertKmphTomph(aElement.getSpeedInKmph());
                        break;
                    case Unit_Type_Nautical:
                        value = SGTUtils.convertKmphToKnot(aElement.getSpeedInKmph());
                        break;
                }
                break;
            case Graph_Type_Accel:
                value =  (mSettings.getUnitAccelType() == EGTUnitType.Unit_Type_Metric) ? aElement.getAcceleration() : SGTUtils.convertAccelMetricToImperial(aElement.getAcceleration());
                break;
        }
        return value;
    }

    public List<Path> getDataFullAsPath()
    {
        return mPathList;
    }

    public GTLocation getLastFoundLocation()
    {
        return mLastFoundLoc;
    }

    /**
     * Find selected data for position in time.
     * @param aTimeInSec - time from start in sec.
     * @param aType - selected chart type (speed/altitude/...)
     * @return converted data value depending on selected unit and chart type. If time is out of track range => NEGATIVE_INFINITY, before first shown point => POSITIVE_INFINITY, If no data found return NaN.
     */
    public double lookingforValue(long aTimeInSec, EGTGraphType aType)
    {
        // Times outside 0..mTimeDiff return NEGATIVE_INFINITY and clear the last found location.
        if (aTimeInSec < 0 || mTrack.mTimeDiff < aTimeInSec)
        {
            mLastFoundLoc = null;
            return Double.NEGATIVE_INFINITY;
        }
        // Converts the relative seconds into the track's absolute timestamp so it can be compared
        // with point times.
        long acttime = mTrack.mFirsTimeStamp + aTimeInSec;
        GTLocation prev = null;
        boolean first = true;
        // The scan runs under the same track lock that updateDataAsPath uses while marking points.
        synchronized (mTrack.getLock())
        {
            List<List<GTLocation>> arr = mTrack.getData();

            for (List<GTLocation> list : arr)
            {
                for (GTLocation element : list)
                {
                    // Only points kept by the last updateDataAsPath count, so lookups follow the
                    // drawn line.
                    if (element.isShowOnGraph() == false) continue;

                    long t = element.getTimeInSec();
                    if (t == acttime)
                    {
                        mLastFoundLoc = element;
                        return getSelElement(aType, element);
                    }
                    else if (t > acttime)
                    {
                        // first is still true here only when no shown point precedes the requested
                        // time.
                        if (first == true)
                        {
                            //Predecessor - before start (left)
                            mLastFoundLoc = null;
                            return Double.POSITIVE_INFINITY;
                        }
                        else
                        {
                            //calculate interpolated value
                            double weight = 0.5;
                            // Weight is the fraction of the interval already passed. With prev at
                            // 100 s, element at 110 s and a target of 104 s, the weight is 0.4. A
                            // non-positive interval falls back to 0.5.
                            if (element.getTimeInSec() - prev.getTimeInSec() > 0) weight = ((double)(acttime - prev.getTimeInSec()) / (element.getTimeInSec() - prev.getTimeInSec()));
                            // Receives 1 - weight, which is 0.6 in the example above. The stored
                            // location is an interpolated object, not a point of the track.
                            mLastFoundLoc = GTLocation.AverageWeighted(prev, element, 1 - weight);
                            return getSelElement(aType, mLastFoundLoc);
                        }
                    }
                    prev = element;
                    first = false;
                }
            }
        }
        //Successor - after end (right)
        mLastFoundLoc = null;
        // The time is inside the track range but after the last shown point.
        return Double.NaN;
    }

    /**
     * Create line in path.
     * @param aStartx - start point x position
     * @param aStarty - start point y position
     * @param aEndx - end point x position
     * @param aEndy - end point y position
     */
    public void createLine(float aStartx, float aStarty, float aEndx, float aEndy)
    {
        // Replaces any data path with this single segment.
        mPathList.clear();
        Path p = new Path();
        p.moveTo(aStartx, aStarty);
        p.lineTo(aEndx, aEndy);
        p.setLastPoint(aEndx, aEndy);
        p.close();
        mPathList.add(p);
    }

    /**
     * Calculate Path for view.
     * @param aType - selected chart type (speed/altitude/...)
     * @param aScaleX - how widly is time in pixels.
     * @param aScaleY - how high/wide is data in pixels.
     * @param aStartX - start point on view for x.
     * @param aStartY - start point on view for y.
     * @param aHeight - requested height of path.
     * @param aMinVal - min value which is lower limit for data. It's used for offset for 0 point of path closed data box.
     * @param aXGap - how big gap is simplified between two points in pixels.
     */
    public void updateDataAsPath(EGTGraphType aType, double aScaleX, double aScaleY, float aStartX, float aStartY, float aHeight, double aMinVal, float aXGap)
    {
        // Paths from the previous call are discarded every time.
        mPathList.clear();

        List<List<GTLocation>> arr = mTrack.getData();
        if (arr != null)
        {
            Path p = new Path();
            boolean firstpoint = true;
            float keepforlastx = Float.NaN; //for easy storing actual x position
            float xforlast = Float.NaN;

            synchronized (mTrack.getLock())
            {
                for (List<GTLocation> list : arr)
                {
                    for (GTLocation element : list)
                    {
                        // The first point is always drawn and starts the closed area at the bottom
                        // edge.
                        if (firstpoint)
                        {
                            float y = aStartY+aHeight-getSelElement(aType, aScaleY, element, aMinVal); //konverting to properly position
                            // For example, a point 30 s after the start with aScaleX 2 and aStartX
                            // 10 lands at x = 70.
                            float x = aStartX+(float)((element.getTimeInSec()-mTrack.mFirsTimeStamp)*aScaleX); //konverting to properly position
                            element.setShowOnGraph(true);
                            xforlast = x;
                            //setting start point to bottom
                            p.moveTo(x, aStartY+aHeight);
                            p.lineTo(x, aStartY+aHeight);
                            p.lineTo(x, y);
                            firstpoint = false;
                            keepforlastx = x;
                        }
                        else
                         {
                            float x = aStartX+(float)((element.getTimeInSec()-mTrack.mFirsTimeStamp)*aScaleX); //konverting to properly position
                            // Points within aXGap pixels of the last drawn x are skipped and
                            // marked hidden, which also hides them from lookingforValue.
                            if ((x-keepforlastx) > aXGap)
                            {
                                float y = aStartY+aHeight-getSelElement(aType, aScaleY, element, aMinVal); //konverting to properly position
                                element.setShowOnGraph(true);
                                p.lineTo(x, y);
                                keepforlastx = x;
                            }
                            else element.setShowOnGraph(false);
                        }
                    }
                }
            }
            // The path is added only if at least one point was drawn, so an empty track leaves the
            // list empty.
            if (!Float.isNaN(keepforlastx) && !Float.isNaN(xforlast))
            {
                //closing data path to bottom
                p.lineTo(keepforlastx, aStartY+aHeight);
                p.moveTo(xforlast, aStartY+aHeight);
                p.setLastPoint(xforlast, aStartY+aHeight);
                p.close();
                mPathList.add(p); //add to path array.
            }
        }
    }

    public boolean isNeedUpdateStats()
    {
        // A shorter duration in the working track than in the source means the source has newer
        // points.
        return (mTrack.mTimeDiff < mTrackOrig.mTimeDiff);
    }

    public boolean isEmpty()
    {
        // A track with fewer than five points counts as empty.
        return (mTrack.getPointSize() < 5);
    }

    public int getColor()
    {
       return  mColor;
    }

    public double getMinLatitude()
    {
        return mTrack.getMinLatitude();
    }

    public double getMaxLatitude()
    {
        return mTrack.getMaxLatitude();
    }

    public double getMinLongitude()
    {
        return mTrack.getMinLongitude();
    }

    public double getMaxLongitude()
    {
        return mTrack.getMaxLongitude();
    }

    public Rect getBoundary()
    {
        // left/right hold latitude limits and top/bottom hold longitude limits, each through
        // GTLocation.toInt.
        Rect ret = new Rect();
        ret.left = GTLocation.toInt(mTrack.getMinLatitude());
        ret.right = GTLocation.toInt(mTrack.getMaxLatitude());
        ret.top = GTLocation.toInt(mTrack.getMinLongitude());
        ret.bottom = GTLocation.toInt(mTrack.getMaxLongitude());
        return ret;
    }

    public GTLocation getStart()
    {
        return mTrack.getFirstLocation();
    }

    public GTLocation getEnd()
    {
        return mTrack.getLasLocation();
    }

    public static void testCreateImages(Context aContext)
    {
        //test
        Bitmap bmp = Bitmap.createBitmap(870, 500, Bitmap.Config.ARGB_8888);
        // Draws the track returned for 2 into an 870x500 bitmap, then writes it as a JPEG at
        // quality 85 into the tracks folder.
        createChartsAsImage(SGTTrackManager.getInstance().getTrack(2), aContext, bmp);

        //for store test
        File f = new File(SGTSettings.getInstance().getTracksFolder()+"test3"+".jpg");
        try
        {
            FileOutputStream fos = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.close();
        }
        catch (FileNotFoundException fileNotFoundException)
        {
            {
            }
        }
        catch (IOException ioe)
        {
            {
            }
        }
    }

    /**
     * Create images of two chart (altitude/speed) into one image. It can be used for: export to image into desctructed list item, show overview of records...
     * @param aTrack - for which track create chart
     * @param aContext - Android context.
     * @param aDestination - where data draw. Bitmap have to prealocated. Each chart has it's own "screen". First is altitude, second speed.
     * @return TRUE - o.k., FALSE - destination missing or too small
     */
    public static boolean createChartsAsImage(GTTrack aTrack, Context aContext, Bitmap aDestination)
    {
        // Each half must be at least 64 px high. For example, 870x500 yields two 870x250 charts,
        // while a height of 127 is rejected because 63 < 64.
        if (aDestination == null || aDestination.getWidth() < 64 || aDestination.getHeight()/2 < 64) return false;

        int w = aDestination.getWidth();
        int h = aDestination.getHeight()/2;

        // One graph view serves both charts. Each chart-type switch is followed by
        // updateGraphValues so the values match the type before drawing.
        GTGraphView gw = new GTGraphView(aContext, "", true, true, w, h);
        gw.addTrack(aTrack, false);

        Bitmap up = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap down = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c_up = new Canvas(up);
        Canvas c_down = new Canvas(down);
        gw.setChartType(EGTGraphType.Graph_Type_Altitude);
        gw.updateGraphValues();
        gw.forceDraw(c_up);
        gw.setChartType(EGTGraphType.Graph_Type_Speed);
        gw.updateGraphValues();
        gw.forceDraw(c_down);

        Canvas c = new Canvas(aDestination);
        // The altitude chart fills the top half and the speed chart starts at y = h.
        c.drawBitmap(up, 0, 0, null);
        c.drawBitmap(down, 0, h, null);

        return true;
    }
}

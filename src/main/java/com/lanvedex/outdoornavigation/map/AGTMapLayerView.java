/*
 * Base view for map layers that draw polylines of geographic points. drawSegment thins the point
 * list by a zoom-based step and drops pieces whose two ends lie beyond the same side of the map
 * bounds. It projects the remaining pieces to screen pixels, clips each one to the screen
 * rectangle in drawLine, and collects the survivors in one GTPath that is drawn once. The
 * geographic test reads bounds stored by calculateBound, so that method must run before
 * drawSegment for the current view.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.util.List;

public class AGTMapLayerView extends View
{
    /**
     * Cohen–Sutherland outcode bits: a point gets at most one horizontal and one vertical bit, and
     * INSIDE means no bit is set.
     */
    private static final int INSIDE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 4;
    private static final int TOP = 8;
    
    /**
     * Map bounds copied by calculateBound; getScreenSegment compares a point's longitude against
     * them as x and its latitude as y.
     */
    private int mBoundLeft;
    private int mBoundTop;
    private int mBoundRight;
    private int mBoundBottom;

    protected Paint mPaint = new Paint();

    public AGTMapLayerView(Context aContext)
    {
        super(aContext);
    }
    
    protected void drawSegment(Canvas aCanvas, List<? extends GTLatLon> aLatLonList, Paint aPaint)
    {
        GTPath path = new GTPath();
        int listSize = aLatLonList.size();
        // The list must be non-empty, since element 0 is read before the loop.
        int prevSegment = getScreenSegment(aLatLonList.get(0).getLongitude(),
                aLatLonList.get(0).getLatitude());
        Point prev = null;
        Point curr = null;
        
        int calculatedStep = 1;
        calculatedStep = calculateStep(listSize);
        
        for (int i = 1; i < listSize; i += calculatedStep)
        {
            int currSegment = getScreenSegment(aLatLonList.get(i)
                    .getLongitude(), aLatLonList.get(i).getLatitude());
            curr = null;
            // A non-zero AND of the two outcodes means both ends are beyond the same edge, so the
            // piece cannot cross the visible area and is dropped; curr then stays null, and so
            // does prev in the next round.
            if ((currSegment & prevSegment) == 0)
            {
                curr = toPoint(aLatLonList, i);
                // When the previous segment was culled, prev is null and the start point is
                // projected from the last sampled index.
                if (prev == null)
                {
                    prev = toPoint(aLatLonList, Math.max(0, i - calculatedStep));
                }

                drawLine(path, prev.x, prev.y, curr.x, curr.y);
            }
            prev = curr;
            prevSegment = currSegment;
        }
        
        path.draw(aCanvas, aPaint);
    }

    /**
     * Clips one segment in screen pixels against 0 to screen width and 0 to screen height, then
     * adds only the part that remains. Example: for (-10, 50) to (90, 150), the first end has
     * LEFT; the left-edge step gives y = 50 + 100 * 10 / 100 = 60, so that end moves to (0, 60),
     * and the pair is accepted if the second end is on screen.
     */
    private void drawLine(GTPath path, int aX1, int aY1, int aX2, int aY2)
    {  
        float lx1 = aX1;
        float ly1 = aY1;
        float lx2 = aX2;
        float ly2 = aY2;
        
        int xmin = 0;
        int ymin = 0;
        
        int xmax = SGTSettings.getInstance().getScreenWidth();
        int ymax = SGTSettings.getInstance().getScreenHeight();
        
        float x, y;
        int outcode0, outcode1, outcodeOut;
        boolean accept = false, done = false;
        outcode0 = getScreenSegmentScreen(lx1, ly1, xmin, xmax, ymin, ymax);
        outcode1 = getScreenSegmentScreen(lx2, ly2, xmin, xmax, ymin, ymax);
        do
        {
            if ((outcode0 | outcode1) == 0)
            {
                accept = true;
                done = true;
            } else if ((outcode0 & outcode1) != 0)
            {
                done = true;
            } else
            {
                /*
                 * failed both tests, so calculate the line segment to clip from
                 * an outside point to an intersection with clip edge
                 */
                outcodeOut = (outcode0 != 0) ? outcode0 : outcode1;

                /*
                 * At least one endpoint is outside the clip rectangle; pick it.
                 */
                if ((outcodeOut & TOP) != 0)
                { /* divide line at top */
                    // The divisor cannot be zero here: the TOP bit is set on only one end, so the
                    // two y values differ; the same reasoning holds for the other edges.
                    x = lx1 + (lx2 - lx1) * (ymin - ly1) / (ly2 - ly1);
                    y = ymin;
                } else if ((outcodeOut & BOTTOM) != 0)
                { /* divide line at bottom */
                    x = lx1 + (lx2 - lx1) * (ymax - ly1) / (ly2 - ly1);
                    y = ymax;
                } else if ((outcodeOut & RIGHT) != 0)
                { /* divide line at right */
                    y = ly1 + (ly2 - ly1) * (xmax - lx1) / (lx2 - lx1);
                    x = xmax;
                } else
                { /* divide line at left */
                    y = ly1 + (ly2 - ly1) * (xmin - lx1) / (lx2 - lx1);
                    x = xmin;
                }
                /* Now we move outside point to intersection point to clip */

                if (outcodeOut == outcode0)
                {
                    lx1 = x;
                    ly1 = y;
                    outcode0 = getScreenSegmentScreen(lx1, ly1, xmin, xmax,
                            ymin, ymax);
                } else
                {
                    lx2 = x;
                    ly2 = y;
                    outcode1 = getScreenSegmentScreen(lx2, ly2, xmin, xmax,
                            ymin, ymax);
                }
            }
        } while (!done);

        if (accept)
        {
            path.add((int)lx1, (int)ly1, (int)lx2, (int)ly2);
        }
    }

    /**
     * Same outcode rule as getScreenSegment, but against bounds passed in, here the screen pixel
     * rectangle.
     */
    private int getScreenSegmentScreen(double aX, double aY, int aBoundLeft, int aBoundRight, int aBoundTop, int aBoundBottom)
    {
        int code = INSIDE;
        if (aX < aBoundLeft)
        {
            code |= LEFT;
        }
        else if (aX > aBoundRight)
        {
            code |= RIGHT;
        }
        
        if (aY < aBoundTop)
        {
            code |= TOP;
        }
        else if (aY > aBoundBottom)
        {
            code |= BOTTOM;
        }
        return code;
    }
    
    private int getScreenSegment(int aX, int aY)
    {
        int code = INSIDE;
        if (aX < mBoundLeft)
        {
            code |= LEFT;
        }
        else if (aX > mBoundRight)
        {
            code |= RIGHT;
        }
        
        if (aY < mBoundTop)
        {
            code |= TOP;
        }
        else if (aY > mBoundBottom)
        {
            code |= BOTTOM;
        }
        return code;
    }
    
    /**
     * zoomCoof is 2 raised to the map zoom, and lists longer than 5 * zoomCoof are thinned to
     * about that many points. Example: zoom 3 gives 40, so 1000 points give step 25 and 30 points
     * keep step 1.
     */
    private int calculateStep(int aListSize)
    {
        int beta = 5;
        int calculatedStep = 1;
        int zoomCoof = (int)(Math.pow(2, SGTMapManager.getInstance().getMap().getZoom()));
        if (aListSize > beta * zoomCoof)
        {
            calculatedStep = aListSize / (beta * zoomCoof);
        }
        return calculatedStep;
    }
    
    protected void calculateBound()
    {
        Rect rect = SGTMapManager.getInstance().getMap().getBound();
        mBoundLeft = rect.left;
        mBoundTop = rect.top;
        mBoundRight = rect.right;
        mBoundBottom = rect.bottom;
    }
    
    protected Point toPoint(List<? extends GTLatLon> aList, int aIndex)
    {
        GTLatLon coord = aList.get(aIndex);
        Point p = SGTMapManager.getInstance().getMap().geoToScreen(coord);
        return p;
    }
}

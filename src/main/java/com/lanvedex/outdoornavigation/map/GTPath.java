/*
 * Collects line segments in screen pixels and draws them all as one Path, with a single drawPath
 * call using the caller's paint.
 */
package com.lanvedex.outdoornavigation.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class GTPath
{
    List<GTPathSection> mList= new ArrayList<>();
    
    public void draw(Canvas aCanvas, Paint aPaint)
    {
        Point prevPos = null;
        Path path= new Path();
        for( GTPathSection pathSection : mList )
        {
            // A segment that starts where the previous one ended extends the same subpath, so
            // (0,0)-(10,0) then (10,0)-(10,10) gives one moveTo and two lineTo calls. With no
            // segments an empty path is drawn.
            if (prevPos == null || pathSection.mX0 != prevPos.x || pathSection.mY0 != prevPos.y)
            {
                //We need moveTo only in two cases: if it is first node or previous section has stopped not in current section start
                path.moveTo( pathSection.mX0, pathSection.mY0 );
            }
            path.lineTo( pathSection.mX1, pathSection.mY1 );
            prevPos = new Point(pathSection.mX1, pathSection.mY1);
        }
        aCanvas.drawPath( path, aPaint );
    }
    
    public void add(int aX0, int aY0, int aX1, int aY1)
    {
        mList.add( new GTPathSection(aX0, aY0, aX1, aY1) );
    }
    
    private class GTPathSection
    {
        public GTPathSection( int aX0, int aY0, int aX1, int aY1 )
        {
            mX0 = aX0;
            mY0 = aY0;
            mX1 = aX1;
            mY1 = aY1;
        }
        
        int mX0;
        int mY0;
        int mX1;
        int mY1;
    }
}

/*
 * Map layer that outlines downloaded map areas on screen. onDraw picks areas from the download
 * manager by mode, and drawMap projects each area's corners through the shared map. An area wider
 * than 100 pixels is filled and framed as a rounded box with up to three text rows. A narrower one
 * becomes a pushpin callout at its centre. drawText shortens each row until it fits the box.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.download.GTMapArea;
import com.lanvedex.outdoornavigation.map.download.SGTMapDownloadManager;

import java.util.List;

public class GTDownloadedMapView extends AGTMapLayerView
{
	
    /**
     * Pushpin label limits: names longer than 20 characters are cut and end with "...", and the
     * label box is at least 80 pixels wide before its padding.
     */
    static final int PUSHPIN_NAME_MAX_LENGTH = 20;
    static final int PUSHPIN_MIN_WIDTH = 80;
    private static final int TRIANGLE_X = 20;
    private static final int TRIANGLE_Y = 20;
    private static final int BORDER_X = 5;
    private static final int BORDER_Y = 5;
    private static final int TEXT_OFFSET_X = 5;
    private static final int TEXT_OFFSET_ROW1_Y = 16;
    private static final int TEXT_OFFSET_ROW2_Y = 32;
    private static final int TEXT_OFFSET_ROW3_Y = 48;
    private static final int TEXT_SIZE = 16;
    private static final int RECT_MIN_WIDTH = 100;

    private EGTDownloadedMapViewMode mMode = EGTDownloadedMapViewMode.ALL;
    
    private Paint mInnerPaint = new Paint();
    private Paint mBorderPaint;
    private Paint mTextPaint;
	
	public GTDownloadedMapView(Context aContext)
	{
		super(aContext);
		
        // Colours are ARGB: the fill and border are half transparent, and the text is opaque
        // white.
        mInnerPaint.setColor(0x7f4b4b4b);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(0x7fffffff);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
        
        mTextPaint = new Paint();
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setLinearText(true);
	}

	@Override
	protected void onDraw(Canvas aCanvas)
	{
	    GTMapArea mapArea = null;
	    String selectedMapId;
	    
	    // SINGLE draws only the selected area, MAP_TYPE draws every area sharing the selected
	    // area's map id, and ALL draws every area in the list.
	    switch(mMode)
	    {
	        case SINGLE:
	            mapArea = SGTMapDownloadManager.getInstance().getSelectedMapArea();
	            drawMap(aCanvas, mapArea);
	            break;
	            
	        case MAP_TYPE:
	            // This mode needs a selected area, since its map id is read directly; SINGLE
	            // instead passes a null area to drawMap, which skips it.
	            selectedMapId = SGTMapDownloadManager.getInstance().getSelectedMapArea().getMapId();
	            List<GTMapArea> mapAreaList = SGTMapDownloadManager.getInstance().getMapAreaList();
	            for (GTMapArea area : mapAreaList)
	            {
	                if (selectedMapId.equals(area.getMapId()))
	                {	                    
	                    drawMap(aCanvas, area);
	                }
	            }
	            break;
	            
	        case ALL:
	            mapAreaList = SGTMapDownloadManager.getInstance().getMapAreaList();
	            for (GTMapArea area : mapAreaList)
	            {
	                drawMap(aCanvas, area);
	            }
	            break;
	    }
	}
	
	private void drawMap(Canvas aCanvas, GTMapArea aDownloadedMap)
	{
        if (aDownloadedMap != null)
        {
            // The top-left corner comes from the top and left edges and the bottom-right corner
            // from the bottom and right edges; their horizontal distance decides between box and
            // pushpin.
            Point leftTop = (Point) SGTMapManager.getInstance().getMap()
                    .geoToScreen(new GTLatLon(aDownloadedMap.getTop(),
                            aDownloadedMap.getLeft()));
            Point rightBottom = (Point) SGTMapManager.getInstance().getMap()
                    .geoToScreen(new GTLatLon(aDownloadedMap.getBottom(),
                            aDownloadedMap.getRight()));
            
            RectF screenRect = new RectF(leftTop.x, leftTop.y,
                    rightBottom.x, rightBottom.y);

            if (screenRect.width() > RECT_MIN_WIDTH)
            {
                drawMapRect(aCanvas, aDownloadedMap, screenRect);
            }
            else
            {
                drawMapPushpin(aCanvas, aDownloadedMap);
            }
        }	    
	}
	
	private void drawMapRect(Canvas aCanvas, GTMapArea aDownloadedMap, RectF aScreenRect)
	{
        float border_x = BORDER_X;
        float border_y = BORDER_Y;
        
        // The same rounded rectangle is filled first and then stroked, so the border sits on top
        // of the fill.
        aCanvas.drawRoundRect(aScreenRect, border_x, border_y, mInnerPaint);
        aCanvas.drawRoundRect(aScreenRect, border_x, border_y, mBorderPaint);

        String row1 = aDownloadedMap.getName();

        drawText(aCanvas, aScreenRect, row1, TEXT_OFFSET_ROW1_Y);
        
        // Only outside SINGLE mode are the map source name and the download quality with its zoom
        // range added; the quality value indexes the resource array and must lie within it.
        if (mMode != EGTDownloadedMapViewMode.SINGLE)
        {   
            GTOnlineMap onlinemap = SGTOnlineMapStore.getInstance().getOnlineMap(aDownloadedMap.getMapId());
            
            if (onlinemap != null)
            {
                String row2 = onlinemap.getName();
                drawText(aCanvas, aScreenRect, row2, TEXT_OFFSET_ROW2_Y);
            }
            
            String[] mapDownloadQualityArray = this.getResources().getStringArray(R.array.map_download_quality_array);
            
            // Row 3 is the quality label, a space, the quality name and the zoom range in
            // brackets, so zooms 10 and 15 end the row with "(10-15)".
            String row3 = this.getResources().getString(R.string.map_download_download_quality) + " " + mapDownloadQualityArray[aDownloadedMap.getQuality()] + " (" + aDownloadedMap.getMinZoom() + "-" + aDownloadedMap.getMaxZoom() + ")";
            drawText(aCanvas, aScreenRect, row3, TEXT_OFFSET_ROW3_Y);
        }
	}
	
	private void drawMapPushpin(Canvas aCanvas, GTMapArea aDownloadedMap)
	{
        String name = aDownloadedMap.getName();
        
        if (name.length() > PUSHPIN_NAME_MAX_LENGTH)
        {
            name = name.substring(0, PUSHPIN_NAME_MAX_LENGTH) + "...";
        }
        
        Rect textSize = new Rect();
        mTextPaint.getTextBounds(name, 0, name.length(), textSize);
        // Example: text bounds of 60 by 12 give a box 90 wide and 22 high.
        int textHeight = textSize.height() + 10;
        int width = Math.max(textSize.width(), PUSHPIN_MIN_WIDTH) + 10;
        Path tPath = new Path();
        tPath.setFillType(Path.FillType.EVEN_ODD);
        
        // The pushpin sits at the plain average of the area's edges in latitude and longitude.
        double latMiddle = (aDownloadedMap.getTop() + aDownloadedMap.getBottom()) / 2.0;
        double lonMiddle = (aDownloadedMap.getLeft() + aDownloadedMap.getRight()) / 2.0;
        GTLatLon centerHS = new GTLatLon(latMiddle, lonMiddle);
        Point center = (Point) SGTMapManager.getInstance().getMap().geoToScreen(centerHS);
        // The outline runs from the tip at the centre to (x+20, y-20), right along the box bottom
        // to x+width, up by the box height, left to x and straight down to the tip, forming the
        // pointer under the box's left end. With a 90 by 22 box the box spans y-42 to y-20, and
        // the text baseline lies at y-42+16 = y-26.
        Point triangleTop = new Point(center.x, center.y);
        Point textLeftBottom = new Point(center.x + TRIANGLE_X, center.y
                - TRIANGLE_Y);
        Point textRightBottom = new Point(center.x + width, center.y
                - TRIANGLE_Y);
        Point textRightTop = new Point(center.x + width, center.y
                - TRIANGLE_Y - textHeight);
        Point textLeftTop = new Point(center.x, center.y - TRIANGLE_Y
                - textHeight);
        
        tPath.moveTo(triangleTop.x, triangleTop.y);
        tPath.lineTo(textLeftBottom.x, textLeftBottom.y);
        tPath.lineTo(textRightBottom.x, textRightBottom.y);
        tPath.lineTo(textRightTop.x, textRightTop.y);
        tPath.lineTo(textLeftTop.x, textLeftTop.y);
        tPath.lineTo(triangleTop.x, triangleTop.y);
        tPath.close();
        aCanvas.drawPath(tPath, mInnerPaint);
        aCanvas.drawPath(tPath, mBorderPaint);
        
        aCanvas.drawText(name, center.x + TEXT_OFFSET_X,
                center.y - TRIANGLE_Y - textHeight + TEXT_OFFSET_ROW1_Y,
                mTextPaint);
	}
	
    /**
     * Tries the full text, then ever shorter prefixes with "..." appended, and draws the first one
     * narrower than the box width minus 10 pixels of padding. If none fits, or the text is empty,
     * nothing is drawn. Example: a box 120 wide leaves 110 pixels.
     */
    private void drawText(Canvas aCanvas, RectF aScreenRect, String aText, int aPosY)
    {
        float padding = 2 * TEXT_OFFSET_X;
        float availableLength = aScreenRect.width() - padding;
        Rect currentBounds = new Rect();
        String text;
        
        for (int j = aText.length(); j > 0; j--)
        {
            text = aText.substring(0, j);
            
            if (j != aText.length())
            {
                text += "...";
            }
                   
            mTextPaint.getTextBounds(text, 0, text.length(),
                    currentBounds);
            
            if (currentBounds.width() < availableLength)
            {
                aCanvas.drawText(text, aScreenRect.left
                        + TEXT_OFFSET_X, aScreenRect.top + aPosY,
                        mTextPaint);
                break;
            }
        }     
    }
    
    public void setMode(EGTDownloadedMapViewMode aMode)
    {
        mMode = aMode;
    }
    
    public EGTDownloadedMapViewMode getMode()
    {
        return mMode;
    }
    
    public enum EGTDownloadedMapViewMode
    {
        SINGLE, MAP_TYPE, ALL
    }
}

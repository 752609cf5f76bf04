/*
 * Draws a point-of-interest marker on an Android Canvas: a filled box in the poi's colour sitting
 * above the screen point, a small triangle pointing down to that point, a black outline, an icon,
 * and, for every type except photos, the shortened name and the distance from a given location.
 * drawPoi first runs one of three sizing helpers, chosen by poi type, which fill the shared fields
 * mName, mHeight and mWidth that the later drawing steps read, so a helper must always run before
 * those fields are used. Sizes are worked out once and cached on the GTPoi through
 * setHeight/setWidth, and later calls reuse them. getBackroundRectWiki repeats the wiki sizing
 * statically and takes the screen position from the map.
 */
package com.lanvedex.outdoornavigation.poi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.SGTMapManager;
import com.lanvedex.outdoornavigation.poi.GTPoi.EGTPoiType;

import java.lang.ref.WeakReference;

public class GTPoiDrawer {	

	private Bitmap mBitmapFlag;
	private Bitmap mBitmapWikiLogo;
	/**
	 * Held weakly so the drawer does not keep the Context alive; get() returns null once it has
	 * been collected, and that result is passed straight to the length formatter.
	 */
	private WeakReference<Context> mContext;
	
	/**
	 * Size of the pointer triangle in raw pixels, never scaled by density, so the box always
	 * floats exactly 20 pixels above the anchor point.
	 */
	private static final int TRIANGLE_X = 20;
	private static final int TRIANGLE_Y = 20;
	
	private static final int POI_MARGIN_X = 2;
	private static final int POI_MARGIN_Y = 2;	
	
	private static final int PHOTO_POI_MARGIN_X = 2;
	private static final int PHOTO_POI_MARGIN_Y = 2;	
	
	private static final int TEXT_OFFSET_X = 10;
	private static final int NAME_TEXT_OFFSET_Y = 50;
	private static final int DISTANCE_TEXT_OFFSET_Y = 30;
	
	private static final int NAME_TEXT_SIZE = 18;
	private static final int DISTANCE_TEXT_SIZE = 12;
	
	private static final int WIKI_NAME_TEXT_SIZE = 18;
	private static final int WIKI_DISTANCE_TEXT_SIZE = 12;
	
	private static final int MIN_TEXT_WIDTH = 66;
	
	private String mName;
	private GTLocation mLocation;
	/**
	 * Names longer than this are cut to their first 20 characters plus "...", so a 25-character
	 * name becomes 23 characters.
	 */
	private static int POI_NAME_MAX_LENGTH = 20;
	
	private Point mScreenPos;
	/**
	 * Null from the poi's getters means no size has been cached yet, which is why these are boxed
	 * Integers.
	 */
	private Integer mWidth;
	private Integer mHeight;
	private Paint mPaintBorder;

	public GTPoiDrawer(Context aContext) {
		init(aContext);
	}
	
	private void init(Context aContext) {
		mContext = new WeakReference<Context>(aContext);
		mBitmapFlag = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.flag);
		mBitmapWikiLogo = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.wiki_logo);
		mPaintBorder = initPaintBorder();
	}
	
	private Paint initPaintBorder() {
			Paint tmp = new Paint();
			tmp.setColor(Color.BLACK);
			tmp.setStrokeWidth(1.0f);
			tmp.setStrokeJoin(Join.MITER);
			tmp.setStyle(Style.STROKE);
			return tmp;
	}
	
	private Paint initPaintFontDistanceRescue(float density) {
		Paint tmp = new Paint();
		tmp.setColor(Color.RED);
		tmp.setTextSize(DISTANCE_TEXT_SIZE * density);
		tmp.setTypeface(Typeface.DEFAULT_BOLD);
		tmp.setAntiAlias(true);
		tmp.setFilterBitmap(true);
		return tmp;
	}
	
	private Paint initPaintFontDistance(float density) {
		Paint tmp = new Paint();
		tmp.setColor(Color.WHITE);
		tmp.setTextSize(DISTANCE_TEXT_SIZE * density);
		tmp.setTypeface(Typeface.DEFAULT_BOLD);
		tmp.setAntiAlias(true);
		tmp.setFilterBitmap(true);
		return tmp;
	}
	
	private Paint initPaintFontRescue(float density) {
		Paint tmp = new Paint();
		tmp.setColor(Color.RED);
		tmp.setTextSize(NAME_TEXT_SIZE * density);
		tmp.setTypeface(Typeface.DEFAULT_BOLD);
		tmp.setAntiAlias(true);
		tmp.setFilterBitmap(true);
		return tmp;
	}	
	
	private Paint initPaintFont(float density) {
		Paint tmp = new Paint();
		tmp.setColor(Color.WHITE);
		tmp.setTextSize(NAME_TEXT_SIZE * density);
		tmp.setTypeface(Typeface.DEFAULT_BOLD);
		tmp.setAntiAlias(true);
		tmp.setFilterBitmap(true);
		return tmp;
	}
	
	private static Paint initWikiFont(float density) {
		Paint tmp = new Paint();
		tmp.setColor(Color.WHITE);
		tmp.setTextSize(WIKI_NAME_TEXT_SIZE * density);
		tmp.setTypeface(Typeface.DEFAULT_BOLD);
		tmp.setAntiAlias(true);
		tmp.setFilterBitmap(true);
		return tmp;
	}
	
	private static Paint initWikiDistanceFont(float density) {
		Paint tmp = new Paint();
		tmp.setColor(Color.WHITE);
		tmp.setTextSize(WIKI_DISTANCE_TEXT_SIZE * density);
		tmp.setTypeface(Typeface.DEFAULT_BOLD);
		tmp.setAntiAlias(true);
		tmp.setFilterBitmap(true);
		return tmp;
	}	
	
	public void drawPoi(Canvas aCanvas, GTPoi aPoi, Point aScreenPos, GTLocation aLocation) {
		drawPoi(aCanvas, aPoi, aScreenPos, aLocation, true);
	}
	
	/**
	 * With caltWithDensity false the density is forced to 1, so every size is in raw pixels. A
	 * size already cached on the poi is reused whatever density the call uses.
	 */
	public void drawPoi(Canvas aCanvas, GTPoi aPoi, Point aScreenPos, GTLocation aLocation, boolean caltWithDensity) {
		GTMain app = GTMain.getInstance();
		DisplayMetrics metrics = app.getApplicationContext().getResources().getDisplayMetrics();			
		float density = metrics.density;
		if (!caltWithDensity)
			density = 1;
		mScreenPos = aScreenPos;
		mLocation = aLocation;
		if (aPoi.getType() == GTPoi.EGTPoiType.PHOTO_POI) {
			calculatePhotoPoiDimensions(aPoi, density);
		} else if (aPoi.getType() == GTPoi.EGTPoiType.GEONAME_POI) {
			calculateWikiPoiDimensions(aPoi, density);
		} else {
			calculatePoiDimensions(aPoi, density);
		}
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);		
		mPaint.setColor(aPoi.getColor());			
		// The same box later anchors the outline path, so its top edge, y - 20 - mHeight, is also
		// the reference for every icon offset below.
		Rect background = backgroundRect(aPoi.getType(), mScreenPos, mHeight, mWidth, density);				
		aCanvas.drawRect(background, mPaint);
		// A poi without its own small bitmap falls back to the wiki logo for geoname pois and to
		// the flag for all other types.
		Bitmap bitmap = aPoi.getSmallBitmap();				
		if (bitmap == null) {
			if (aPoi.getType() == EGTPoiType.GEONAME_POI)
				bitmap = mBitmapWikiLogo;
			else
				bitmap = mBitmapFlag;
		}
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			switch (aPoi.getType()) {
			case PHOTO_POI:
				// Centres the bitmap in an 80*density square inside the margin; at density 2 a
				// 100-pixel-wide bitmap gets x offset 2 + (160 - 100) / 2 = 32.
				aCanvas.drawBitmap(bitmap, mScreenPos.x + PHOTO_POI_MARGIN_X + (80*density - w)/2, mScreenPos.y - TRIANGLE_Y - mHeight + PHOTO_POI_MARGIN_Y + (80*density - h)/2, initPaintFont(density));
				break;
			case GEONAME_POI:
				aCanvas.drawBitmap(bitmap, mScreenPos.x + PHOTO_POI_MARGIN_X + (48*density - w)/2, mScreenPos.y - TRIANGLE_Y - mHeight + POI_MARGIN_Y + (48*density - h)/2, initWikiFont(density));
				break;
			// Rescue pois ignore the bitmap and paint a red plus from two 12 by 36 pixel bars in
			// fixed, unscaled pixel offsets: a vertical bar at x 18 to 30 and a horizontal one at
			// y 18 to 30.
			case RESCUE_POI:				
				aCanvas.drawRect(mScreenPos.x + PHOTO_POI_MARGIN_X + 18, mScreenPos.y - TRIANGLE_Y - mHeight + PHOTO_POI_MARGIN_Y + 6, mScreenPos.x + PHOTO_POI_MARGIN_X + 30, mScreenPos.y - TRIANGLE_Y - mHeight + PHOTO_POI_MARGIN_Y + 42, initPaintFontRescue(density));
				aCanvas.drawRect(mScreenPos.x + PHOTO_POI_MARGIN_X + 6, mScreenPos.y - TRIANGLE_Y - mHeight + PHOTO_POI_MARGIN_Y + 18, mScreenPos.x + PHOTO_POI_MARGIN_X + 42, mScreenPos.y - TRIANGLE_Y - mHeight + PHOTO_POI_MARGIN_Y + 30, initPaintFontRescue(density));
				break;
			default:
				aCanvas.drawBitmap(bitmap, mScreenPos.x + POI_MARGIN_X + (48*density - w)/2, mScreenPos.y - TRIANGLE_Y - mHeight + POI_MARGIN_Y + (48*density - h)/2, initPaintFont(density));
				break;
			}
		}		

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);

		// Right triangle whose right angle sits at the box's bottom-left corner and whose tip is
		// the anchor point itself.
		Point point1_draw = new Point(mScreenPos.x, mScreenPos.y);
		Point point2_draw = new Point(mScreenPos.x + TRIANGLE_X, mScreenPos.y - TRIANGLE_Y);
		Point point3_draw = new Point(mScreenPos.x, mScreenPos.y - TRIANGLE_Y);

		path.moveTo(point1_draw.x, point1_draw.y);
		path.lineTo(point2_draw.x, point2_draw.y);
		path.lineTo(point3_draw.x, point3_draw.y);
		path.lineTo(point1_draw.x, point1_draw.y);
		path.close();

		aCanvas.drawPath(path, mPaint);		

		Path path2 = new Path();

		// The outline starts at the tip, climbs the triangle's slanted side, runs around the box's
		// right and top edges and drops down the shared left edge back to the tip.
		Point p1 = new Point(mScreenPos.x, mScreenPos.y);
		Point p2 = new Point(mScreenPos.x + TRIANGLE_X, mScreenPos.y - TRIANGLE_Y);
		Point p3 = new Point(background.right, background.bottom);
		Point p4 = new Point(background.right, background.top);
		Point p5 = new Point(background.left, background.top);

		path2.moveTo(p1.x, p1.y);
		path2.lineTo(p2.x, p2.y);
		path2.lineTo(p3.x, p3.y);
		path2.lineTo(p4.x, p4.y);
		path2.lineTo(p5.x, p5.y);
		path2.lineTo(p1.x, p1.y);
		path2.close();
				
		aCanvas.drawPath(path2, mPaintBorder);
		aCanvas.drawLine(p1.x, p1.y, p2.x, p2.y, mPaintBorder);

		// Photo markers carry no text; the other types put it to the right of the 48-pixel icon
		// area, at x + 60 * density.
		if (aPoi.getType() != EGTPoiType.PHOTO_POI) {
			if (aPoi.getType() == EGTPoiType.GEONAME_POI) {
				// Baselines hang off half the box height; at density 2 the box is 104 high, so the
				// name sits at y - 77 and the distance at y - 37.
				aCanvas.drawText(mName, mScreenPos.x + (TEXT_OFFSET_X + POI_MARGIN_X + 48)*density, mScreenPos.y - (mHeight/2 + 25), initWikiFont(density));
				
				// The distance line appears only when a reference location was passed; the name is
				// always drawn.
				if (mLocation != null) {
					double distance = SGTUtils.distance(aPoi.getLocation().getLatitudeD(), aPoi.getLocation().getLongitudeD(), 
							mLocation.getLatitudeD(), mLocation.getLongitudeD());
			
					String distanceStr = SGTUtils.getFormattedLength(mContext.get(), SGTSettings.getInstance(), distance);
					aCanvas.drawText(distanceStr, mScreenPos.x + (TEXT_OFFSET_X + POI_MARGIN_X + 48)*density, mScreenPos.y - (mHeight/2 - 15), initWikiDistanceFont(density));
				}
			} else  {
				aCanvas.drawText(mName, mScreenPos.x + (TEXT_OFFSET_X + POI_MARGIN_X + 48)*density, mScreenPos.y - (mHeight/2 + 25), aPoi.getType() == EGTPoiType.RESCUE_POI ? initPaintFontRescue(density) : initPaintFont(density));
				
				if (mLocation != null) {
					double distance = SGTUtils.distance(aPoi.getLocation().getLatitudeD(), aPoi.getLocation().getLongitudeD(), mLocation.getLatitudeD(), mLocation.getLongitudeD());
			
					String distanceStr = SGTUtils.getFormattedLength(mContext.get(), SGTSettings.getInstance(), distance);
					aCanvas.drawText(distanceStr, mScreenPos.x + (TEXT_OFFSET_X + POI_MARGIN_X + 48)*density, mScreenPos.y - (mHeight/2 - 15), aPoi.getType() == EGTPoiType.RESCUE_POI ? initPaintFontDistanceRescue(density) : initPaintFontDistance(density));
				}
			}
		}
	}

	/**
	 * Generic sizing. The name is always re-truncated, because drawPoi needs mName even when the
	 * size is already cached. Uncached example at density 2 with a 150-pixel text: height (2 + 48
	 * + 2) * 2 = 104, width 40 + 52 + max(150, 66) + 64 = 306. The margins and the minimum text
	 * width stay unscaled here.
	 */
	private void calculatePoiDimensions(GTPoi aPoi, float density) {	
		mName = aPoi.getName();
		if (mName.length() > POI_NAME_MAX_LENGTH) {
			mName = mName.substring(0, POI_NAME_MAX_LENGTH) + "...";
		}
		mHeight = aPoi.getHeight();
		mWidth = aPoi.getWidth();
				
		if (mHeight == null || mWidth == null) {				
			Rect bound = new Rect();				

			Paint mPaintFont = initPaintFont(density);				
			mPaintFont.getTextBounds(mName, 0, mName.length(), bound);	
			mHeight = (int) ((POI_MARGIN_Y + 48 + POI_MARGIN_Y) * density);
			aPoi.setHeight(mHeight);
			mWidth = (int) (20 * density + (POI_MARGIN_X + 48 + POI_MARGIN_X) + Math.max(bound.width(), MIN_TEXT_WIDTH) + 32 * density);
			aPoi.setWidth(mWidth);
		}
	}
	
	/**
	 * Same as the generic sizing, except the text is measured with the wiki font and the minimum
	 * text width is scaled. At density 2 a 100-pixel text is widened to 132, giving 40 + 52 + 132
	 * + 64 = 288.
	 */
	private void calculateWikiPoiDimensions(GTPoi aPoi, float density) {	
		mName = aPoi.getName();
		if (mName.length() > POI_NAME_MAX_LENGTH) {
			mName = mName.substring(0, POI_NAME_MAX_LENGTH) + "...";
		}
		mHeight = aPoi.getHeight();
		mWidth = aPoi.getWidth();
				
		if (mHeight == null || mWidth == null) {				
			Rect bound = new Rect();				

			Paint mPaintFontWiki = initWikiFont(density);				
			mPaintFontWiki.getTextBounds(mName, 0, mName.length(), bound);	
			mHeight = (int) ((POI_MARGIN_Y + 48 + POI_MARGIN_Y) * density);
			aPoi.setHeight(mHeight);
			mWidth = (int) (20 * density + (POI_MARGIN_X + 48 + POI_MARGIN_X) + Math.max(bound.width(), MIN_TEXT_WIDTH * density) + 32 * density);
			aPoi.setWidth(mWidth);
		}
	}
	
	/**
	 * Photo boxes have a fixed size of 84 by 116 units times density, with no text measured; mName
	 * is left as it was, since photos draw no text.
	 */
	private void calculatePhotoPoiDimensions(GTPoi aPoi, float density) {				
		mHeight = aPoi.getHeight();
		mWidth = aPoi.getWidth();
				
		if (mHeight == null || mWidth == null) {							
			mHeight = (int) ((PHOTO_POI_MARGIN_Y + 80 + PHOTO_POI_MARGIN_Y) * density);
			aPoi.setHeight(mHeight);
			mWidth = (int) ((PHOTO_POI_MARGIN_X + 80 + PHOTO_POI_MARGIN_X) * density + 32 * density);
			aPoi.setWidth(mWidth);
		}
	}

	/**
	 * Gives the same box drawPoi fills without drawing anything. As a side effect it caches the
	 * size on the poi and overwrites this drawer's shared fields.
	 */
	public Rect backgroundRect(GTPoi aPoi, Point aScreenPos, float density) {
		mScreenPos = aScreenPos;
		if (aPoi.getType() == GTPoi.EGTPoiType.PHOTO_POI) {
			calculatePhotoPoiDimensions(aPoi, density);						
		} else if (aPoi.getType() == GTPoi.EGTPoiType.GEONAME_POI) {
			calculateWikiPoiDimensions(aPoi, density);
		} else {
			// Every other type goes through the generic sizing
			// here. It only takes effect when no size is cached yet.
			calculatePoiDimensions(aPoi, density);
		}
		
		return backgroundRect(aPoi.getType(), mScreenPos, mHeight, mWidth, density);
	}
	
	/**
	 * The box's left edge lines up with the anchor x and its bottom is 20 pixels above the anchor;
	 * x=100, y=300, h=104, w=306 gives (100, 176, 406, 280).
	 */
	private Rect backgroundRect(GTPoi.EGTPoiType aPoiType,Point aScreenPos, int aHeight, int aWidth, float density) {
		Rect r = new Rect(aScreenPos.x, aScreenPos.y - aHeight - TRIANGLE_Y, aScreenPos.x + aWidth, aScreenPos.y - TRIANGLE_Y);
		return r;
	}
	
	/**
	 * Always uses the display density, with no override. It shares the poi's size cache with
	 * calculateWikiPoiDimensions, so whichever of the two runs first fixes the size.
	 */
	public static Rect getBackroundRectWiki(GTPoi aPoi) {
		GTMain app = GTMain.getInstance();
		DisplayMetrics metrics = app.getApplicationContext().getResources().getDisplayMetrics();			
		String name = aPoi.getName();
		
		if (name.length() > POI_NAME_MAX_LENGTH) {
			name = name.substring(0, POI_NAME_MAX_LENGTH) + "...";
		}
		Integer height = aPoi.getHeight();
		Integer width = aPoi.getWidth();
			
		if (height == null || width == null) {				
			Rect bound = new Rect();				
			
			Paint mPaintFontWiki = initWikiFont(metrics.density);				
			mPaintFontWiki.getTextBounds(name, 0, name.length(), bound);	
			height = (int) ((POI_MARGIN_Y + 48 + POI_MARGIN_Y) * metrics.density);
			aPoi.setHeight(height);
			width = (int) (20 * metrics.density + (POI_MARGIN_X + 48 + POI_MARGIN_X) + Math.max(bound.width(), MIN_TEXT_WIDTH * metrics.density) + 32 * metrics.density);
			aPoi.setWidth(width);				
		}
	
		// The anchor comes from projecting the poi's location through the current map, not from a
		// caller-supplied point.
		Point screenpos = SGTMapManager.getInstance().getMap().geoToScreen(aPoi.getLocation());
		Rect r = new Rect(screenpos.x , screenpos.y - height - TRIANGLE_Y, screenpos.x + width, screenpos.y - TRIANGLE_Y);
		return r;
	}
}

/*
 * Builds five shared layout descriptors once and lets tool views switch which one is current; each
 * descriptor holds the text paints, background paints, preferred size and text anchor points for
 * one tool layout. The first view built from any subclass runs initialize. It reads the screen
 * type from SGTSettings and fills every slot of the static array with one of three sets of values:
 * fixed 320x480 values, fixed 480x800 values, or, for any other screen type, values where slot 0
 * is scaled by width/480 and height/800. Each constructor then points the static mCurrentPaintDesc
 * at the slot last chosen through changePaintDesc, so every instance shares one current
 * descriptor. changePaintDesc does nothing until some view has been constructed.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

/**
 * base class of the tool views
 * For support different screen resolutions OutdoorLanveDex, 
 * we initialize GTToolPaintDesc according to screen resolution
 * the parameters are calculated by 480x800 screen resolution
 * For example:
 * 		mHeadStartY - the text bottom point Y, row ending
 * 		mValueStartX - the value text end point X, aligned right
 * 		mUnitStartX - the unit text end point X, aligned right
 * 
 */
public abstract class AGTToolViewBase extends View {
    /**
     * One tool layout in pixels: the preferred size covers the whole view, mBondary is the inset
     * background rectangle, mHeadRect is the header band across its top, and the start fields are
     * text anchors. The class is an inner (non-static) class, so every instance needs an enclosing
     * view object, which is why the descriptors are created inside the instance method initialize
     * rather than in a static context.
     */
    protected class GTToolPaintDesc{
    	/**
    	 * initialize sets this paint to CENTER alignment, so the x given to drawText is the middle
    	 * of the header text, while mHeadStartY is its baseline.
    	 */
    	public Paint mHeadPaint = new Paint();
    	/**
    	 * Set to RIGHT alignment and a bold typeface, so mValueStartX is the x where the value
    	 * text ends, not where it starts.
    	 */
    	public Paint mValuePaint = new Paint();
    	/**
    	 * Also RIGHT aligned, so mUnitStartX marks the right end of the unit text.
    	 */
    	public Paint mUnitPaint = new Paint();
    	/**
    	 * initialize always derives right and bottom from the preferred size minus an inset, so a
    	 * new preferred size also needs this rectangle recomputed.
    	 */
    	protected Rect mBondary = new Rect();
    	/**
    	 * initialize sets only the color here, so drawing with it uses Paint's default fill style.
    	 */
    	protected Paint mBackPaint = new Paint();
    	/**
    	 * Paint for the header band drawn over mHeadRect; like mBackPaint, only its color is set.
    	 */
    	protected Paint mHeadBackPaint = new Paint();
    	/**
    	 * Stays 0 until initialize assigns a per-slot size; both preferred values are pixels.
    	 */
    	protected int mPreferredWidth = 0;
    	protected int mPreferredHeight = 0;
    	/**
    	 * Baseline y of the header text, derived from the header height, the inset and the header
    	 * text size.
    	 */
    	protected int mHeadStartY = 0;
    	/**
    	 * Shares left, right and top with mBondary, and its bottom is top plus the slot's header
    	 * height.
    	 */
    	protected Rect mHeadRect = new Rect(0, 0, 0, 0);
    	/**
    	 * Value and unit anchors: the x values are right ends because of RIGHT alignment, and the
    	 * y values are baselines.
    	 */
    	protected int mValueStartX = 0;
    	protected int mValueStartY = 0;
    	/**
    	 * In every slot except the small 320x480 one, this x equals mValueStartX, so the value and
    	 * unit end at the same x.
    	 */
    	protected int mUnitStartX = 0;
    	protected int mUnitStartY = 0;
    }

    // The context of this view
    protected Context mBaseContext = null;
    // Computer ID of the computer
    protected int mComputerID;
    // Instance of the SGTTripComputer
    protected SGTTripComputer mTripComputer = SGTTripComputer.getInstance();
    
    /** Paint of current display */
    protected static GTToolPaintDesc mCurrentPaintDesc = null;
    
    /** Paints for a particular tool view */
    private static GTToolPaintDesc marrPaintDesc[] = new GTToolPaintDesc[5];
    /** The index of the array PaintDesc */
    private static int mIndexOfArray = 0;
    /**
     * Initialized marrPaintDesc array flag
     */
    private static boolean mInitialized = false;
	/**
	 * Fetched when the view is constructed; initialize takes its own SGTSettings.getInstance()
	 * reference instead of reading this field.
	 */
	protected SGTSettings mSettings = SGTSettings.getInstance();
    
    /**
     * Makes one of the five shared descriptors current for all tool views at once, because both
     * the index and mCurrentPaintDesc are static. A call with an index outside 0..4, or one made
     * before any view has been constructed, is dropped entirely and is not remembered. For
     * example, after the first view exists, changePaintDesc(3) makes the small layout current, and
     * any view constructed later also starts on slot 3.
     */
    public static void changePaintDesc(int aIndex){
    	// The range check keeps the array access in bounds, and the initialized check stops a
    	// selection from pointing at slots that are still null.
    	if ((aIndex < 0 || aIndex > 4) || (!mInitialized)) {
    		// the index is not in range OR the paint desc is not initialized
    		return;
    	}
    	// The index is stored apart from the descriptor so that the constructor can reapply it to
    	// views created later.
    	mIndexOfArray = aIndex;
    	// After initialize all five slots are filled, so this check only guards the case where a
    	// slot is null.
    	if (marrPaintDesc[aIndex] != null){
    		mCurrentPaintDesc = marrPaintDesc[aIndex];
    	}
    }
    
    /**
     * The body runs only while the static flag is false, so the first view to be constructed fills
     * the descriptors and all later views reuse them unchanged. Every branch of the switch assigns
     * all five slots, and the existing labels give their roles: 0 default or middle tool, 1 and 2
     * normal views, 3 small view with icon, 4 dashboard.
     */
    private void initialize(){
    	if (!mInitialized){
    		// The screen type is read only during this first run, so a later change in settings
    		// never rebuilds the descriptors.
    		SGTSettings sett = SGTSettings.getInstance();
    		// All five descriptors exist before the switch, so each branch only sets values on
    		// objects that are already there.
    		marrPaintDesc[0] = new GTToolPaintDesc();
    		marrPaintDesc[1] = new GTToolPaintDesc();
    		marrPaintDesc[2] = new GTToolPaintDesc();
    		marrPaintDesc[3] = new GTToolPaintDesc();
    		marrPaintDesc[4] = new GTToolPaintDesc();

            // Two screen types get hand-tuned pixel values. Any other value falls to default,
            // which scales slot 0 from the 480x800 numbers and gives slots 1 to 4 exactly the
            // fixed 480x800 numbers.
            switch(sett.getScreenType()){
            // In this case every slot uses the same inset on all four sides: 5 for slots 0 to 2
            // and 4 for slots 3 and 4.
            case SCREEN_TYPE_320x480:
                // Normal (WQVGA) tool view size (320x480 screen)
                // Middle tool view size (320x480 screen)
                marrPaintDesc[0].mPreferredWidth = 140;
                // Slot 0 here is 140 by 132 pixels; the rectangle and anchor values below are all
                // measured from this size.
                marrPaintDesc[0].mPreferredHeight = 132;
                
                {
            		// headHeight is the header band height and bondary the inset. Both are
            		// block-local, so each slot can reuse the names with its own values.
            		int headHeight = 20;
            		int bondary = 5;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[0].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    // Text sizes are in pixels. The header size must be set before mHeadStartY is
                    // computed, because that formula reads it back from the paint.
                    marrPaintDesc[0].mHeadPaint.setTextSize(16);
                    marrPaintDesc[0].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[0].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[0].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[0].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[0].mValuePaint.setTextSize(28);
                    marrPaintDesc[0].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[0].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[0].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[0].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[0].mUnitPaint.setTextSize(12);
                    marrPaintDesc[0].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[0].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[0].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[0].mBondary.left = bondary;
                    // With width 140, height 132 and inset 5, the background rectangle is left 5,
                    // top 5, right 135, bottom 127.
                    marrPaintDesc[0].mBondary.top = bondary;
                    marrPaintDesc[0].mBondary.right = marrPaintDesc[0].mPreferredWidth - bondary;
                    marrPaintDesc[0].mBondary.bottom = marrPaintDesc[0].mPreferredHeight - bondary;
                    
                    // Every slot in every branch uses the same two ARGB constants for background
                    // and header, so changing the look means editing each copy.
                    marrPaintDesc[0].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[0].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    // The header band spans the rectangle's width from its top edge: here left 5,
                    // right 135, top 5, bottom 25.
                    marrPaintDesc[0].mHeadRect.left = marrPaintDesc[0].mBondary.left;
                    marrPaintDesc[0].mHeadRect.right = marrPaintDesc[0].mBondary.right;
                    marrPaintDesc[0].mHeadRect.top = marrPaintDesc[0].mBondary.top;
                    marrPaintDesc[0].mHeadRect.bottom = marrPaintDesc[0].mHeadRect.top + headHeight;
                    
                    //Head pos
                    int headpos = (headHeight + 5); 
                    // Worked value: headpos is 20 + 5 = 25, and (20 + 5 - 16) / 2 is 4 with
                    // integer division, so the header baseline is 21, inside the band that ends at
                    // 25.
                    marrPaintDesc[0].mHeadStartY = headpos - (headHeight + bondary - (int) marrPaintDesc[0].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[0].mValueStartX = marrPaintDesc[0].mPreferredWidth - 12;
                    // The value and unit baselines are fixed numbers; they do not follow the text
                    // sizes set above.
                    marrPaintDesc[0].mValueStartY = 78;
                    //Unit text pos. 
                    marrPaintDesc[0].mUnitStartX = marrPaintDesc[0].mPreferredWidth - 12;
                    marrPaintDesc[0].mUnitStartY = 119;                
                }
                
                
                // Normal (normal view) tool view size (320x480 screen)
                marrPaintDesc[1].mPreferredWidth = 288;
                // Slot 1 here is 288 by 203, so the rectangle becomes left 5, top 5, right 283,
                // bottom 198.
                marrPaintDesc[1].mPreferredHeight = 203;
                {
                    // A taller 40 pixel header than slot 0, with the same 5 pixel inset.
                    int headHeight = 40;
                    int bondary = 5;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[1].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[1].mHeadPaint.setTextSize(24);
                    marrPaintDesc[1].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[1].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[1].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[1].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[1].mValuePaint.setTextSize(64);
                    marrPaintDesc[1].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[1].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[1].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[1].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[1].mUnitPaint.setTextSize(18);
                    marrPaintDesc[1].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[1].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[1].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[1].mBondary.left = bondary;
                    marrPaintDesc[1].mBondary.top = bondary;
                    marrPaintDesc[1].mBondary.right = marrPaintDesc[1].mPreferredWidth - bondary;
                    marrPaintDesc[1].mBondary.bottom = marrPaintDesc[1].mPreferredHeight - bondary;
                    
                    marrPaintDesc[1].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[1].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[1].mHeadRect.left = marrPaintDesc[1].mBondary.left;
                    marrPaintDesc[1].mHeadRect.right = marrPaintDesc[1].mBondary.right;
                    marrPaintDesc[1].mHeadRect.top = marrPaintDesc[1].mBondary.top;
                    // Header band from y 5 to y 45.
                    marrPaintDesc[1].mHeadRect.bottom = marrPaintDesc[1].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 3);
                    // headpos is 43, and (40 + 5 - 24) / 2 is 10, so the header baseline is 33.
                    marrPaintDesc[1].mHeadStartY = headpos - (headHeight + bondary - (int)marrPaintDesc[1].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[1].mValueStartX = marrPaintDesc[1].mPreferredWidth - 16;
                    // The value ends at x 272 on baseline 122, and the unit ends at the same x on
                    // baseline 185.
                    marrPaintDesc[1].mValueStartY = 122;
                    //Unit text pos. 
                    marrPaintDesc[1].mUnitStartX = marrPaintDesc[1].mPreferredWidth - 16;
                    marrPaintDesc[1].mUnitStartY = 185;
                }
                
                // Normal (normal view) tool view size (320x480 screen)
                marrPaintDesc[2].mPreferredWidth = 140;
                // Slot 2 has slot 1's height and header height but only 140 pixels of width, with
                // the smaller text sizes of slot 0.
                marrPaintDesc[2].mPreferredHeight = 203;
                {
                    int headHeight = 40;
                    int bondary = 5;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[2].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[2].mHeadPaint.setTextSize(16);
                    marrPaintDesc[2].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[2].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[2].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[2].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[2].mValuePaint.setTextSize(28);
                    marrPaintDesc[2].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[2].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[2].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[2].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[2].mUnitPaint.setTextSize(12);
                    marrPaintDesc[2].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[2].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[2].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[2].mBondary.left = bondary;
                    marrPaintDesc[2].mBondary.top = bondary;
                    marrPaintDesc[2].mBondary.right = marrPaintDesc[2].mPreferredWidth - bondary;
                    marrPaintDesc[2].mBondary.bottom = marrPaintDesc[2].mPreferredHeight - bondary;
                    
                    marrPaintDesc[2].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[2].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[2].mHeadRect.left = marrPaintDesc[2].mBondary.left;
                    marrPaintDesc[2].mHeadRect.right = marrPaintDesc[2].mBondary.right;
                    marrPaintDesc[2].mHeadRect.top = marrPaintDesc[2].mBondary.top;
                    marrPaintDesc[2].mHeadRect.bottom = marrPaintDesc[2].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 5); 
                    // headpos is 45, and (40 + 5 - 16) / 2 is 14, so the header baseline is 31.
                    marrPaintDesc[2].mHeadStartY = headpos - (headHeight + bondary - (int)marrPaintDesc[2].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[2].mValueStartX = marrPaintDesc[2].mPreferredWidth - 16;
                    // The value ends at x 124 on baseline 115, and the unit ends at x 124 on
                    // baseline 182.
                    marrPaintDesc[2].mValueStartY = 115;
                    //Unit text pos. 
                    marrPaintDesc[2].mUnitStartX = marrPaintDesc[2].mPreferredWidth - 16;
                    marrPaintDesc[2].mUnitStartY = 182;
                }
                

                // Small (with icon) view size (320x480 screen)
                marrPaintDesc[3].mPreferredWidth = 140;
                // Slot 3 here is 140 by 84 with a 4 pixel inset, so the rectangle is 4, 4, 136,
                // 80.
                marrPaintDesc[3].mPreferredHeight = 84;
                {
                    int headHeight = 20;
                    int bondary = 4;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[3].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[3].mHeadPaint.setTextSize(14);
                    marrPaintDesc[3].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[3].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[3].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[3].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[3].mValuePaint.setTextSize(24);
                    marrPaintDesc[3].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[3].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[3].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[3].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[3].mUnitPaint.setTextSize(12);
                    marrPaintDesc[3].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[3].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[3].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[3].mBondary.left = bondary;
                    marrPaintDesc[3].mBondary.top = bondary;
                    marrPaintDesc[3].mBondary.right = marrPaintDesc[3].mPreferredWidth - bondary;
                    marrPaintDesc[3].mBondary.bottom = marrPaintDesc[3].mPreferredHeight - bondary;
                    
                    marrPaintDesc[3].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[3].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[3].mHeadRect.left = marrPaintDesc[3].mBondary.left;
                    marrPaintDesc[3].mHeadRect.right = marrPaintDesc[3].mBondary.right;
                    marrPaintDesc[3].mHeadRect.top = marrPaintDesc[3].mBondary.top;
                    marrPaintDesc[3].mHeadRect.bottom = marrPaintDesc[3].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 4); 
                    // headpos is 24, and (20 + 4 - 14) / 2 is 5, so the header baseline is 19,
                    // inside the band from y 4 to y 24.
                    marrPaintDesc[3].mHeadStartY = headpos - (headHeight + bondary - (int) marrPaintDesc[3].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[3].mValueStartX = marrPaintDesc[3].mPreferredWidth - 6;
                    // The value ends at x 134 (140 - 6), while the unit below ends at x 128 (140 -
                    // 12), so in this slot the two right edges do not line up.
                    marrPaintDesc[3].mValueStartY = 54;
                    //Unit text pos. 
                    marrPaintDesc[3].mUnitStartX = marrPaintDesc[3].mPreferredWidth - 12;
                    marrPaintDesc[3].mUnitStartY = 75;
                }
                
                // Dashboard tool desc (320x480 screen)
                marrPaintDesc[4].mPreferredWidth = 122;
                // Dashboard slot 122 by 89 with a 4 pixel inset gives the rectangle 4, 4, 118, 85.
                marrPaintDesc[4].mPreferredHeight = 89;
                
                {
                    int headHeight = 18;
                    int bondary = 4;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[4].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[4].mHeadPaint.setTextSize(14);
                    marrPaintDesc[4].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[4].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[4].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[4].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[4].mValuePaint.setTextSize(24);
                    marrPaintDesc[4].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[4].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[4].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[4].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[4].mUnitPaint.setTextSize(12);
                    marrPaintDesc[4].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[4].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[4].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[4].mBondary.left = bondary;
                    marrPaintDesc[4].mBondary.top = bondary;
                    marrPaintDesc[4].mBondary.right = marrPaintDesc[4].mPreferredWidth - bondary;
                    marrPaintDesc[4].mBondary.bottom = marrPaintDesc[4].mPreferredHeight - bondary;
                    
                    marrPaintDesc[4].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[4].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[4].mHeadRect.left = marrPaintDesc[4].mBondary.left;
                    marrPaintDesc[4].mHeadRect.right = marrPaintDesc[4].mBondary.right;
                    marrPaintDesc[4].mHeadRect.top = marrPaintDesc[4].mBondary.top;
                    marrPaintDesc[4].mHeadRect.bottom = marrPaintDesc[4].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 4); 
                    // headpos is 22, and (18 + 4 - 14) / 2 is 4, so the header baseline is 18,
                    // inside the band from y 4 to y 22.
                    marrPaintDesc[4].mHeadStartY = headpos - (headHeight + bondary - (int)marrPaintDesc[4].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[4].mValueStartX = marrPaintDesc[4].mPreferredWidth - 12;
                    marrPaintDesc[4].mValueStartY = 54;
                    //Unit text pos. 
                    marrPaintDesc[4].mUnitStartX = marrPaintDesc[4].mPreferredWidth - 12;
                    // The unit baseline 80 sits 5 pixels above the rectangle bottom at 85.
                    marrPaintDesc[4].mUnitStartY = 80;
                }
                // Without this break, execution would fall into the 480x800 case and overwrite
                // every slot.
                break;
            // Slots 0 to 2 here use 8 for the left and right insets but a fixed 16 for top and
            // bottom. Slots 3 and 4 use 8 on all sides.
            case SCREEN_TYPE_480x800:
            	// Normal (default) tool view size 
        		marrPaintDesc[0].mPreferredWidth = 210;
        		// Slot 0 is a 210 pixel square; these numbers are the base that the default branch
        		// scales.
        		marrPaintDesc[0].mPreferredHeight = 210;
                
        		{
            		int headHeight = 30;
            		int bondary = 8;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[0].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[0].mHeadPaint.setTextSize(24);
                    marrPaintDesc[0].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[0].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[0].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[0].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[0].mValuePaint.setTextSize(42);
                    marrPaintDesc[0].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[0].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[0].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[0].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[0].mUnitPaint.setTextSize(30);
                    marrPaintDesc[0].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[0].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[0].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[0].mBondary.left = bondary;
                    marrPaintDesc[0].mBondary.top = 16;
                    marrPaintDesc[0].mBondary.right = marrPaintDesc[0].mPreferredWidth - bondary;
                    // The rectangle becomes left 8, top 16, right 202, bottom 194.
                    marrPaintDesc[0].mBondary.bottom = marrPaintDesc[0].mPreferredHeight - 16;
                    
                    marrPaintDesc[0].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[0].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[0].mHeadRect.left = marrPaintDesc[0].mBondary.left;
                    marrPaintDesc[0].mHeadRect.right = marrPaintDesc[0].mBondary.right;
                    marrPaintDesc[0].mHeadRect.top = marrPaintDesc[0].mBondary.top;
                    // The header band runs from y 16 to y 46, because it starts at the 16 pixel
                    // top inset.
                    marrPaintDesc[0].mHeadRect.bottom = marrPaintDesc[0].mHeadRect.top + headHeight;
                    
                    //Head pos
                    int headpos = (headHeight + 15); 
                    // The formula uses bondary 8, not the 16 pixel top inset: headpos is 45, and
                    // (30 + 8 - 24) / 2 is 7, so the baseline is 38.
                    marrPaintDesc[0].mHeadStartY = headpos - (headHeight + bondary - (int) marrPaintDesc[0].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[0].mValueStartX = marrPaintDesc[0].mPreferredWidth - 22;
                    // The value ends at x 188 on baseline 120, and the unit ends at x 188 on
                    // baseline 179.
                    marrPaintDesc[0].mValueStartY = 120;
                    //Unit text pos. 
                    marrPaintDesc[0].mUnitStartX = marrPaintDesc[0].mPreferredWidth - 22;
                    marrPaintDesc[0].mUnitStartY = 179;                	
        		}

        		
        		// Normal (normal view) tool view size 
        		marrPaintDesc[1].mPreferredWidth = 210;
        		// Slot 1 is 210 by 326, so the rectangle becomes 8, 16, 202, 310.
        		marrPaintDesc[1].mPreferredHeight = 326;
                {
                    int headHeight = 60;
                    int bondary = 8;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[1].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[1].mHeadPaint.setTextSize(26);
                    marrPaintDesc[1].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[1].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[1].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[1].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[1].mValuePaint.setTextSize(50);
                    marrPaintDesc[1].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[1].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[1].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[1].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[1].mUnitPaint.setTextSize(32);
                    marrPaintDesc[1].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[1].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[1].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[1].mBondary.left = bondary;
                    marrPaintDesc[1].mBondary.top = 16;
                    marrPaintDesc[1].mBondary.right = marrPaintDesc[1].mPreferredWidth - bondary;
                    marrPaintDesc[1].mBondary.bottom = marrPaintDesc[1].mPreferredHeight - 16;
                    
                    marrPaintDesc[1].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[1].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[1].mHeadRect.left = marrPaintDesc[1].mBondary.left;
                    marrPaintDesc[1].mHeadRect.right = marrPaintDesc[1].mBondary.right;
                    marrPaintDesc[1].mHeadRect.top = marrPaintDesc[1].mBondary.top;
                    marrPaintDesc[1].mHeadRect.bottom = marrPaintDesc[1].mHeadRect.top + headHeight;
                    
                    //Head pos
                    int headpos = (headHeight + 10); 
                    // headpos is 70, and (60 + 8 - 26) / 2 is 21, so the header baseline is 49,
                    // inside the band from y 16 to y 76.
                    marrPaintDesc[1].mHeadStartY = headpos - (headHeight + bondary - (int) marrPaintDesc[1].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[1].mValueStartX = marrPaintDesc[1].mPreferredWidth - 20;
                    // The value ends at x 190 on baseline 198, and the unit ends at x 190 on
                    // baseline 296.
                    marrPaintDesc[1].mValueStartY = 198;
                    //Unit text pos. 
                    marrPaintDesc[1].mUnitStartX = marrPaintDesc[1].mPreferredWidth - 20;
                    marrPaintDesc[1].mUnitStartY = 296;
                }
                
	            // Normal (normal view) tool view size 
        		marrPaintDesc[2].mPreferredWidth = 432;
        		// The widest slot, 432 by 326; its rectangle is 8, 16, 424, 310 and it uses the
        		// largest text sizes.
        		marrPaintDesc[2].mPreferredHeight = 326;
                {
                    int headHeight = 60;
                    int bondary = 8;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[2].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[2].mHeadPaint.setTextSize(42);
                    marrPaintDesc[2].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[2].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[2].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[2].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[2].mValuePaint.setTextSize(86);
                    marrPaintDesc[2].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[2].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[2].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[2].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[2].mUnitPaint.setTextSize(56);
                    marrPaintDesc[2].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[2].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[2].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[2].mBondary.left = bondary;
                    marrPaintDesc[2].mBondary.top = 16;
                    marrPaintDesc[2].mBondary.right = marrPaintDesc[2].mPreferredWidth - bondary;
                    marrPaintDesc[2].mBondary.bottom = marrPaintDesc[2].mPreferredHeight - 16;
                    
                    marrPaintDesc[2].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[2].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[2].mHeadRect.left = marrPaintDesc[2].mBondary.left;
                    marrPaintDesc[2].mHeadRect.right = marrPaintDesc[2].mBondary.right;
                    marrPaintDesc[2].mHeadRect.top = marrPaintDesc[2].mBondary.top;
                    marrPaintDesc[2].mHeadRect.bottom = marrPaintDesc[2].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 14); 
                    // headpos is 74, and (60 + 8 - 42) / 2 is 13, so the header baseline is 61.
                    marrPaintDesc[2].mHeadStartY = headpos - (headHeight + bondary - (int)marrPaintDesc[2].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[2].mValueStartX = marrPaintDesc[2].mPreferredWidth - 44;
                    // The value ends at x 388 (432 - 44) on baseline 189, and the unit ends at x
                    // 388 on baseline 284.
                    marrPaintDesc[2].mValueStartY = 189;
                    //Unit text pos. 
                    marrPaintDesc[2].mUnitStartX = marrPaintDesc[2].mPreferredWidth - 44;
                    marrPaintDesc[2].mUnitStartY = 284;
                }

                
                // Small (with icon) view size 
        		marrPaintDesc[3].mPreferredWidth = 210;
        		// Slot 3 is 210 by 154 with an 8 pixel inset on all sides, so the rectangle is 8,
        		// 8, 202, 146.
        		marrPaintDesc[3].mPreferredHeight = 154;
                {
            		int headHeight = 30;
            		int bondary = 8;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[3].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[3].mHeadPaint.setTextSize(24);
                    marrPaintDesc[3].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[3].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[3].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[3].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[3].mValuePaint.setTextSize(42);
                    marrPaintDesc[3].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[3].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[3].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[3].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[3].mUnitPaint.setTextSize(30);
                    marrPaintDesc[3].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[3].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[3].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[3].mBondary.left = bondary;
                    marrPaintDesc[3].mBondary.top = bondary;
                    marrPaintDesc[3].mBondary.right = marrPaintDesc[3].mPreferredWidth - bondary;
                    marrPaintDesc[3].mBondary.bottom = marrPaintDesc[3].mPreferredHeight - bondary;
                    
                    marrPaintDesc[3].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[3].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[3].mHeadRect.left = marrPaintDesc[3].mBondary.left;
                    marrPaintDesc[3].mHeadRect.right = marrPaintDesc[3].mBondary.right;
                    marrPaintDesc[3].mHeadRect.top = marrPaintDesc[3].mBondary.top;
                    marrPaintDesc[3].mHeadRect.bottom = marrPaintDesc[3].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 10); 
                    // The header band runs from y 8 to y 38; headpos is 40, and (30 + 8 - 24) / 2
                    // is 7, so the baseline is 33.
                    marrPaintDesc[3].mHeadStartY = headpos - (headHeight + bondary - (int) marrPaintDesc[3].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[3].mValueStartX = marrPaintDesc[3].mPreferredWidth - 20;
                    marrPaintDesc[3].mValueStartY = 94;
                    //Unit text pos. 
                    marrPaintDesc[3].mUnitStartX = marrPaintDesc[3].mPreferredWidth - 20;
                    marrPaintDesc[3].mUnitStartY = 140;
                }
                
                // Dashboard tool desc 
        		marrPaintDesc[4].mPreferredWidth = 182;
        		// Dashboard slot 182 by 136, so the rectangle is 8, 8, 174, 128.
        		marrPaintDesc[4].mPreferredHeight = 136;
                {
                    int headHeight = 26;
                    int bondary = 8;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[4].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[4].mHeadPaint.setTextSize(21);
                    marrPaintDesc[4].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[4].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[4].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[4].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[4].mValuePaint.setTextSize(36);
                    marrPaintDesc[4].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[4].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[4].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[4].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[4].mUnitPaint.setTextSize(25);
                    marrPaintDesc[4].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[4].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[4].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[4].mBondary.left = bondary;
                    marrPaintDesc[4].mBondary.top = bondary;
                    marrPaintDesc[4].mBondary.right = marrPaintDesc[4].mPreferredWidth - bondary;
                    marrPaintDesc[4].mBondary.bottom = marrPaintDesc[4].mPreferredHeight - bondary;
                    
                    marrPaintDesc[4].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[4].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[4].mHeadRect.left = marrPaintDesc[4].mBondary.left;
                    marrPaintDesc[4].mHeadRect.right = marrPaintDesc[4].mBondary.right;
                    marrPaintDesc[4].mHeadRect.top = marrPaintDesc[4].mBondary.top;
                    marrPaintDesc[4].mHeadRect.bottom = marrPaintDesc[4].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 10); 
                    // headpos is 36, and (26 + 8 - 21) / 2 is 13 / 2 = 6 with integer division, so
                    // the baseline is 30, inside the band from y 8 to y 34.
                    marrPaintDesc[4].mHeadStartY = headpos - (headHeight + bondary - (int)marrPaintDesc[4].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[4].mValueStartX = marrPaintDesc[4].mPreferredWidth - 18;
                    // The value ends at x 164 on baseline 83, and the unit baseline 122 sits 6
                    // pixels above the rectangle bottom at 128.
                    marrPaintDesc[4].mValueStartY = 83;
                    //Unit text pos. 
                    marrPaintDesc[4].mUnitStartX = marrPaintDesc[4].mPreferredWidth - 18;
                    marrPaintDesc[4].mUnitStartY = 122;
                }
    			// This break ends the 480x800 case before default, whose values would otherwise
    			// replace it.
    			break;
            // Used for any screen type other than the two above; it scales slot 0 only.
            default:
                /////////////////////////////////////////////////////////////////////////////////////
            	// Initialize default tool desc object
        		double ratW = ((double)sett.getScreenWidth()) / 480.0;
        		// Ratios of the real screen size to 480x800. A 240x400 screen gives 0.5 and 0.5; a
        		// 480x800 screen gives 1.0 and reproduces slot 0 of the 480x800 case exactly. A
        		// width or height of 0 makes every value scaled by that ratio 0.
        		double ratH = ((double)sett.getScreenHeight()) / 800.0;
        		// The int cast truncates toward zero: 210 × 0.5 = 105, but 210 × 0.75 = 157.5
        		// becomes 157.
        		marrPaintDesc[0].mPreferredWidth = (int) (210.0 * ratW);
        		marrPaintDesc[0].mPreferredHeight = (int) (210.0 * ratH);
                
        		{
            		// The header height scales with the height ratio and the inset with the width
            		// ratio; at 0.5 they become 15 and 4.
            		int headHeight = (int) (30.0 * ratH);
            		int bondary = (int) (8.0 * ratW);
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[0].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    // All three text sizes scale by the width ratio only; at 0.5 they become 12,
                    // 21 and 15.
                    marrPaintDesc[0].mHeadPaint.setTextSize((int)(24.0*ratW));
                    marrPaintDesc[0].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[0].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[0].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[0].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[0].mValuePaint.setTextSize((int) (42.0 * ratW));
                    marrPaintDesc[0].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[0].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[0].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[0].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[0].mUnitPaint.setTextSize((int) (30.0*ratW));
                    marrPaintDesc[0].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[0].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[0].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[0].mBondary.left = bondary;
                    // Twice the inset at top and bottom gives 16 at ratio 1, matching the fixed
                    // case; at ratio 0.5 the rectangle is 4, 8, 101, 97.
                    marrPaintDesc[0].mBondary.top = bondary * 2;
                    marrPaintDesc[0].mBondary.right = marrPaintDesc[0].mPreferredWidth - bondary;
                    marrPaintDesc[0].mBondary.bottom = marrPaintDesc[0].mPreferredHeight - bondary * 2;
                    
                    marrPaintDesc[0].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[0].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[0].mHeadRect.left = marrPaintDesc[0].mBondary.left;
                    marrPaintDesc[0].mHeadRect.right = marrPaintDesc[0].mBondary.right;
                    marrPaintDesc[0].mHeadRect.top = marrPaintDesc[0].mBondary.top;
                    // At ratio 0.5 the header band runs from y 8 to y 23.
                    marrPaintDesc[0].mHeadRect.bottom = marrPaintDesc[0].mHeadRect.top + headHeight;
                    
                    //Head pos
                    int headpos = (bondary + headHeight + (int) (7.0 * ratH));
                    // Unlike the fixed branches, headpos here adds the inset. At 0.5 it is 4 + 15
                    // + 3 = 22, and (4 + 15 - 12) / 2 is 3, so the baseline is 19. At 1.0 it is 45
                    // and 38, matching the 480x800 case.
                    marrPaintDesc[0].mHeadStartY = headpos - (bondary + headHeight - (int) marrPaintDesc[0].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[0].mValueStartX = marrPaintDesc[0].mPreferredWidth - (int) (22.0 * ratW);
                    // At ratio 0.5 the value ends at x 94 (105 - 11) on baseline 60, and the unit
                    // baseline is 179 × 0.5 = 89.5, truncated to 89.
                    marrPaintDesc[0].mValueStartY = (int) (120.0 * ratH);
                    
                    //Unit text pos. 
                    marrPaintDesc[0].mUnitStartX = marrPaintDesc[0].mPreferredWidth - (int) (22.0 * ratW);
                    marrPaintDesc[0].mUnitStartY = (int)(179.0 * ratH);                	
        		}

        		
        		// Normal (normal view) tool view size 
        		marrPaintDesc[1].mPreferredWidth = 210;
        		// From here on, the default branch repeats the fixed 480x800 numbers without
        		// scaling, so slots 1 to 4 keep those pixel sizes on every screen that reaches
        		// default.
        		marrPaintDesc[1].mPreferredHeight = 326;
                {
                    int headHeight = 60;
                    int bondary = 8;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[1].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[1].mHeadPaint.setTextSize(26);
                    marrPaintDesc[1].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[1].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[1].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[1].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[1].mValuePaint.setTextSize(50);
                    marrPaintDesc[1].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[1].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[1].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[1].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[1].mUnitPaint.setTextSize(32);
                    marrPaintDesc[1].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[1].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[1].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[1].mBondary.left = bondary;
                    marrPaintDesc[1].mBondary.top = 16;
                    marrPaintDesc[1].mBondary.right = marrPaintDesc[1].mPreferredWidth - bondary;
                    marrPaintDesc[1].mBondary.bottom = marrPaintDesc[1].mPreferredHeight - 16;
                    
                    marrPaintDesc[1].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[1].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[1].mHeadRect.left = marrPaintDesc[1].mBondary.left;
                    marrPaintDesc[1].mHeadRect.right = marrPaintDesc[1].mBondary.right;
                    marrPaintDesc[1].mHeadRect.top = marrPaintDesc[1].mBondary.top;
                    marrPaintDesc[1].mHeadRect.bottom = marrPaintDesc[1].mHeadRect.top + headHeight;
                    
                    //Head pos
                    int headpos = (headHeight + 10); 
                    // The same result as the 480x800 slot 1: header baseline 49.
                    marrPaintDesc[1].mHeadStartY = headpos - (headHeight + bondary - (int) marrPaintDesc[1].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[1].mValueStartX = marrPaintDesc[1].mPreferredWidth - 20;
                    marrPaintDesc[1].mValueStartY = 198;
                    //Unit text pos. 
                    marrPaintDesc[1].mUnitStartX = marrPaintDesc[1].mPreferredWidth - 20;
                    marrPaintDesc[1].mUnitStartY = 296;
                }
                
	            // Normal (normal view) tool view size 
        		marrPaintDesc[2].mPreferredWidth = 432;
        		// The same 432 by 326 layout as the 480x800 slot 2, unscaled.
        		marrPaintDesc[2].mPreferredHeight = 326;
                {
                    int headHeight = 60;
                    int bondary = 8;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[2].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[2].mHeadPaint.setTextSize(42);
                    marrPaintDesc[2].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[2].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[2].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[2].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[2].mValuePaint.setTextSize(86);
                    marrPaintDesc[2].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[2].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[2].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[2].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[2].mUnitPaint.setTextSize(56);
                    marrPaintDesc[2].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[2].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[2].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[2].mBondary.left = bondary;
                    marrPaintDesc[2].mBondary.top = 16;
                    marrPaintDesc[2].mBondary.right = marrPaintDesc[2].mPreferredWidth - bondary;
                    marrPaintDesc[2].mBondary.bottom = marrPaintDesc[2].mPreferredHeight - 16;
                    
                    marrPaintDesc[2].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[2].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[2].mHeadRect.left = marrPaintDesc[2].mBondary.left;
                    marrPaintDesc[2].mHeadRect.right = marrPaintDesc[2].mBondary.right;
                    marrPaintDesc[2].mHeadRect.top = marrPaintDesc[2].mBondary.top;
                    marrPaintDesc[2].mHeadRect.bottom = marrPaintDesc[2].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 14); 
                    // headpos is 74, and (60 + 8 - 42) / 2 is 13, so the baseline is 61, as in the
                    // fixed case.
                    marrPaintDesc[2].mHeadStartY = headpos - (headHeight + bondary - (int)marrPaintDesc[2].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[2].mValueStartX = marrPaintDesc[2].mPreferredWidth - 44;
                    marrPaintDesc[2].mValueStartY = 189;
                    //Unit text pos. 
                    marrPaintDesc[2].mUnitStartX = marrPaintDesc[2].mPreferredWidth - 44;
                    marrPaintDesc[2].mUnitStartY = 284;
                }

                
                // Small (with icon) view size 
        		marrPaintDesc[3].mPreferredWidth = 210;
        		// The same 210 by 154 small layout as the 480x800 case.
        		marrPaintDesc[3].mPreferredHeight = 154;
                {
            		int headHeight = 30;
            		int bondary = 8;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[3].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[3].mHeadPaint.setTextSize(24);
                    marrPaintDesc[3].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[3].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[3].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[3].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[3].mValuePaint.setTextSize(42);
                    marrPaintDesc[3].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[3].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[3].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[3].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[3].mUnitPaint.setTextSize(30);
                    marrPaintDesc[3].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[3].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[3].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[3].mBondary.left = bondary;
                    marrPaintDesc[3].mBondary.top = bondary;
                    marrPaintDesc[3].mBondary.right = marrPaintDesc[3].mPreferredWidth - bondary;
                    marrPaintDesc[3].mBondary.bottom = marrPaintDesc[3].mPreferredHeight - bondary;
                    
                    marrPaintDesc[3].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[3].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[3].mHeadRect.left = marrPaintDesc[3].mBondary.left;
                    marrPaintDesc[3].mHeadRect.right = marrPaintDesc[3].mBondary.right;
                    marrPaintDesc[3].mHeadRect.top = marrPaintDesc[3].mBondary.top;
                    marrPaintDesc[3].mHeadRect.bottom = marrPaintDesc[3].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 10); 
                    // Header baseline 33, as in the 480x800 slot 3.
                    marrPaintDesc[3].mHeadStartY = headpos - (headHeight + bondary - (int) marrPaintDesc[3].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[3].mValueStartX = marrPaintDesc[3].mPreferredWidth - 20;
                    marrPaintDesc[3].mValueStartY = 94;
                    //Unit text pos. 
                    marrPaintDesc[3].mUnitStartX = marrPaintDesc[3].mPreferredWidth - 20;
                    marrPaintDesc[3].mUnitStartY = 140;
                }
                
                // Dashboard tool desc 
        		marrPaintDesc[4].mPreferredWidth = 182;
        		// The same 182 by 136 dashboard layout as the 480x800 case.
        		marrPaintDesc[4].mPreferredHeight = 136;
                {
                    int headHeight = 26;
                    int bondary = 8;
                    // Prepare Text Paint
                    //Head text paint
                    marrPaintDesc[4].mHeadPaint.setTextAlign(Paint.Align.CENTER);
                    marrPaintDesc[4].mHeadPaint.setTextSize(21);
                    marrPaintDesc[4].mHeadPaint.setColor(Color.WHITE);
                    marrPaintDesc[4].mHeadPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[4].mHeadPaint.setAntiAlias(true);
                    // Big value paint
                    marrPaintDesc[4].mValuePaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[4].mValuePaint.setTextSize(36);
                    marrPaintDesc[4].mValuePaint.setColor(Color.BLACK);
                    marrPaintDesc[4].mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    marrPaintDesc[4].mValuePaint.setAntiAlias(true);
                    // Informatin text paint
                    marrPaintDesc[4].mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    marrPaintDesc[4].mUnitPaint.setTextSize(25);
                    marrPaintDesc[4].mUnitPaint.setColor(Color.BLACK);
                    marrPaintDesc[4].mUnitPaint.setTypeface(Typeface.DEFAULT);
                    marrPaintDesc[4].mUnitPaint.setAntiAlias(true);
                    // Prepare background paints
                    // Bondary
                    marrPaintDesc[4].mBondary.left = bondary;
                    marrPaintDesc[4].mBondary.top = bondary;
                    marrPaintDesc[4].mBondary.right = marrPaintDesc[4].mPreferredWidth - bondary;
                    marrPaintDesc[4].mBondary.bottom = marrPaintDesc[4].mPreferredHeight - bondary;
                    
                    marrPaintDesc[4].mBackPaint.setColor(0xFFD5D5D5);
                    // Color for the head
                    marrPaintDesc[4].mHeadBackPaint.setColor(0xFF8CAC35);
                    
                    marrPaintDesc[4].mHeadRect.left = marrPaintDesc[4].mBondary.left;
                    marrPaintDesc[4].mHeadRect.right = marrPaintDesc[4].mBondary.right;
                    marrPaintDesc[4].mHeadRect.top = marrPaintDesc[4].mBondary.top;
                    marrPaintDesc[4].mHeadRect.bottom = marrPaintDesc[4].mHeadRect.top + headHeight;

                    //Head pos
                    int headpos = (headHeight + 10); 
                    // Header baseline 30, as in the 480x800 dashboard slot.
                    marrPaintDesc[4].mHeadStartY = headpos - (headHeight + bondary - (int)marrPaintDesc[4].mHeadPaint.getTextSize())/2;
                    //Value pos
                    marrPaintDesc[4].mValueStartX = marrPaintDesc[4].mPreferredWidth - 18;
                    marrPaintDesc[4].mValueStartY = 83;
                    //Unit text pos. 
                    marrPaintDesc[4].mUnitStartX = marrPaintDesc[4].mPreferredWidth - 18;
                    marrPaintDesc[4].mUnitStartY = 122;
                }
    			// Ends default; all three branches leave every slot filled before the flag below
    			// is set.
    			break;
            }
            // The flag is set only after all five slots are filled. Until then changePaintDesc
            // drops its calls, and later constructions skip the whole setup.
            mInitialized = true;
    	}
    }
    
    /**
     * Constructor
     * @param aContext is the context used by the application. 
     * @param aComputerID is the ID of the instrument that can be the not active tool
     *                    too
     */
	public AGTToolViewBase(Context aContext, int aComputerID) {
		// super must run first. The field initializers, which include the trip computer and
		// settings singleton lookups, run after it returns and before the lines below.
		super(aContext);
        mBaseContext = aContext;

        // Must run before the shared descriptor is read from the array; otherwise the first view
        // would take a null slot. Each construction then resets mCurrentPaintDesc to the slot of
        // the last accepted changePaintDesc index, or slot 0 if none was accepted.
        initialize();
        // Set the current display paint desc
        mCurrentPaintDesc = marrPaintDesc[mIndexOfArray];
        // Each view keeps its own ID, unlike the descriptors, which are static and shared by every
        // view.
        mComputerID = aComputerID;
	}
}

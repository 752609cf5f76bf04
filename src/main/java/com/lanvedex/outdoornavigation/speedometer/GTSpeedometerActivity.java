/*
 * Shows the current GPS speed as a number and a needle on one of three gauge skins (car, bike,
 * plane), and beeps while that speed is above a user-chosen limit. onCreate first asks the
 * database whether the speedometer add-on is present; if it is not, it opens the add-on page and
 * builds none of the views or timers. Location callbacks convert km/h into the chosen unit and
 * store it in mCurrentSpeed. A 50 ms timer eases mIndicatorSpeed toward that value and posts
 * Timer_Tick to redraw, and a 3 s timer plays the beep. The four toggle buttons choose the active
 * limit, which onStart rebuilds from settings and onStop clears.
 */
package com.lanvedex.outdoornavigation.speedometer;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.EGTLanguageType;
import com.lanvedex.outdoornavigation.common.EGTScreenType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;

import java.util.Timer;
import java.util.TimerTask;

public class GTSpeedometerActivity
	extends AGTActivity
	implements IGTLocationObserver {

	/**
	 * Unit label sizes. The car skin always uses the normal size, while bike and plane switch to
	 * the Chinese size when mUseSmallerUnits is set.
	 */
	static final int UNIT_TEXT_SIZE = 14;
	static final int UNIT_TEXT_SIZE_CHINESE = 7;
	static final int SPEED_TEXT_SIZE_BIKE = 28;
	static final int SPEED_TEXT_SIZE_CAR = 36;
	static final int SPEED_TEXT_SIZE_PLANE = 28;
	static final int SPEEDLIMIT_TEXT_SIZE = 32;
	final static int SPEEDLIMIT_ENABLED_COLOR = Color.rgb( 0, 0, 0 );
	final static int SPEEDLIMIT_DISABLED_COLOR = Color.rgb( 75, 75, 75 );
	
	/**
	 * Divisor for each needle step: the needle moves a quarter of the remaining gap per tick, and
	 * at least 1.
	 */
	static final int INDICATOR_SHIFTER = 4;
	/**
	 * Period of the needle timer in milliseconds, about 20 steps per second.
	 */
	static final int DRAW_UPDATE_TIME = 50;
	
	/**
	 * The beeper timer checks the speed against the limit this often, in milliseconds.
	 */
	static final int WARNING_TIMER = 3000;
	
	/**
	 * Pixel paddings for each skin and screen type. The 320_480 values apply only to
	 * SCREEN_TYPE_320x480, and the 480_800 values apply to every other screen type.
	 */
	static final int UNIT_SPEED_PADDING_TOP_PLANE_320_480 = 161;
	static final int UNIT_SPEED_PADDING_TOP_PLANE_480_800 = 242;
	static final int UNIT_SPEED_PADDING_TOP_BIKE_320_480 = 156;
	static final int UNIT_SPEED_PADDING_TOP_BIKE_480_800 = 235;
	static final int UNIT_SPEED_PADDING_TOP_CAR_320_480 = 202;
	static final int UNIT_SPEED_PADDING_TOP_CAR_480_800 = 305;
	static final int SPEED_PADDING_TOP_PLANE_320_480 = 147;
	static final int SPEED_PADDING_TOP_PLANE_480_800 = 220;
	static final int SPEED_PADDING_TOP_BIKE_320_480 = 142;
	static final int SPEED_PADDING_TOP_BIKE_480_800 = 213;
	static final int SPEED_PADDING_TOP_CAR_320_480 = 158;
	static final int SPEED_PADDING_TOP_CAR_480_800 = 240;
	static final int SPEED_PADDING_HORIZ_PLANE_320_480 = 74;
	static final int SPEED_PADDING_HORIZ_PLANE_480_800 = 111;
	static final int SPEED_PADDING_HORIZ_BIKE_320_480 = 73;
	static final int SPEED_PADDING_HORIZ_BIKE_480_800 = 110;
	static final int SPEED_PADDING_RIGHT_PLANE_320_480 = 13;
	static final int SPEED_PADDING_RIGHT_PLANE_480_800 = 25;
	static final int SPEED_PADDING_RIGHT_BIKE_320_480 = 13;
	static final int SPEED_PADDING_RIGHT_BIKE_480_800 = 22;
	
	/**
	 * Button i is looked up as R.id.toggleButtonSpeedlimit1 + i, so the four ids must be
	 * consecutive in that order.
	 */
	private ToggleButton[] mSpeedlimitButton = new ToggleButton[4];
	
	private MediaPlayer mMediaPlayer;
	private TextView mSpeedText;
	private TextView mUnitSpeedText;
	private Button mButtonSpeedometer;
	
	private String mUnitSpeed;
	
	private SGTSettings mSettings = SGTSettings.getInstance();
	
	/**
	 * Speed in the user's unit, rounded to an integer. Location callbacks write it, and both
	 * timers and Timer_Tick read it.
	 */
	private int mCurrentSpeed;
	
	/**
	 * Active limit in the user's unit. -1 means no limit, and the beeper only fires when the value
	 * is above 0.
	 */
	private int mSpeedLimit = -1;
	/**
	 * Field initializers run before onCreate, so this index is read from settings once per
	 * instance. It is either the index of the checked button or -1.
	 */
	private int mSpeedLimitSelected = mSettings.getSpeedlimitSelected();

	/**
	 * Value the needle currently shows. It trails mCurrentSpeed and is moved only by the draw
	 * timer.
	 */
	private int mIndicatorSpeed = 0;
	
	private GTIndicatorView mIndicatorView;
	private EGTSpeedometerType mSpeedometerType;
	
	private Timer mBeeperTimer;
	private Timer mDrawTimer;
	
	private boolean mUseSmallerUnits;
	private boolean mHasSpeedometer = false;
	
	/**
	 * Screen type and width are captured once, when the activity is constructed, and they choose
	 * the padding tables below.
	 */
	private final EGTScreenType mScreenType = mSettings.getScreenType();
	private final int mScreenWidth = mSettings.getScreenWidth();
	
    @Override
	protected void onCreate( Bundle savedInstanceState ) {
		GTDBaseHandler dbh = new GTDBaseHandler( this );
		mHasSpeedometer = dbh.checkSpeedoMeter(this);
		
		if( mHasSpeedometer ) { 
			setContentView( R.layout.speedometer );
			
	    	mSpeedometerType = mSettings.getSpeedometerType();
	    	final EGTLanguageType lang = mSettings.getLanguage();
	    	mUseSmallerUnits = lang == EGTLanguageType.Language_Type_Chinese_Simplified || lang == EGTLanguageType.Language_Type_Chinese_Traditional;
	    	
			// Must run before the skin setters, because they use mSpeedText, mUnitSpeedText,
			// mButtonSpeedometer and mIndicatorView.
			setupElementsInView(); 
			 
			// Any stored type other than AUTO or BIKE falls back to the plane skin.
			if( mSpeedometerType == EGTSpeedometerType.SPEEDOMETER_AUTO ) {
				setSpecificDataAuto();
			} else if( mSpeedometerType == EGTSpeedometerType.SPEEDOMETER_BIKE ) {
				setSpecificDataBike();
			} else {
				setSpecificDataPlane();
			}

			setupBeeper();
			
			setupSmoothIndicatorMovement();
		} else {
			// Without the add-on the views stay null and no timer starts. The observer is still
			// registered in onStart, which is why Timer_Tick null-checks every view.
			SGTAddOnManager.getInstance(this).startAddonPage( 2, this);
		}
		
		super.onCreate( savedInstanceState );
	}

	@Override
	protected void onStart() {
		// Rebuilt on every start so that the labels and the active limit pick up values changed
		// while the activity was stopped, for example in the list opened by a long press.
		if( mHasSpeedometer )
			setupSpeedlimitButtons();
		super.onStart();
		// Registered here and removed in onStop, so location updates arrive only between those two
		// calls.
		GTMain.getInstance().addObserverToLMList( this );
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists settings, including the selected limit index and the speedometer type that the
		// skin setters store.
		mSettings.storeData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GTMain.getInstance().removeObserverFromLMList( this );
		// Silences the beeper while stopped; onStart rebuilds the active limit from the buttons.
		mSpeedLimit = -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timers are cancelled only here, so they keep running while the activity is stopped.
		// The beeper stays quiet then because onStop sets mSpeedLimit to -1.
		if( mBeeperTimer != null ) {
			mBeeperTimer.cancel();
			mBeeperTimer = null;
		}
		if( mDrawTimer != null ) {
			mDrawTimer.cancel();
			mDrawTimer = null;
		}
		if( mMediaPlayer != null ) { 
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void setupElementsInView() {
		mSpeedText = (TextView)findViewById( R.id.textSpeed );
		mUnitSpeedText = (TextView)findViewById( R.id.textSpeedUnit );
		mUnitSpeed = mSettings.getCurrentUnitSpeed( this );
		
		mButtonSpeedometer = (Button)findViewById( R.id.buttonSpeedometer );
		
		for( int i = 0; i < 4; i++ ) {
			mSpeedlimitButton[i] = (ToggleButton)findViewById( R.id.toggleButtonSpeedlimit1 + i );
			mSpeedlimitButton[i].setTextSize( SPEEDLIMIT_TEXT_SIZE );
			// Restores which button is checked; setupSpeedlimitButtons later derives mSpeedLimit
			// from these checked states.
			mSpeedlimitButton[i].setChecked( mSpeedLimitSelected == i );
		}

		LinearLayout container = (LinearLayout)findViewById( R.id.indicator_place  );
		// The needle view is added only if the layout has the container for it.
		if( container != null ) {
			mIndicatorView = new GTIndicatorView( this );
			container.addView( mIndicatorView, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
		}
	}

	private void setupBeeper() {
		mMediaPlayer = MediaPlayer.create( this, R.raw.speed_beep );
		mMediaPlayer.setLooping( false );
		mBeeperTimer = new Timer();
		// Starts at once and repeats every 3 s. Exceptions are caught so that one failure does not
		// end the Timer thread and stop all later beeps.
		mBeeperTimer.schedule( new TimerTask() {

			@Override
			public void run() {
				try {
					// The isPlaying check keeps a beep from restarting while the previous one is
					// still playing.
					if( mSpeedLimit > 0 && mCurrentSpeed > mSpeedLimit && mMediaPlayer != null && mMediaPlayer.isPlaying() == false ) {
						mMediaPlayer.start();
					}
				} catch( Exception e ) {
					String s = "error: " + e.getMessage();
				}
			}
		}, 0, WARNING_TIMER );
	}
	
	private void setupSmoothIndicatorMovement() {
		mDrawTimer = new Timer();
		mDrawTimer.schedule( new TimerTask() {
			
			@Override
			public void run() {
				// Runs the redraw on the UI thread, because views cannot be touched from this
				// Timer thread.
				runOnUiThread( Timer_Tick );
				
				if( mIndicatorSpeed != mCurrentSpeed ) {
					int diffSpeed = mCurrentSpeed - mIndicatorSpeed;
					if( diffSpeed > 0 ) {
						// Rising example: current 100, needle 0, diff 100, so the step is 25 and
						// the needle goes to 25. Next the diff is 75, the step is 18 and the
						// needle goes to 43. Once the gap is under 4 the step is 1, and min stops
						// any overshoot.
						mIndicatorSpeed = Math.min( mIndicatorSpeed + Math.max( diffSpeed / INDICATOR_SHIFTER, 1 ), mCurrentSpeed );
					} else {
						// Java division truncates toward zero. Needle 10 and current 0 give -10/4
						// = -2, so the needle goes to 8. At a gap of -3 or less the step is -1,
						// and max clamps at mCurrentSpeed.
						mIndicatorSpeed = Math.max( mIndicatorSpeed + Math.min( diffSpeed / INDICATOR_SHIFTER, -1 ), mCurrentSpeed );
					}
				}
			}
		}, 0, DRAW_UPDATE_TIME );
	}
	
	public void setSpecificDataAuto() {
		final int speedPaddingTop;
		final int unitSpeedPaddingTop;
		mSpeedometerType = EGTSpeedometerType.SPEEDOMETER_AUTO;
		
		mButtonSpeedometer.setBackgroundResource( R.drawable.speedometer_car );
		
		// Only the 320x480 screen gets the smaller paddings; every other type uses the 480x800
		// values.
		switch( mScreenType ) {
		case SCREEN_TYPE_320x480:
			speedPaddingTop = SPEED_PADDING_TOP_CAR_320_480;
			unitSpeedPaddingTop = UNIT_SPEED_PADDING_TOP_CAR_320_480;
			break;
		default:
			speedPaddingTop = SPEED_PADDING_TOP_CAR_480_800;
			unitSpeedPaddingTop = UNIT_SPEED_PADDING_TOP_CAR_480_800;
			break;
		}
		
		mSpeedText.setTextSize( SPEED_TEXT_SIZE_CAR );
		mUnitSpeedText.setTextSize( UNIT_TEXT_SIZE );
		
		mSpeedText.setGravity( Gravity.CENTER );
		mUnitSpeedText.setGravity( Gravity.CENTER );
		
		mSpeedText.setPadding( 0, speedPaddingTop, 0, 0 );
		mUnitSpeedText.setPadding( 0, unitSpeedPaddingTop, 0, 0 );
		
		mSpeedText.setTextColor( Color.rgb( 139, 172, 52 ) );
		mUnitSpeedText.setTextColor( Color.rgb( 68, 68, 68 ) );
		
		mIndicatorView.setIndicator( this, R.drawable.speedometer_car_indicator );
		mIndicatorView.setDegreesAndSpeeds( 135, 270, 0, 180 );
		// Sets the needle right away so a skin change does not wait for the next timer tick.
		mIndicatorView.setOrientationIndicator( mIndicatorSpeed );
		
		// Saves the skin so the next onCreate opens it again; onPause then stores it.
		mSettings.setSpeedometerType( mSpeedometerType );
	}
	
	public void setSpecificDataBike() {
		final int speedPaddingHoriz;
		final int speedPaddingTop;
		final int speedPaddingRight;
		final int unitSpeedPaddingTop;
		final int unitSpeedPaddingLeft;
		
		mSpeedometerType = EGTSpeedometerType.SPEEDOMETER_BIKE;
		
		mButtonSpeedometer.setBackgroundResource( R.drawable.speedometer_bike );
		
		if( mScreenType == EGTScreenType.SCREEN_TYPE_320x480 ) {
			speedPaddingHoriz = SPEED_PADDING_HORIZ_BIKE_320_480;
			speedPaddingTop = SPEED_PADDING_TOP_BIKE_320_480;
			// Example on a 320-wide screen: right padding = 160 - 13 = 147 and unit left padding =
			// 320 - 147 + 4 = 177. If both text views span the screen width, the right-aligned
			// number ends at x=173 and the left-aligned unit starts 4 px later, near the centre.
			speedPaddingRight = mScreenWidth / 2 - SPEED_PADDING_RIGHT_BIKE_320_480;
			unitSpeedPaddingTop = UNIT_SPEED_PADDING_TOP_BIKE_320_480;
			unitSpeedPaddingLeft= mScreenWidth - speedPaddingRight + 4;
		} else {
			speedPaddingHoriz = SPEED_PADDING_HORIZ_BIKE_480_800;
			speedPaddingTop = SPEED_PADDING_TOP_BIKE_480_800;
			speedPaddingRight = mScreenWidth / 2 - SPEED_PADDING_RIGHT_BIKE_480_800;
			unitSpeedPaddingTop = UNIT_SPEED_PADDING_TOP_BIKE_480_800;
			unitSpeedPaddingLeft= mScreenWidth - speedPaddingRight + 4;
		}
		
		mSpeedText.setTextSize( SPEED_TEXT_SIZE_BIKE );
		mUnitSpeedText.setTextSize( mUseSmallerUnits ? UNIT_TEXT_SIZE_CHINESE : UNIT_TEXT_SIZE );
		
		mSpeedText.setGravity( Gravity.RIGHT );
		mUnitSpeedText.setGravity( Gravity.LEFT );
		
		mSpeedText.setPadding( speedPaddingHoriz, speedPaddingTop, speedPaddingRight, 0 );
		mUnitSpeedText.setPadding( unitSpeedPaddingLeft, unitSpeedPaddingTop, speedPaddingHoriz, 0 );
		
		mSpeedText.setTextColor( Color.rgb( 255, 255, 255 ) );
		mUnitSpeedText.setTextColor( Color.rgb( 168, 168, 168 ) );
		
		mIndicatorView.setIndicator( this, R.drawable.speedometer_bike_indicator );
		mIndicatorView.setDegreesAndSpeeds( 120, 240, 0, 60 );
		mIndicatorView.setOrientationIndicator( mIndicatorSpeed );
		
		mSettings.setSpeedometerType( mSpeedometerType );
	}
	
	public void setSpecificDataPlane() {
		final int speedPaddingHoriz;
		final int speedPaddingTop;
		final int speedPaddingRight;
		final int unitSpeedPaddingTop;
		final int unitSpeedPaddingLeft;
		
		mSpeedometerType = EGTSpeedometerType.SPEEDOMETER_PLANE;
		
		mButtonSpeedometer.setBackgroundResource( R.drawable.speedometer_plane );
		
		if( mScreenType == EGTScreenType.SCREEN_TYPE_320x480 ) {
			speedPaddingHoriz = SPEED_PADDING_HORIZ_PLANE_320_480;
			speedPaddingTop = SPEED_PADDING_TOP_PLANE_320_480;
			speedPaddingRight = mScreenWidth / 2 - SPEED_PADDING_RIGHT_PLANE_320_480;
			unitSpeedPaddingTop = UNIT_SPEED_PADDING_TOP_PLANE_320_480;
			unitSpeedPaddingLeft= mScreenWidth - speedPaddingRight + 4;
		} else {
			speedPaddingHoriz = SPEED_PADDING_HORIZ_PLANE_480_800;
			speedPaddingTop = SPEED_PADDING_TOP_PLANE_480_800;
			speedPaddingRight = mScreenWidth / 2 - SPEED_PADDING_RIGHT_PLANE_480_800;
			unitSpeedPaddingTop = UNIT_SPEED_PADDING_TOP_PLANE_480_800;
			// Same layout as the bike skin, but with a 2 px gap between number and unit on the
			// larger screens instead of 4.
			unitSpeedPaddingLeft= mScreenWidth - speedPaddingRight + 2;
		}
		
		mSpeedText.setTextSize( SPEED_TEXT_SIZE_PLANE );
		mUnitSpeedText.setTextSize( mUseSmallerUnits ? UNIT_TEXT_SIZE_CHINESE : UNIT_TEXT_SIZE );
		
		mSpeedText.setGravity( Gravity.RIGHT );
		mUnitSpeedText.setGravity( Gravity.LEFT );
		
		mSpeedText.setPadding( speedPaddingHoriz, speedPaddingTop, speedPaddingRight, 0 );
		mUnitSpeedText.setPadding( unitSpeedPaddingLeft, unitSpeedPaddingTop, speedPaddingHoriz, 0 );
		
		mSpeedText.setTextColor( Color.rgb( 124, 209, 230 ) );
		mUnitSpeedText.setTextColor( Color.rgb( 171, 171, 171 ) );
		
		mIndicatorView.setIndicator( this, R.drawable.speedometer_plane_indicator );
		mIndicatorView.setDegreesAndSpeeds( 0, 315, 0, 1260 );
		mIndicatorView.setOrientationIndicator( mIndicatorSpeed );
		
		mSettings.setSpeedometerType( mSpeedometerType );
	}

	private void setupSpeedlimitButtons() {
		// Starts with no limit; only a checked button sets one below.
		mSpeedLimit = -1;
		int value;
		for( int i = 0; i < 4; i++ ) {
			// Both labels get the configured value, so the button shows the same number whether it
			// is on or off.
			value = mSettings.getSpeedlimitValue( i ).getValue();
			mSpeedlimitButton[i].setTextOff( Integer.toString( value ) );
			mSpeedlimitButton[i].setTextOn( Integer.toString( value ) );
			
			if( mSpeedlimitButton[i].isChecked() ) {
				mSpeedLimit = mSettings.getSpeedlimitValue( i ).getValue();
				mSpeedlimitButton[i].setChecked( true );
				
				mSpeedlimitButton[i].setTextColor( SPEEDLIMIT_ENABLED_COLOR );
				
			} else {
				mSpeedlimitButton[i].setChecked( false );
				
				mSpeedlimitButton[i].setTextColor( SPEEDLIMIT_DISABLED_COLOR );
			}
			
			// New listeners replace the old ones on each onStart.
			mSpeedlimitButton[i].setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick( View aView ) {
					// Button index worked out from the id offset, the same way the buttons were
					// looked up.
					mSpeedLimitSelected = aView.getId() - R.id.toggleButtonSpeedlimit1;
					
					// Cleared first and set again only if the tapped button ends up checked. A
					// ToggleButton flips its state before onClick runs, so isChecked shows the new
					// state.
					mSettings.setSpeedlimitSelected( -1 );
					
					for( int i = 0; i < 4; i++ ) {
						if( i == mSpeedLimitSelected ) {
							if( mSpeedlimitButton[i].isChecked() ) {
								mSpeedLimit = mSettings.getSpeedlimitValue( i ).getValue();
								mSpeedlimitButton[i].setTextColor( SPEEDLIMIT_ENABLED_COLOR );
								
								mSettings.setSpeedlimitSelected( i );
								
							} else {
								// Tapping the already checked button turns it off and removes the
								// limit.
								mSpeedLimit = -1;
								mSpeedlimitButton[i].setTextColor( SPEEDLIMIT_DISABLED_COLOR );
							}
						} else {
							// Unchecks every other button, so at most one limit is active.
							mSpeedlimitButton[i].setChecked( false );
							mSpeedlimitButton[i].setTextColor( SPEEDLIMIT_DISABLED_COLOR );
						}
					}
				}
			});
			mSpeedlimitButton[i].setOnLongClickListener( new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick( View aView ) {
					// Stores the pressed index for the list screen. Returning true consumes the
					// long press, so onClick does not also toggle the button.
					mSettings.setSpeedlimitIndexToTemp( aView.getId() - R.id.toggleButtonSpeedlimit1 );
					
					Intent i = new Intent();
					i.setClassName( "com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.speedometer.GTSpeedlimitListActivity" );
					GTSpeedometerActivity.this.startActivity( i );
					return true;
				}
			});
		}
	}

	/**
	 * Copies the speed, unit label and needle position to the views. It is posted by the draw
	 * timer and by the location callbacks.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			//This method runs in the same thread as the UI.
			if( mSpeedText != null ) {
				mSpeedText.setText( Integer.toString( mCurrentSpeed ) );
			}
			if( mUnitSpeedText != null ) {
				mUnitSpeedText.setText( mUnitSpeed );
			}
			
			if( mIndicatorView != null ) {
				mIndicatorView.setOrientationIndicator( mIndicatorSpeed );
			}
		}
	};
	
	/**
	 * Input is in km/h. Metric leaves it unchanged, and the result is rounded, so 50.4 km/h metric
	 * gives 50.
	 */
	private int convertUnitSpeed( double aValue ) {
		double newVal = aValue; 
		
		switch( mSettings.getUnitSpeedType() ) {
		case Unit_Type_Imperial:
			newVal = SGTUtils.convertKmphTomph( aValue );
			break;
		case Unit_Type_Metric:
			break;
		case Unit_Type_Nautical:
			newVal = SGTUtils.convertKmphToKnot( aValue );
			break;
		default:
			break;
		}
		return (int)Math.round( newVal );
	}

	// IGTLocationObserver
	
	@Override
	public void onLocationChanged( GTLocation aLocation ) {
		// Updates the number at once; the needle catches up over the following timer ticks.
		mCurrentSpeed = convertUnitSpeed( aLocation.getSpeedInKmph() );
		runOnUiThread( Timer_Tick );
	}

	@Override
	public void onLocationLost() {
		// With no fix the speed reads 0, and the needle eases down to it.
		mCurrentSpeed = 0;
		runOnUiThread( Timer_Tick );
	}
	
	@Override
	public void onLocationExpired() {
		SGTUtils.applicationExpired( this );
	}
	
	/**
	 * Cycles the skins in the order car, bike, plane and back to car. Each setter also saves the
	 * new type to settings.
	 */
	public void onSpeedometerClicked( View aView ) {
		if( mSpeedometerType == EGTSpeedometerType.SPEEDOMETER_AUTO ) {
			setSpecificDataBike();
		} else if( mSpeedometerType == EGTSpeedometerType.SPEEDOMETER_BIKE ) {
			setSpecificDataPlane();
		} else if( mSpeedometerType == EGTSpeedometerType.SPEEDOMETER_PLANE ) {
			setSpecificDataAuto();
		}
	}
}

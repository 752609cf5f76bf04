/*
 * Base activity that places a rotating compass view into a layout supplied by the caller and turns
 * it from sensor events. initCompass has to run first, because onSensorChanged does nothing while
 * the view is null. initCompass also registers the activity with the route manager, and onDestroy
 * removes that registration. Sensor observation runs only from onStart to onStop, through the
 * observer list held by the main singleton. Each event turns the dial by the negated first sensor
 * value. The arrow turns by the same amount, plus the last target direction while navigation is
 * active.
 */
package com.lanvedex.outdoornavigation.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;
import com.lanvedex.outdoornavigation.route.IGTRouteManagerObserver;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

abstract public class AGTCompassActivity extends AGTActivity implements IGTSensorObserver, IGTRouteManagerObserver
{
	private GTCompassView mCompassView;

	// Contains actual screen orientation of the device
	private float mHeading;
	/**
	 * Last direction reported by the route manager. It is added to the heading only during
	 * navigation and is left unchanged when the target is lost.
	 */
	private float mTargetDirection;

	// ////////////////////////////////////////////////////////////
	// ///////////////////// Initialization ///////////////////////
	// ////////////////////////////////////////////////////////////
	protected void initCompass(int aViewWidth, int aViewHeight, EGTCompassResType aType, LinearLayout aPlace)
	{
		// With a null layout no view is created and no route observer is added, so every sensor
		// event is ignored.
		if (aPlace != null)
		{
			mCompassView = new GTCompassView(this);
			mCompassView.setSize(aViewWidth, aViewHeight);
			mCompassView.setCompassType(this, aType);
			aPlace.addView(mCompassView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			SGTRouteManager.getInstance().addObserver(this);
		}
	}

	// ////////////////////////////////////////////////////////////
	// ////////////////// Private utility methods /////////////////
	// ////////////////////////////////////////////////////////////
	/**
	 * Register this activity to be notified about sensor changes
	 */
	private void startSensorManager()
	{
		GTMain.getInstance().addObserverToSMList(this);
	}

	/**
	 * Stop listen to sensor manager
	 */
	private void stopSensorManager()
	{
		// remove handler from list
		GTMain.getInstance().removeObserverFromSMList(this);
	}

	// Invoked android system
	@Override
	protected void onStart()
	{
		super.onStart();
		// Observing starts here and onStop removes it, so hidden activities get no sensor events.
		startSensorManager();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopSensorManager();
	}

	@Override
	protected void onDestroy()
	{
		// initCompass added this activity as a route observer.
		SGTRouteManager.getInstance().removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor aSensor, int aAccuracy)
	{
	}

	/**
	 * Method is called by sensor manager to update values
	 */
	@Override
	public void onSensorChanged(SensorEvent aEvent)
	{
		try
		{
			if (aEvent != null && mCompassView != null)
			{
				// The value is negated so the dial turns against the device heading; a reading of
				// 90 rotates the dial by -90.
				mHeading = -aEvent.values[0];
				mCompassView.setOrientationCompass(mHeading);

				// Route is not active
				if (!SGTRouteManager.getInstance().isNavigation())
				{
					mCompassView.setOrientationCompassArrow(mHeading);
				}
				else
				{
					// A heading of -90 with a target of 30 gives an arrow angle of -60.
					mCompassView.setOrientationCompassArrow(mHeading + mTargetDirection);
				}
			}

		}
		catch (NullPointerException e)
		{
		}
	}

	@Override
	public void targetDirectionChanged(float aDirection)
	{
		mTargetDirection = aDirection;
	}

	@Override
	public void targetDirectionLost()
	{
	}
}

/*
 * Shows one point of interest and lets the user edit it: a map centred on it with a marker, a
 * coordinate panel, an image panel, editable name and description fields, and a compass arrow with
 * a distance readout toward it. onCreate takes the selected POI from the manager's main list, or
 * from its temporary list if the main list has none, and marks geoname POIs read-only. It also
 * swaps in a fixed map id and builds every view. The previous map id is put back in onStop and
 * onDestroy, and again before leaving for a map activity. Name and description edits are saved as
 * soon as they are typed; coordinate and altitude edits change the POI's location in place and are
 * saved in onStop. Location and sensor callbacks share bearing and heading fields, so the arrow
 * turns only once both have arrived.
 */
package com.lanvedex.outdoornavigation.poi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTLatLonFormat;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.AGTGoogleMapActivity;
import com.lanvedex.outdoornavigation.map.GTImageUtils;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.map.GTMapDialogs;
import com.lanvedex.outdoornavigation.map.GTPoiView;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.IGTMap;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

public class GTPoiSettingsActivity extends AGTGoogleMapActivity implements TextWatcher, IGTSensorObserver,
		IGTLocationObserver {

	/**
	 * Zoom applied every time the map is recentred on the POI: at start-up, when the map view is
	 * replaced and when the Map button is pressed.
	 */
	private static int POI_ZOOMLEVEL = 16;
	/**
	 * In afterTextChanged a longer name is rejected by putting the stored name back into the
	 * field.
	 */
	private static int POI_NAME_MAX_LENGTH = 50;
	/**
	 * In afterTextChanged a longer description is rejected in the same way, by restoring the
	 * stored text.
	 */
	private static int DESCRIPTION_MAX_LENGTH = 500;

	private TextView mTextViewPoiDistance;
	/**
	 * Target URI returned by GTImageUtils.startCamera. It is held until the result for request
	 * code 0 arrives and is cleared once used.
	 */
	private Uri mImageUri;
	private String mUnitLengthMetric;
	private String mUnitLengthImperial;
	private String mUnitLengthNautical;

	private TableLayout mTableLayoutCoordinates;

	private FrameLayout mRLCompass;
	private RelativeLayout mRLCenterPanel;

	private Button mButtonMap;
	private Button mButtonCoordinates;
	private Button mButtonImage;
	private Button mButtonMapType;
	private Button mButtonImagePhoto;
	private Button mButtonCoordinateChange;
	private Button mButtonImageChange;
	private Button mButtonImageDelete;

	private ImageView mImageViewPoi;
	private EditText mEditTextPoiName;
	private EditText mEditTextPoiDescription;

	private SGTSettings mSettings;
	private SGTPoiManager mPoiMgr;
	private GTPoi mPoi;

	private GTPoiView mPoiView;
	private GTMapCompassView mMapCompassView;

	/**
	 * Negated first sensor value; added to mPoiDirection to give the compass arrow angle.
	 */
	private float mHeading;

	/**
	 * Set by the first sensor event. Location updates draw the arrow and the distance text only
	 * after this is true.
	 */
	private boolean mIsHeadingInitialized = false;
	/**
	 * Set by the first location fix. Sensor events turn the arrow only after this is true, because
	 * mPoiDirection is meaningless before then.
	 */
	private boolean mIsPoiDirectionInitialized = false;
	/**
	 * Becomes true on the first tap of the coordinate table, after the edit fields have been
	 * filled from the POI. Later taps keep whatever the user has typed.
	 */
	private boolean mIsCoordinateValuesInitialized = false;

	private double mPoiDistance;
	private float mPoiDirection;

	/**
	 * Last known position, needed by the Go menu entry. If no live fix has arrived yet, onResume
	 * fills it from the settings.
	 */
	private GTLocation mLocation = null;

	/**
	 * Substituted into the photo filename format string by startCamera.
	 */
	private int mPoiCounter = 1;

	// Set POI Coordinates
	private LinearLayout mLLLat1;
	private TextView mTVLat1;

	private EditText mETLatDDD;

	private LinearLayout mLLLat2;
	private TextView mTVLatDMS1;
	private EditText mETLatD;
	private EditText mETLatMM;
	private TextView mTVLatDMS3;

	private LinearLayout mLLLat3;
	private TextView mTVLatDMS2;
	private EditText mETLatM;
	private EditText mETLatS;

	private Button mButtonLatNS;

	private LinearLayout mLLLon1;
	private TextView mTVLon1;

	private EditText mETLonDDD;

	private LinearLayout mLLLon2;
	private TextView mTVLonDMS1;
	private EditText mETLonD;
	private EditText mETLonMM;
	private TextView mTVLonDMS3;

	private LinearLayout mLLLon3;
	private TextView mTVLonDMS2;
	private EditText mETLonM;
	private EditText mETLonS;

	private Button mButtonLonEW;

	private TextView mTVAlt;
	private EditText mETAlt;
	private TextView mTVAltUnit;

	/**
	 * Set from GTLocation.getSign in initLatLonValues and negated by the hemisphere button. Every
	 * typed latitude value, which is unsigned, is multiplied by it.
	 */
	private int mLatSign;
	private int mLonSign;

	private String mDegreeFormatD;
	private String mDegreeFormatDM;
	private String mDegreeFormatDMS;

	private String mDirectionN;
	private String mDirectionS;
	private String mDirectionE;
	private String mDirectionW;

	/**
	 * Cycles D, DM, DMS, then back to D on the format button. The two "previous" fields below let
	 * setLanLotPanel skip a redraw when neither the format nor the edit mode has changed.
	 */
	private EGTLatLonFormat mLatLonFormat = EGTLatLonFormat.D;
	private EGTLatLonFormat mPreviousLatLonFormat = EGTLatLonFormat.D;
	private boolean mIsLatLonEditable = false;
	private boolean mPreviousIsLatLonEditable = false;

	/**
	 * While false, afterTextChanged ignores coordinate and altitude fields, so text set by the
	 * code is not parsed back into the location.
	 */
	private boolean mIsValidation = false;

	// Labels for degrees, minutes and seconds
	private CharSequence mD;
	private CharSequence mM;
	private CharSequence mS;

	/**
	 * True only for GEONAME_POI. It disables editing, turns the image button into a Wikipedia
	 * launcher and selects the read-only menu.
	 */
	private boolean mReadOnly = false;

	// Map id to restore when leaving this activity
	private String tmpMapName;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {

		super.onCreate(aSavedInstanceState);

		mSettings = SGTSettings.getInstance();
		mPoiMgr = SGTPoiManager.getInstance();

		// If the main list has no selection, the POI is taken from the temporary list instead.
		mPoi = mPoiMgr.getSelectedPoi();

		if (mPoi == null) {
			mPoi = mPoiMgr.getSelectedPoi(SGTPoiManager.sTempList);
		}

		// If neither list has a selection, mReadOnly keeps its default of false.
		if (mPoi != null) {
			if (mPoi.getType() == GTPoi.EGTPoiType.GEONAME_POI) {
				mReadOnly = true;
			}
			else {
				mReadOnly = false;
			}
		}

		// The current map id is remembered before a fixed one is forced, so it can be restored on
		// stop, on destroy or when leaving for a map. onResume hands whatever id the settings hold
		// to the map manager, so after onStop has restored the old id, a later resume shows that
		// map.
		tmpMapName = mSettings.getMapId();
		mSettings.setMapId("MapquestOSM");

		// Must run after mPoi and mReadOnly are set, because the view setup reads both.
		initViews();
	}

	private void createFakePoi() {
		if (mPoi == null) {
			mPoi = new GTPoi();
			GTLocation loc = new GTLocation();
			loc.setLatitude(51863920);
			loc.setLongitude(12345678);
			loc.setAltitude(12.34000);

			mPoi.setLocation(loc);

			mPoi.setName("My POI 012");
			mPoi.setType(GTPoi.EGTPoiType.MY_POI);
			mPoi.setColor(-9728477);
			mPoiMgr.addPoi(GTPoi.EGTPoiType.MY_POI, mPoi);
			mPoiMgr.setSelectedPoiType(GTPoi.EGTPoiType.MY_POI);
			mPoiMgr.setSelectedPoiIndex(0);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {

		super.onActivityResult(aRequestCode, aResultCode, aData);

		// 0: photo taken with the camera
		if (aRequestCode == 0) {

			if (aResultCode == Activity.RESULT_OK) {

				// The camera result is taken from mImageUri, stored by startCamera, not from
				// aData. Clearing it afterwards stops a later result from reusing the same URI.
				mPoi.setImageUri(this, mImageUri);
				setImageUri(mImageViewPoi, mImageUri);
				mImageUri = null;
				mPoiMgr.save();
				// The delete button appears now that the POI has an image.
				mButtonImageDelete.setVisibility(View.VISIBLE);
			}

		}
		// 1: image selected from the gallery
		else if (aRequestCode == 1) {

			if (aResultCode == Activity.RESULT_OK) {

				// For a gallery pick, the chosen image's URI comes from the returned intent.
				Uri selectedImage = aData.getData();

				mPoi.setImageUri(this, selectedImage);
				setImageUri(mImageViewPoi, selectedImage);
				mPoiMgr.save();
				mButtonImageDelete.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Any Throwable raised while loading the image, including errors, is only logged, so a bad
	 * image does not end the activity.
	 */
	private static void setImageUri(ImageView aImageView, Uri aUri) {

		try {
			aImageView.setImageURI(aUri);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

		// These observers are registered here and removed in onStop, so location, sensor and
		// map-controller callbacks arrive only while the activity is started.
		GTMain.getInstance().addObserverToLMList(this);
		GTMain.getInstance().addObserverToSMList(this);
		mMapMgr.addObserver(this);
	}

	@Override
	protected void onStop() {

		// The user's map id is restored before unregistering, so other activities see it again.
		if (tmpMapName != null){
			mSettings.setMapId (tmpMapName);
		}
		
		GTMain.getInstance().removeObserverFromLMList(this);
		GTMain.getInstance().removeObserverFromSMList(this);
		mMapMgr.removeObserver(this);

		// This save also persists coordinate and altitude edits, which afterTextChanged writes
		// into the location without saving.
		mPoiMgr.save();

		super.onStop();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Re-apply the language chosen in the settings
		GTMain.updateLanguage(this, mSettings.getLanguageCode(), mSettings.getCountryCode(this));

		// A fix already delivered by onLocationChanged is kept in preference to the stored last
		// location.
		if (mLocation == null) {
			mLocation = SGTSettings.getInstance().getLastLocation();
		}

		/*
		 * Show the plain map without traffic or street view layers
		 */
		mMapMgr.setMapId(SGTSettings.getInstance().getMapId());
		mMap.setLayer(IGTMap.EGTMapLayer.TRAFFIC, false);
		mMap.setStreetView(false);

	}

	@Override
	protected void onDestroy() {

		if (tmpMapName != null){
			mSettings.setMapId (tmpMapName);
		}
		
		super.onDestroy();
		mPoiView = null;
		mMapCompassView = null;
		System.gc();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// User Interface
	// ///////////////////////////////////////////////////////////////////////////

	private void initViews() {

		// Builds the layout in a fixed order. The map view goes to child 0 of the centre panel and
		// the marker view to child 1. Text watchers are attached only after the fields are filled,
		// so the initial setText calls do not trigger saves.
		this.setContentView(R.layout.poisettings);

		mRLCompass = (FrameLayout) findViewById(R.id.rlCompass);
		mRLCenterPanel = (RelativeLayout) findViewById(R.id.rlCenterPanel);

		if (mReadOnly) {

			// we have the space for the header on the GeoNames layout, so lets
			// use it
			/*
			 * Correct the height and margins of the center panel to make room for the header.
			 */
			float scale = getResources().getDisplayMetrics().density;
			// Converts dp margins to pixels with rounding. For example, at density 1.5 this gives
			// l = r = (int) 12.5 = 12, t = (int) 8.0 = 8 and b = (int) 2.0 = 2.
			int l = (int) (8 * scale + 0.5f);
			int t = (int) (5 * scale + 0.5f);
			int r = l;
			int b = (int) (1 * scale + 0.5f);

			// The existing width and height are copied into LinearLayout params. A weight of 0.5
			// shares spare space with the panel's siblings in proportion to their weights.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mRLCenterPanel.getLayoutParams());
			lp.weight = 0.5f;

			lp.setMargins(l, t, r, b);

			mRLCenterPanel.setLayoutParams(lp);

			ImageView imageHeader = (ImageView) findViewById(R.id.imageHeader);
			imageHeader.setImageResource(R.drawable.wiki_logo);

		}

		// The map must be inserted at index 0 before the marker view is added at index 1.
		// removePreviousMapView relies on the map being child 0.
		addNewMapView(mMap);

		mTextViewPoiDistance = (TextView) findViewById(R.id.textViewPoiDistance);

		mTableLayoutCoordinates = (TableLayout) findViewById(R.id.tableLayoutCoordinates);

		// The map is the panel shown at start; coordinates appear only through the Coordinates
		// button.
		mTableLayoutCoordinates.setVisibility(View.INVISIBLE);

		if (!mReadOnly) {
			// Tapping the table switches it to edit mode. Only the first tap fills the edit fields
			// and hemisphere signs from the POI, with validation off so those fills do not write
			// back.
			mTableLayoutCoordinates.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					mIsLatLonEditable = true;

					// initLatLonValues only acts while mIsLatLonEditable is true, which is why
					// that flag is set first.
					if (!mIsCoordinateValuesInitialized) {
						switchOffValidation();
						initLatLonValues();
						switchOnValidation();

						mIsCoordinateValuesInitialized = true;
					}

					// setLanLotPanel fills fields with setText, so validation is off meanwhile.
					// Otherwise every fill would be parsed back into the location.
					switchOffValidation();
					setLanLotPanel();
					switchOnValidation();

				}
			});
		}
		else {
			mTableLayoutCoordinates.setEnabled(false);
		}

		mImageViewPoi = (ImageView) findViewById(R.id.imageViewPoi);
		mImageViewPoi.setVisibility(ImageView.INVISIBLE);

		initButtons();

		mEditTextPoiName = (EditText) findViewById(R.id.editPoiName);

		if (!mReadOnly) {
			mEditTextPoiName.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mEditTextPoiName.setFocusable(true);
				}
			});

		}
		else {
			mEditTextPoiName.setFocusable(false);
			mEditTextPoiName.setEnabled(false);
		}

		mEditTextPoiDescription = (EditText) findViewById(R.id.editPoiDescription);

		if (!mReadOnly) {
			mEditTextPoiDescription.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The placeholder text is cleared on click, and on touch below, so the user
					// does not have to delete it. It is recognised by comparing with the same
					// string resource that initViews sets when the description is empty.
					String name = mEditTextPoiDescription.getText().toString();

					String origVal = getResources().getText(R.string.poi_settings_empty_description).toString();

					if (name.equals(origVal)) {
						mEditTextPoiDescription.setText("");
					}
				}
			});

			mEditTextPoiDescription.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					String name = mEditTextPoiDescription.getText().toString();

					String origVal = getResources().getText(R.string.poi_settings_empty_description).toString();

					if (name.equals(origVal)) {
						mEditTextPoiDescription.setText("");
					}

					// Returning false leaves the touch to the EditText's normal handling, such as
					// focus and cursor placement.
					return false;
				}
			});
		}
		else {
			mEditTextPoiDescription.setFocusable(false);
			mEditTextPoiDescription.setEnabled(false);
		}

		initLatitude();
		initLongitude();
		mTVAlt = (TextView) findViewById(R.id.tvAlt);
		mETAlt = (EditText) findViewById(R.id.etAlt);
		mTVAltUnit = (TextView) findViewById(R.id.tvAltUnit);

		// An image is loaded only when a filename is stored. If decoding returns null, the image
		// view stays empty.
		if (mPoi.getImageFilename() != null) {
			Bitmap imageBmp = GTImageUtils.createBitmap(mPoi.getImageFullFilename());
			if (imageBmp != null) {
				mImageViewPoi.setImageBitmap(imageBmp);
			}
		}

		// The name is filled before the watcher is attached below, so this setText does not save.
		mEditTextPoiName.setText(mPoi.getName());

		if (!mReadOnly) {
			mEditTextPoiName.addTextChangedListener(this);

			String description = mPoi.getDescription();

			// An empty or null description shows the placeholder. The placeholder is set before
			// the watcher is added, so it is never stored as the description.
			if (description != null && description.length() > 0) {
				mEditTextPoiDescription.setText(description);
			}
			else {
				mEditTextPoiDescription.setText(getText(R.string.poi_settings_empty_description));
			}

			mEditTextPoiDescription.addTextChangedListener(this);

		}
		else {

			// Read-only POIs show their description as it is, or an empty field when there is
			// none.
			String description = mPoi.getDescription();
			if (description != null) {
				mEditTextPoiDescription.setText(description);
			}
			else {
				mEditTextPoiDescription.setText("");
			}
		}

		// The marker overlay is non-touchable, shows only this POI, and sits at index 1 above the
		// map.
		mPoiView = new GTPoiView(this, mPoi.getType());
		mPoiView.setTouchable(false);
		mPoiView.setSinglePoiMode(true);

		mRLCenterPanel.addView(mPoiView, 1);

		mMap.setMapCenter(mPoi.getLocation());
		mMap.setMapCenterDelayed(mPoi.getLocation());
		mMap.setZoom(POI_ZOOMLEVEL);

		Bitmap compassArrowBmp = BitmapFactory.decodeResource(getResources(), R.drawable.infobox_compass_arrow_white);
		mMapCompassView = new GTMapCompassView(this, compassArrowBmp);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(compassArrowBmp.getWidth(),
				compassArrowBmp.getHeight());
		mMapCompassView.setLayoutParams(p);

		mRLCompass.addView(mMapCompassView, 0);

		// This activity is the one watcher for every field. afterTextChanged tells the fields
		// apart by comparing Editable identity.
		if (!mReadOnly) {

			mETLatDDD.addTextChangedListener(this);
			mETLatMM.addTextChangedListener(this);
			mETLatD.addTextChangedListener(this);
			mETLatM.addTextChangedListener(this);
			mETLatS.addTextChangedListener(this);

			mETLonDDD.addTextChangedListener(this);
			mETLonMM.addTextChangedListener(this);
			mETLonD.addTextChangedListener(this);
			mETLonM.addTextChangedListener(this);
			mETLonS.addTextChangedListener(this);

			mETAlt.addTextChangedListener(this);
		}

		mD = getText(R.string.poi_settings_d);
		mM = getText(R.string.poi_settings_m);
		mS = getText(R.string.poi_settings_s);

		mDegreeFormatD = getString(R.string.degree_format_d);
		mDegreeFormatDM = getString(R.string.degree_format_dm);
		mDegreeFormatDMS = getString(R.string.degree_format_dms);

		mUnitLengthMetric = getString(R.string.Unit_Metric_Short_Length);
		mUnitLengthImperial = getString(R.string.Unit_Imperial_Short_Length);
		mUnitLengthNautical = getString(R.string.Unit_Nautical_Short_Length);
	}

	private void initButtons() {

		// The Map button shows the map and marker, hides the image and coordinate panels, and
		// recentres on the POI, whose position may have been edited.
		mButtonMap = (Button) findViewById(R.id.btnMap);
		mButtonMap.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mMap.getMapView().setVisibility(View.VISIBLE);
				mPoiView.setVisibility(View.VISIBLE);
				mImageViewPoi.setVisibility(View.INVISIBLE);

				mButtonImagePhoto.setVisibility(View.INVISIBLE);
				mButtonImageChange.setVisibility(View.INVISIBLE);
				mButtonImageDelete.setVisibility(View.INVISIBLE);

				mTableLayoutCoordinates.setVisibility(View.INVISIBLE);

				mButtonCoordinateChange.setVisibility(View.INVISIBLE);

				mMap.setMapCenter(mPoi.getLocation());
				mMap.setZoom(POI_ZOOMLEVEL);

			}
		});

		mButtonCoordinates = (Button) findViewById(R.id.btnCoordinates);
		mButtonCoordinates.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mMap.getMapView().setVisibility(View.INVISIBLE);
				mPoiView.setVisibility(View.INVISIBLE);
				mImageViewPoi.setVisibility(View.INVISIBLE);

				mButtonImagePhoto.setVisibility(View.INVISIBLE);
				mButtonImageChange.setVisibility(View.INVISIBLE);
				mButtonImageDelete.setVisibility(View.INVISIBLE);

				mTableLayoutCoordinates.setVisibility(View.VISIBLE);
				// The format-change button is visible only while the coordinate panel is shown.
				mButtonCoordinateChange.setVisibility(View.VISIBLE);

				// show the coordinates read-only
				mIsLatLonEditable = false;
				switchOffValidation();
				setLanLotPanel();
				switchOnValidation();
			}
		});

		mButtonImage = (Button) findViewById(R.id.btnImage);
		
		// Editable POIs get the image panel. Read-only POIs get a button that opens the Wikipedia
		// activity by explicit class name instead.
		if (!mReadOnly) {
			mButtonImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					mMap.getMapView().setVisibility(View.INVISIBLE);
					mPoiView.setVisibility(View.INVISIBLE);

					if (!mReadOnly) {
						mImageViewPoi.setVisibility(View.VISIBLE);

						mButtonImagePhoto.setVisibility(View.VISIBLE);
						mButtonImageChange.setVisibility(View.VISIBLE);

						// Delete is offered only when a non-empty image filename is stored.
						if (mPoi.getImageFilename() != null && mPoi.getImageFilename().length() > 0) {
							mButtonImageDelete.setVisibility(View.VISIBLE);
						}
					}
					else {
						mImageViewPoi.setVisibility(View.INVISIBLE);

						mButtonImagePhoto.setVisibility(View.INVISIBLE);
						mButtonImageChange.setVisibility(View.INVISIBLE);
						mButtonImageDelete.setVisibility(View.INVISIBLE);
					}

					mTableLayoutCoordinates.setVisibility(View.INVISIBLE);

					mButtonCoordinateChange.setVisibility(View.INVISIBLE);
				}
			});
		}
		else {

			mButtonImage.setBackgroundResource(R.drawable.poi_settings_wiki_btn);

			mButtonImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent();
					i.setClassName("com.lanvedex.outdoornavigation",
							"com.lanvedex.outdoornavigation.poi.geonames.GTWikipediaActivity");
					startActivity(i);
				}
			});

		}

		mButtonMapType = (Button) findViewById(R.id.btnMapType);
		mButtonMapType.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				GTMapDialogs.mapTypeDialog(GTPoiSettingsActivity.this);
			}
		});

		mButtonCoordinateChange = (Button) findViewById(R.id.btnCoordinateChange);
		mButtonCoordinateChange.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Cycles the format: three presses bring D back to D. The panel is then redrawn in
				// whichever mode it is in, read-only or editable.
				switch (mLatLonFormat) {
				case D:
					mLatLonFormat = EGTLatLonFormat.DM;
					break;
				case DM:
					mLatLonFormat = EGTLatLonFormat.DMS;
					break;
				case DMS:
				default:
					mLatLonFormat = EGTLatLonFormat.D;
					break;
				}

				switchOffValidation();
				setLanLotPanel();
				switchOnValidation();
			}
		});

		// This button and the image buttons below start hidden; the panel buttons make them
		// visible.
		mButtonCoordinateChange.setVisibility(View.INVISIBLE);

		mButtonImagePhoto = (Button) findViewById(R.id.btnImagePhoto);
		mButtonImagePhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				startCamera();
			}
		});
		mButtonImagePhoto.setVisibility(View.INVISIBLE);

		mButtonImageChange = (Button) findViewById(R.id.btnImageChange);
		mButtonImageChange.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				startSelectImage();
			}
		});
		mButtonImageChange.setVisibility(View.INVISIBLE);

		mButtonImageDelete = (Button) findViewById(R.id.btnImageDelete);
		mButtonImageDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				deletePoiImage();
			}
		});

		mButtonImageDelete.setVisibility(View.INVISIBLE);
	}

	/**
	 * Asks for confirmation. Only the positive button removes the image: it clears the POI's URI
	 * and the view, saves, and hides the delete button. The negative button does nothing.
	 */
	private void deletePoiImage() {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					mPoi.setImageUri(GTPoiSettingsActivity.this, null);
					// The view is cleared both ways because the image may have been set as a URI
					// (onActivityResult) or as a bitmap (initViews).
					mImageViewPoi.setImageURI(null);
					mImageViewPoi.setImageBitmap(null);
					mImageViewPoi.invalidate();
					mPoiMgr.save();
					mButtonImageDelete.setVisibility(View.INVISIBLE);

					break;

				default:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Resources res = getResources();
		builder.setMessage(res.getText(R.string.delimage_confirm))
				.setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
				.setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener).show();
	}

	private void initLatitude() {

		mTVLat1 = (TextView) findViewById(R.id.tvLat1);

		mETLatDDD = (EditText) findViewById(R.id.etLatDDD);
		mETLatMM = (EditText) findViewById(R.id.etLatMM);

		mETLatD = (EditText) findViewById(R.id.etLatD);
		mETLatM = (EditText) findViewById(R.id.etLatM);
		mETLatS = (EditText) findViewById(R.id.etLatS);

		mLLLat1 = (LinearLayout) findViewById(R.id.llLat1);
		mLLLat2 = (LinearLayout) findViewById(R.id.llLat2);
		mLLLat3 = (LinearLayout) findViewById(R.id.llLat3);

		mTVLatDMS1 = (TextView) findViewById(R.id.tvLatDMS1);
		mTVLatDMS2 = (TextView) findViewById(R.id.tvLatDMS2);
		mTVLatDMS3 = (TextView) findViewById(R.id.tvLatDMS3);

		mButtonLatNS = (Button) findViewById(R.id.btnLatNS);

		mDirectionN = getString(R.string.direction_n);
		mDirectionS = getString(R.string.direction_s);

		mButtonLatNS.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The current hemisphere is read from the button label, so the label must match
				// the stored sign. initLatLonValues sets it from the location.
				boolean isN = mButtonLatNS.getText().equals(mDirectionN);

				mButtonLatNS.setText(isN ? mDirectionS : mDirectionN);

				// Flipping mLatSign makes values typed later take the new hemisphere. The edit
				// fields themselves stay unsigned.
				mLatSign = -mLatSign;

				GTLocation loc = mPoi.getLocation();
				// The stored latitude is re-signed without being rescaled. For example, with the
				// label showing N and a stored value of 1200, it becomes -1200 and the label shows
				// S.
				int lat = Math.abs(loc.getLatitude());
				// switching from N to S makes the latitude negative
				loc.setLatitude(isN ? -lat : lat);
			}
		});
	}

	private void initLongitude() {

		mTVLon1 = (TextView) findViewById(R.id.tvLon1);

		mETLonDDD = (EditText) findViewById(R.id.etLonDDD);
		mETLonMM = (EditText) findViewById(R.id.etLonMM);

		mETLonD = (EditText) findViewById(R.id.etLonD);
		mETLonM = (EditText) findViewById(R.id.etLonM);
		mETLonS = (EditText) findViewById(R.id.etLonS);

		mLLLon1 = (LinearLayout) findViewById(R.id.llLon1);
		mLLLon2 = (LinearLayout) findViewById(R.id.llLon2);
		mLLLon3 = (LinearLayout) findViewById(R.id.llLon3);

		mTVLonDMS1 = (TextView) findViewById(R.id.tvLonDMS1);
		mTVLonDMS2 = (TextView) findViewById(R.id.tvLonDMS2);
		mTVLonDMS3 = (TextView) findViewById(R.id.tvLonDMS3);

		mButtonLonEW = (Button) findViewById(R.id.btnLonEW);

		mDirectionE = getString(R.string.direction_e);
		mDirectionW = getString(R.string.direction_w);

		mButtonLonEW.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				boolean isE = mButtonLonEW.getText().equals(mDirectionE);

				mButtonLonEW.setText(isE ? mDirectionW : mDirectionE);

				mLonSign = -mLonSign;

				GTLocation loc = mPoi.getLocation();
				int lon = Math.abs(loc.getLongitude());
				// switching from E to W makes the longitude negative
				loc.setLongitude(isE ? -lon : lon);
			}
		});
	}

	/**
	 * Shows the coordinate panel either as formatted read-only text or as edit fields for the
	 * current format. Callers wrap it in switchOffValidation and switchOnValidation because it
	 * calls setText on watched fields.
	 */
	private void setLanLotPanel() {

		// When nothing has changed since the last draw, the method returns early so text the user
		// has typed is not overwritten.
		if (mIsCoordinateValuesInitialized && (mIsLatLonEditable == mPreviousIsLatLonEditable)
				&& (mLatLonFormat == mPreviousLatLonFormat)) {
			return;
		}

		// wasLatLonEditable keeps the old mode after the "previous" fields are updated. The
		// read-only branch uses it to detect a switch away from editing.
		mPreviousLatLonFormat = mLatLonFormat;
		boolean wasLatLonEditable = mPreviousIsLatLonEditable;
		mPreviousIsLatLonEditable = mIsLatLonEditable;

		GTLocation loc = mPoi.getLocation();

		// Each format shows its own field set: D shows one decimal-degree field; DM shows integer
		// degrees and decimal minutes; DMS shows integer degrees, integer minutes and decimal
		// seconds. The fields are refilled from the location, so typed values carry over between
		// formats through the location.
		if (mIsLatLonEditable) {

			switch (mLatLonFormat) {
			case D:

				mTVLat1.setVisibility(View.INVISIBLE);
				mLLLat1.setVisibility(View.VISIBLE);

				mETLatDDD.setVisibility(View.VISIBLE);
				mLLLat2.setVisibility(View.INVISIBLE);

				// mTVLatDMS3 holds the unit label after the last visible field, so its text
				// changes with the format.
				mTVLatDMS3.setText(mD);

				mETLatDDD.setText(Double.toString(GTLocation.getDegreeDouble(loc.getLatitude())));

				mTVLon1.setVisibility(View.INVISIBLE);
				mLLLon1.setVisibility(View.VISIBLE);

				mETLonDDD.setVisibility(View.VISIBLE);
				mLLLon2.setVisibility(View.INVISIBLE);

				mTVLonDMS3.setText(mD);

				mETLonDDD.setText(Double.toString(GTLocation.getDegreeDouble(loc.getLongitude())));

				break;

			case DM:

				mTVLat1.setVisibility(View.INVISIBLE);
				mLLLat1.setVisibility(View.VISIBLE);

				mETLatDDD.setVisibility(View.INVISIBLE);
				mLLLat2.setVisibility(View.VISIBLE);
				mETLatMM.setVisibility(View.VISIBLE);
				mLLLat3.setVisibility(View.INVISIBLE);

				mTVLatDMS1.setText(mD);
				mTVLatDMS3.setText(mM);

				mETLatD.setText(Integer.toString(GTLocation.getDegreeInt(loc.getLatitude())));
				mETLatMM.setText(Double.toString(GTLocation.getMinutesDouble(loc.getLatitude())));

				mTVLon1.setVisibility(View.INVISIBLE);
				mLLLon1.setVisibility(View.VISIBLE);

				mETLonDDD.setVisibility(View.INVISIBLE);
				mLLLon2.setVisibility(View.VISIBLE);
				mETLonMM.setVisibility(View.VISIBLE);
				mLLLon3.setVisibility(View.INVISIBLE);

				mTVLonDMS1.setText(mD);
				mTVLonDMS3.setText(mM);

				mETLonD.setText(Integer.toString(GTLocation.getDegreeInt(loc.getLongitude())));
				mETLonMM.setText(Double.toString(GTLocation.getMinutesDouble(loc.getLongitude())));

				break;

			case DMS:

				mTVLat1.setVisibility(View.INVISIBLE);
				mLLLat1.setVisibility(View.VISIBLE);

				mETLatDDD.setVisibility(View.INVISIBLE);
				mLLLat2.setVisibility(View.VISIBLE);
				mETLatMM.setVisibility(View.INVISIBLE);
				mLLLat3.setVisibility(View.VISIBLE);

				mTVLatDMS1.setText(mD);
				mTVLatDMS2.setText(mM);
				mTVLatDMS3.setText(mS);

				mETLatD.setText(Integer.toString(GTLocation.getDegreeInt(loc.getLatitude())));
				mETLatM.setText(Integer.toString(GTLocation.getMinutesInt(loc.getLatitude())));
				mETLatS.setText(Double.toString(GTLocation.getSecondDouble(loc.getLatitude())));

				mTVLon1.setVisibility(View.INVISIBLE);
				mLLLon1.setVisibility(View.VISIBLE);

				mETLonDDD.setVisibility(View.INVISIBLE);
				mLLLon2.setVisibility(View.VISIBLE);
				mETLonMM.setVisibility(View.INVISIBLE);
				mLLLon3.setVisibility(View.VISIBLE);

				mTVLonDMS1.setText(mD);
				mTVLonDMS2.setText(mM);
				mTVLonDMS3.setText(mS);

				mETLonD.setText(Integer.toString(GTLocation.getDegreeInt(loc.getLongitude())));
				mETLonM.setText(Integer.toString(GTLocation.getMinutesInt(loc.getLongitude())));
				mETLonS.setText(Double.toString(GTLocation.getSecondDouble(loc.getLongitude())));

				break;
			}

			mTVAlt.setVisibility(View.INVISIBLE);

			mETAlt.setVisibility(View.VISIBLE);
			mTVAltUnit.setVisibility(View.VISIBLE);

			// %d requires convertUnitAltitude to return an integral type. A floating-point result
			// would throw IllegalFormatConversionException.
			mETAlt.setText(String.format("%d", SGTUtils.convertUnitAltitude(mSettings, loc.getAltitude())));

			mTVAltUnit.setText(getCurrentUnitLengthShort());

		}
		else {

			// Visibility and altitude text are reset only on the first draw or when leaving edit
			// mode. The latitude and longitude lines below are rewritten on every call.
			if (!mIsCoordinateValuesInitialized || wasLatLonEditable) {

				mTVLat1.setVisibility(View.VISIBLE);
				mLLLat1.setVisibility(View.INVISIBLE);

				mTVLon1.setVisibility(View.VISIBLE);
				mLLLon1.setVisibility(View.INVISIBLE);

				mTVAlt.setVisibility(View.VISIBLE);
				mETAlt.setVisibility(View.INVISIBLE);
				mTVAltUnit.setVisibility(View.INVISIBLE);

				double altitudeM = loc.getAltitude();
				mTVAlt.setText(String.format("%d %s", SGTUtils.convertUnitAltitude(mSettings, altitudeM),
						getCurrentUnitLengthShort()));

			}

			String formatString;

			switch (mLatLonFormat) {
			case D:
				formatString = mDegreeFormatD;
				break;

			case DM:
				formatString = mDegreeFormatDM;
				break;

			case DMS:
			default:
				formatString = mDegreeFormatDMS;
				break;
			}

			// The negative-side label is passed before the positive-side label, in the same order
			// for both axes.
			mTVLat1.setText(GTLatLon.toFormattedString(mLatLonFormat, formatString, mDirectionS, mDirectionN, loc
					.getLatitude()));
			mTVLon1.setText(GTLatLon.toFormattedString(mLatLonFormat, formatString, mDirectionW, mDirectionE, loc
					.getLongitude()));
		}

	}

	/**
	 * Maps the altitude unit setting to its short label. An unlisted unit type gives an empty
	 * string.
	 */
	private String getCurrentUnitLengthShort() {

		String unitLengthShort;

		switch (mSettings.getUnitAltitudeType()) {
		case Unit_Type_Metric:
			unitLengthShort = mUnitLengthMetric;
			break;
		case Unit_Type_Imperial:
			unitLengthShort = mUnitLengthImperial;
			break;
		case Unit_Type_Nautical:
			unitLengthShort = mUnitLengthNautical;
			break;
		default:
			unitLengthShort = "";
			break;
		}

		return unitLengthShort;
	}

	/**
	 * Fills the fields of all three formats at once, plus the altitude and its unit. It is the
	 * only place where mLatSign, mLonSign and the hemisphere labels are derived from the location.
	 * It does nothing unless edit mode is on.
	 */
	private void initLatLonValues() {

		GTLocation loc = mPoi.getLocation();

		if (mIsLatLonEditable) {

			mETLatDDD.setText(Double.toString(GTLocation.getDegreeDouble(loc.getLatitude())));

			mETLatD.setText(Integer.toString(GTLocation.getDegreeInt(loc.getLatitude())));
			mETLatMM.setText(Double.toString(GTLocation.getMinutesDouble(loc.getLatitude())));
			mETLatM.setText(Integer.toString(GTLocation.getMinutesInt(loc.getLatitude())));
			mETLatS.setText(Double.toString(GTLocation.getSecondDouble(loc.getLatitude())));

			mLatSign = GTLocation.getSign(loc.getLatitude());
			mButtonLatNS.setText(mLatSign == 1 ? mDirectionN : mDirectionS);

			mETLonDDD.setText(Double.toString(GTLocation.getDegreeDouble(loc.getLongitude())));

			mETLonD.setText(Integer.toString(GTLocation.getDegreeInt(loc.getLongitude())));
			mETLonMM.setText(Double.toString(GTLocation.getMinutesDouble(loc.getLongitude())));
			mETLonM.setText(Integer.toString(GTLocation.getMinutesInt(loc.getLongitude())));
			mETLonS.setText(Double.toString(GTLocation.getSecondDouble(loc.getLongitude())));

			mLonSign = GTLocation.getSign(loc.getLongitude());
			mButtonLonEW.setText(mLonSign == 1 ? mDirectionE : mDirectionW);

			mETAlt.setText(String.format("%d", SGTUtils.convertUnitAltitude(mSettings, loc.getAltitude())));

			mTVAltUnit.setText(getCurrentUnitLengthShort());
		}

	}

	/**
	 * Validation is a plain flag. These two setters are always called as a pair around code that
	 * sets watched text.
	 */
	private void switchOnValidation() {

		if (!mIsValidation) {
			mIsValidation = true;
		}
	}

	private void switchOffValidation() {

		if (mIsValidation) {
			mIsValidation = false;
		}
	}

	/**
	 * The filename comes from a format string resource with mPoiCounter filled in. The URI
	 * returned by GTImageUtils is kept for the result with request code 0.
	 */
	private void startCamera() {

		String filename = String.format(getText(R.string.photo_filename).toString(), mPoiCounter);

		mImageUri = GTImageUtils.startCamera(filename, this, 0);
	}

	/**
	 * Request code 1 is the one onActivityResult treats as a gallery pick.
	 */
	private void startSelectImage() {
		GTImageUtils.startSelectImage(this, 1);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// TextWatcher
	// ///////////////////////////////////////////////////////////////////////////

	public void afterTextChanged(Editable aEditable) {

		// Editables are compared by identity to find which field changed. Name and description
		// edits are handled whatever the validation flag says.
		if (aEditable == mEditTextPoiName.getText()) {

			String newValue = mEditTextPoiName.getText().toString();
			// Example: typing a 51st character restores the stored name. That setText calls this
			// method again with the old, valid name, which is stored and saved again.
			if (newValue.length() > POI_NAME_MAX_LENGTH) {
				mEditTextPoiName.setText(mPoi.getName());
			}
			else {
				mPoi.setName(newValue);

				mPoiView.invalidate();
				mPoiMgr.save();
			}

		}
		else if (aEditable == mEditTextPoiDescription.getText()) {

			String newValue = mEditTextPoiDescription.getText().toString();
			if (newValue.length() > DESCRIPTION_MAX_LENGTH) {
				mEditTextPoiDescription.setText(mPoi.getDescription());
			}
			else {
				mPoi.setDescription(newValue);

				mPoiMgr.save();
			}
		}

		// Location fields are parsed only with validation on. A field that fails to parse is reset
		// from the stored location, which again triggers this method with valid text.
		if (mIsValidation) {

			GTLocation loc = mPoi.getLocation();

			if (aEditable == mETAlt.getText()) {
				try {
					// An empty field counts as 0. The value typed in the display unit is converted
					// to metres before it is stored.
					double newValue = stringToDouble(mETAlt.getText().toString());
					double newValueM = SGTUtils.convertMeterAltitude(mSettings, newValue);

					loc.setAltitude(newValueM);

				}
				catch (NumberFormatException exception) {
					mETAlt.setText(String.format("%d", SGTUtils.convertUnitAltitude(mSettings, loc.getAltitude())));
				}
			}
			else if (aEditable == mETLatDDD.getText()) {
				try {
					double newValue = stringToDouble(mETLatDDD.getText().toString());

					// The field holds unsigned degrees and the hemisphere supplies the sign. For
					// example, with mLatSign of -1, "12.5" stores a latitude of -12.5.
					loc.setLatitude(mLatSign * newValue);
				}
				catch (NumberFormatException exception) {
					mETLatDDD.setText(Double.toString(GTLocation.getDegreeDouble(loc.getLatitude())));
				}
			}
			else if (aEditable == mETLatMM.getText()) {
				try {
					double newValue = stringToDouble(mETLatMM.getText().toString());

					// A minutes edit in DM mode is combined with the current degree field by
					// GTLocation.getDDD.
					double newLatLonValue = GTLocation.getDDD(stringToInt(mETLatD.getText().toString()), newValue);
					loc.setLatitude(mLatSign * newLatLonValue);

				}
				catch (NumberFormatException exception) {
					mETLatMM.setText(Double.toString(GTLocation.getMinutesDouble(loc.getLatitude())));
				}
			}
			else if (aEditable == mETLatD.getText()) {
				try {
					int newValue = stringToInt(mETLatD.getText().toString());

					// The degree field is shared by DM and DMS, so the format decides which other
					// fields are read. In D mode this field is hidden and nothing is stored.
					if (mLatLonFormat == EGTLatLonFormat.DM) {
						double newLatLonValue = GTLocation.getDDD(newValue, stringToDouble(mETLatMM.getText()
								.toString()));
						loc.setLatitude(mLatSign * newLatLonValue);

					}
					else if (mLatLonFormat == EGTLatLonFormat.DMS) {
						double newLatLonValue = GTLocation.getDDD(newValue, stringToInt(mETLatM.getText().toString()),
								stringToDouble(mETLatS.getText().toString()));
						loc.setLatitude(mLatSign * newLatLonValue);
					}

				}
				catch (NumberFormatException exception) {
					mETLatD.setText(Integer.toString(GTLocation.getDegreeInt(loc.getLatitude())));
				}
			}
			else if (aEditable == mETLatM.getText()) {
				try {
					int newValue = stringToInt(mETLatM.getText().toString());

					// A minutes edit in DMS mode is combined with the current degree and seconds
					// fields.
					double newLatLonValue = GTLocation.getDDD(stringToInt(mETLatD.getText().toString()), newValue,
							stringToDouble(mETLatS.getText().toString()));
					loc.setLatitude(mLatSign * newLatLonValue);

				}
				catch (NumberFormatException exception) {
					mETLatM.setText(Integer.toString(GTLocation.getMinutesInt(loc.getLatitude())));
				}
			}
			else if (aEditable == mETLatS.getText()) {

				try {
					double newValue = stringToDouble(mETLatS.getText().toString());

					double newLatLonValue = GTLocation.getDDD(stringToInt(mETLatD.getText().toString()),
							stringToInt(mETLatM.getText().toString()), newValue);
					loc.setLatitude(mLatSign * newLatLonValue);

				}
				catch (NumberFormatException exception) {
					mETLatS.setText(Double.toString(GTLocation.getSecondDouble(loc.getLatitude())));
				}
			}
			else if (aEditable == mETLonDDD.getText()) {
				// The longitude branches mirror the latitude ones, using mLonSign and the
				// longitude fields.
				try {
					double newValue = stringToDouble(mETLonDDD.getText().toString());

					loc.setLongitude(mLonSign * newValue);

				}
				catch (NumberFormatException exception) {
					mETLonDDD.setText(Double.toString(GTLocation.getDegreeDouble(loc.getLongitude())));
				}
			}
			else if (aEditable == mETLonMM.getText()) {
				try {
					double newValue = stringToDouble(mETLonMM.getText().toString());

					double newLatLonValue = GTLocation.getDDD(stringToInt(mETLonD.getText().toString()), newValue);
					loc.setLongitude(mLonSign * newLatLonValue);

				}
				catch (NumberFormatException exception) {
					mETLonMM.setText(Double.toString(GTLocation.getMinutesDouble(loc.getLongitude())));
				}
			}
			else if (aEditable == mETLonD.getText()) {
				try {
					int newValue = stringToInt(mETLonD.getText().toString());

					if (mLatLonFormat == EGTLatLonFormat.DM) {
						double newLatLonValue = GTLocation.getDDD(newValue, stringToDouble(mETLonMM.getText()
								.toString()));
						loc.setLongitude(mLonSign * newLatLonValue);

					}
					else if (mLatLonFormat == EGTLatLonFormat.DMS) {
						double newLatLonValue = GTLocation.getDDD(newValue, stringToInt(mETLonM.getText().toString()),
								stringToDouble(mETLonS.getText().toString()));
						loc.setLongitude(mLonSign * newLatLonValue);

					}

				}
				catch (NumberFormatException exception) {
					mETLonD.setText(Integer.toString(GTLocation.getDegreeInt(loc.getLongitude())));
				}

			}
			else if (aEditable == mETLonM.getText()) {
				try {
					int newValue = stringToInt(mETLonM.getText().toString());

					double newLatLonValue = GTLocation.getDDD(stringToInt(mETLonD.getText().toString()), newValue,
							stringToDouble(mETLonS.getText().toString()));
					loc.setLongitude(mLonSign * newLatLonValue);
				}
				catch (NumberFormatException exception) {
					mETLonM.setText(Integer.toString(GTLocation.getMinutesInt(loc.getLongitude())));
				}
			}
			else if (aEditable == mETLonS.getText()) {
				try {
					double newValue = stringToDouble(mETLonS.getText().toString());

					double newLatLonValue = GTLocation.getDDD(stringToInt(mETLonD.getText().toString()),
							stringToInt(mETLonM.getText().toString()), newValue);
					loc.setLongitude(mLonSign * newLatLonValue);

				}
				catch (NumberFormatException exception) {
					mETLonS.setText(Double.toString(GTLocation.getSecondDouble(loc.getLongitude())));
				}
			}
		}
	}

	/**
	 * Both of these callbacks do nothing; all handling happens in afterTextChanged.
	 */
	public void beforeTextChanged(CharSequence aS, int aStart, int aCount, int aAfter) {

		return;
	}

	public void onTextChanged(CharSequence aS, int aStart, int aBefore, int aCount) {

		return;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// IGTSensorObserver
	// ///////////////////////////////////////////////////////////////////////////

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

		return;
	}

	public void onSensorChanged(SensorEvent aEvent) {

		// The arrow angle is heading plus bearing. For example, a sensor value of 90 and a bearing
		// of 45 give mHeading = -90 and an orientation of -45.
		mHeading = -aEvent.values[0];
		mIsHeadingInitialized = true;

		if (mIsPoiDirectionInitialized) {
			mMapCompassView.setOrientation(mHeading + mPoiDirection);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// IGTLocationObserver
	// ///////////////////////////////////////////////////////////////////////////

	public void onLocationChanged(GTLocation aLocation) {

		GTLocation poiLocation = mPoi.getLocation();

		mLocation = aLocation;

		// Bearing and distance run from the current fix to the POI and use both positions'
		// latitude and longitude in decimal degrees.
		mPoiDirection = (float) SGTUtils.bearing(aLocation.getLatitudeD(), aLocation.getLongitudeD(), poiLocation
				.getLatitudeD(), poiLocation.getLongitudeD());
		mPoiDistance = SGTUtils.distance(aLocation.getLatitudeD(), aLocation.getLongitudeD(), poiLocation.getLatitudeD(),
				poiLocation.getLongitudeD());

		mIsPoiDirectionInitialized = true;

		// Without any sensor event the arrow and the distance text are never updated, even though
		// the bearing and distance are computed.
		if (mIsHeadingInitialized) {

			mMapCompassView.setOrientation(mHeading + mPoiDirection);
			mTextViewPoiDistance.setText(SGTUtils.getFormattedLength(this, mSettings, mPoiDistance));
		}
	}

	public void onLocationLost() {

		return;
	}

	public void onLocationExpired() {

		SGTUtils.applicationExpired(this);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Options Menu
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {

		MenuInflater inflater = getMenuInflater();

		// The menu resource depends on the read-only flag.
		if (!mReadOnly) {

			inflater.inflate(R.menu.poisettings, aMenu);
		}
		else {
			inflater.inflate(R.menu.poisettings_ro, aMenu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {

		boolean consumed = true;

		// Handle item selection
		switch (aItem.getItemId()) {

		case R.id.Menu_Go:

			// Go needs a known position. The route runs from the current fix to the POI, and the
			// map activity is started with CLEAR_TOP. With no fix the item is reported as not
			// consumed.
			if (mLocation != null) {

				SGTRouteManager routeMgr = SGTRouteManager.getInstance();

				routeMgr.setStartFlag(mLocation);
				routeMgr.setEndFlag(mPoi.getLocation());

				Intent map = new Intent();
				map.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				map.setAction("poi_route");
				if (tmpMapName != null){
					mSettings.setMapId (tmpMapName);
				}
				// Map ids starting with "Google" open the Google map activity; any other id opens
				// the other map activity.
				if (mSettings.getMapId().startsWith("Google")) {
					map.setClassName("com.lanvedex.outdoornavigation",
							"com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");
				} else {
					map.setClassName("com.lanvedex.outdoornavigation",
					"com.lanvedex.outdoornavigation.map.GTMapActivity");
				}

				startActivity(map);

				finish();
			}
			else {
				consumed = false;
			}

			break;

		case R.id.Menu_Delete:

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					switch (which) {

					case DialogInterface.BUTTON_POSITIVE:
						// Yes button clicked

						// The POI shown came from the main list unless onCreate fell back to
						// sTempList; the same list is deleted from.
						if (mPoi == mPoiMgr.getSelectedPoi()) {
							mPoiMgr.deleteSelectedPoi();
						} else {
							mPoiMgr.deleteSelectedPoi(SGTPoiManager.sTempList);
						}

						// After deletion, the app returns to the map only if the details were
						// opened from it. The activity finishes either way.
						if (SGTSettings.getInstance().isPoiDetailsFromMap()) {

							Intent map = new Intent();
							if (tmpMapName != null){
								mSettings.setMapId (tmpMapName);
							}
							if (mSettings.getMapId().startsWith("Google")) {
								map.setClassName("com.lanvedex.outdoornavigation",
										"com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");
							} else {
								map.setClassName("com.lanvedex.outdoornavigation",
								"com.lanvedex.outdoornavigation.map.GTMapActivity");
							}
							startActivity(map);
						}

						finish();

						break;

					default:
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			Resources res = getResources();
			builder.setMessage(res.getText(R.string.delpoi_confirm))
					.setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
					.setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener).show();

			break;

		default:
			// Items not handled here are passed to the superclass.
			consumed = super.onOptionsItemSelected(aItem);
			break;
		}

		return consumed;
	}

	/**
	 * An empty field counts as 0. Other text that does not parse, for example "4a" or "1.5",
	 * throws NumberFormatException, which afterTextChanged catches.
	 */
	private static int stringToInt(String aStr) {

		return ("".equals(aStr)) ? 0 : Integer.parseInt(aStr);
	}

	/**
	 * An empty field counts as 0. Text such as "." or "-" throws NumberFormatException.
	 */
	private static double stringToDouble(String aStr) {

		return ("".equals(aStr)) ? 0 : Double.parseDouble(aStr);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Event Handling
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {

		boolean consumed;

		// Back always finishes the activity and consumes the key. It first reopens the map only
		// when the details came from it.
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {

			// return to the map activity, if the details were opened from the map
			if (SGTSettings.getInstance().isPoiDetailsFromMap()) {

				// restore the original map
				mSettings.setMapId (tmpMapName);

				Intent map = new Intent();
				SGTSettings settings = SGTSettings.getInstance();

				if (settings.getMapId().startsWith("Google")) {
					map.setClassName("com.lanvedex.outdoornavigation",
							"com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");
				} else {
					map.setClassName("com.lanvedex.outdoornavigation",
					"com.lanvedex.outdoornavigation.map.GTMapActivity");
				}
				startActivity(map);

			}

			finish();

			consumed = true;
		}
		else {

			consumed = super.onKeyDown(aKeyCode, aEvent);
		}

		return consumed;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Surface View
	// ///////////////////////////////////////////////////////////////////////////

	private void removePreviousMapView() {

		// The map view is expected to be child 0, where addNewMapView puts it. Its listeners are
		// detached before it is removed.
		if (mRLCenterPanel != null) {

			View mapView = mRLCenterPanel.getChildAt(0);

			mapView.setOnTouchListener(null);
			mapView.setOnClickListener(null);

			mRLCenterPanel.removeViewAt(0);
		}
	}

	/**
	 * Replaces mMap, makes its view fill the centre panel, and recentres on the POI at the POI
	 * zoom level.
	 */
	private void addNewMapView(IGTMap aNewMap) {

		mMap = aNewMap;

		View mapView = mMap.getMapView();

		mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// Index 0 keeps the map beneath the marker view.
		mRLCenterPanel.addView(mapView, 0);

		mMap.setMapCenter(mPoi.getLocation());
		mMap.setZoom(POI_ZOOMLEVEL);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// IGTMapControllerObserver
	// ///////////////////////////////////////////////////////////////////////////

	public void onMapControllerChanged(IGTMap aNewMap) {

		// The old view is removed first, so the new map takes index 0 and the marker stays above
		// it.
		removePreviousMapView();
		addNewMapView(aNewMap);
	}
}

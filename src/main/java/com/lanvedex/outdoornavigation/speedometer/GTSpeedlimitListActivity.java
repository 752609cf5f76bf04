/*
 * Shows every EGTSpeedValue as a scrollable list and preselects the one stored in SGTSettings for
 * the slot given by getSpeedlimitIndexFromTemp. On OK it writes the chosen value back to that slot
 * and persists it. FillList builds a private adapter that holds two parallel lists, one prebuilt
 * TextView and one speed constant per row, both in values() order, so a row position indexes both
 * lists. Clicks and keyboard selection both move the adapter's selection index and force a redraw,
 * and the OK handler then reads the constant at that index.
 */
package com.lanvedex.outdoornavigation.speedometer;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.util.ArrayList;
import java.util.List;

public class GTSpeedlimitListActivity extends AGTActivity {
	private ListView	mListView;
	private SGTSettings mSettings = SGTSettings.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findViewById, or the list lookup returns null and FillList
		// does nothing.
		setContentView(R.layout.speedlimitlist);

		mListView = (ListView)findViewById(R.id.Speedlimit_Layout_List);
		FillList();
		super.onCreate(savedInstanceState);
	}
	
	void FillList() {
		if( mListView != null ) {
			GTSpeedlimitAdapter	adapterList = new GTSpeedlimitAdapter();
			
			// Row views get the ids 2001, 2002 and so on in order, so getItemId for position p
			// returns 2001 + p.
			int 			idx = 2001;
			EGTSpeedValue	ttype = mSettings.getSpeedlimitValue(mSettings.getSpeedlimitIndexFromTemp());
			EGTSpeedValue[] types = EGTSpeedValue.values();
			for( EGTSpeedValue type: types) {
				int value = type.getValue();
				
				// Both AddItem calls run once per constant, which keeps mViews and mSpeedValues
				// the same length and aligned by index.
				adapterList.AddItem(this, value, idx);	idx++;
				adapterList.AddItem(type);
			}
			adapterList.SetNormalView(this);
			adapterList.SetSelectedView(this);

			// Converts the stored value to its row, so Speed_50 gives row 5, which is then
			// highlighted in the adapter and scrolled into view.
			idx = EGTSpeedValue.getIndexBySpeedlimitValue(ttype);
			adapterList.SetSelPosition(idx);
			mListView.setAdapter(adapterList);
			mListView.setSelection(idx);
			mListView.setDividerHeight(0);
			mListView.setSelector(R.drawable.list_sel_box);
			mListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Set adapter focus
					GTSpeedlimitAdapter adapterList = (GTSpeedlimitAdapter)mListView.getAdapter();
					adapterList.SetSelPosition(position);
					
					// The adapter ignores registered observers, so the list has to be redrawn
					// explicitly to show the moved highlight.
					mListView.invalidateViews();
				}
			});
			mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Set adapter focus
					GTSpeedlimitAdapter adapterList = (GTSpeedlimitAdapter)mListView.getAdapter();
					adapterList.SetSelPosition(position);
					
					mListView.invalidateViews();
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	public void speedlimitlistOkBtnClicked(View aView) {
		GTSpeedlimitAdapter adapterList = (GTSpeedlimitAdapter)mListView.getAdapter();			
		// Reads the constant at the adapter's current selection index. That is the last row
		// clicked or selected, or the preselected row if the user changed nothing.
		EGTSpeedValue ttype = adapterList.getSelItem();
		
		// Set speedlimit type
		mSettings.setSpeedlimitValue(mSettings.getSpeedlimitIndexFromTemp(), ttype);
		mSettings.storeData();
		finish();
	}
	
	/**
	 * Closes without writing settings, so the stored value stays unchanged.
	 */
	public void speedlimitlistCancelBtnClicked(View aView) {
		finish();
	}
	
	private class GTSpeedlimitAdapter implements ListAdapter {
		private TextView		mView;								///< Normal view
		private TextView		mSelView;							///< Selected view	
		private List<TextView>	mViews = new ArrayList<TextView>();	///< List of value views
		private int				mSelIdx;							///< Selection index
		
		private List<EGTSpeedValue>	mSpeedValues = new ArrayList<EGTSpeedValue>();
		
		@Override	
		public boolean areAllItemsEnabled(){
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		/**
		 * Returns the row's TextView, not its speed value; getSelItem reads the parallel
		 * mSpeedValues list for that.
		 */
		@Override
		public Object getItem(int position) {
			return mViews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mViews.get(position).getId();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		/**
		 * convertView is ignored. The selected position returns the single shared mSelView with
		 * that row's text copied into it, and every other position returns the row's own prebuilt
		 * TextView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If is selected
			View mCurrView = null;
			if( mSelIdx == position ) {
				mSelView.setText(mViews.get(position).getText());
				mCurrView = mSelView;
			}
			else {
				mCurrView = mViews.get(position);
			}
			
			return mCurrView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
		
		public void AddItem(EGTSpeedValue aType) {
			mSpeedValues.add(aType);
		}
		
		public void AddItem(Context aContext, int aValue, int aItemID) {
			//  Create view
			TextView tv = new TextView(aContext);
			
			String 	strValue = Integer.toString(aValue);
			tv.setText(strValue);
			tv.setId(aItemID);
			
			tv.setTextSize(22);
			tv.setBackgroundResource(R.drawable.black_box);
			
			// Add item
			mViews.add(tv);
		}
		
		public void SetNormalView(Context aContext) {
			mView = new TextView(aContext);
			mView.setId(4002);
			mView.setTextColor(0x00FF00FF);
			mView.setTextSize(22);
		}
		
		public void SetSelectedView(Context aContext) {
			mSelView = new TextView(aContext);
			mSelView.setId(4001);
			mSelView.setTextSize(22);
			mSelView.setBackgroundResource(R.drawable.list_sel_box);
		}
		
		/**
		 * On the first call mSelIdx still holds its default 0, so row 0 is deselected before the
		 * new index is marked. Passing -1 clears the highlight without marking any row.
		 */
		public void SetSelPosition(int aIdx) {
			if( mSelIdx != -1 ) {
				mViews.get(mSelIdx).setSelected(false);
			}
			
			mSelIdx = aIdx;	
			
			if( aIdx != -1 ) {
				mViews.get(aIdx).setSelected(true);
			}
		}

		public EGTSpeedValue getSelItem() {
			return mSpeedValues.get(mSelIdx);
		}
	}

}

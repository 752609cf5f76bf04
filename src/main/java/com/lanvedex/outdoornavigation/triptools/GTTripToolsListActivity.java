/*
 * Lets the user choose a new tool type for the tool slot whose values were saved to temp. onCreate
 * sorts every tool type by its localized name, using a collator for the language set in settings.
 * It then fills the list, leaving out the unknown type and the type already in the slot. Clicks
 * and keyboard selection both move the adapter's selected row. OK writes the chosen type through
 * temp and saves settings, and Cancel only closes the activity.
 */
package com.lanvedex.outdoornavigation.triptools;

import android.content.Context;
import android.content.res.Resources;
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
import com.lanvedex.outdoornavigation.common.EGTLanguageType;
import com.lanvedex.outdoornavigation.common.EGTToolType;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GTTripToolsListActivity extends AGTActivity {
    private ListView mListView;
    /**
     * Tool types in sorted name order; built by OrderAlpha and read by FillList.
     */
    private List<EGTToolType> mOrderedTT;
    private SGTSettings mSettings;


    public GTTripToolsListActivity() {
        super();
        mSettings = SGTSettings.getInstance();
        mOrderedTT = new ArrayList<EGTToolType>();
    }// end constructor

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.triptoolslist);
        mListView = (ListView)findViewById(R.id.TripToolList_Layout_List);
        OrderAlpha(this);
        FillList();
        super.onCreate(savedInstanceState);
    }// end onCreate


    //assume context will not be null
    private void OrderAlpha(Context aContext){
        // strs holds the names sorted so far, and each index matches the same index in mOrderedTT.
        List<String> strs = new ArrayList<String>();
        
        mOrderedTT.clear();
        Resources res = aContext.getResources();

        Locale locale = EGTLanguageType.getLocal(SGTSettings.getInstance().getLanguage());
        Collator collator = Collator.getInstance(locale);

        int location = 0;


        // Insertion sort: each name goes before the first stored name that sorts after it,
        // otherwise at the end; [Altitude, Speed] plus Distance stops at Speed, location 1, giving
        // [Altitude, Distance, Speed].
        for(EGTToolType i : EGTToolType.values()){
        	String tmp = res.getString(i.getStringID());

        	boolean ffound = false;
        	location = 0;
        	if(!strs.isEmpty()){	
            	for(String s : strs) {
            		// Strictly greater, so equal names keep enum order.
            		if(collator.compare(s,tmp) > 0) {
            			// Inserting into strs during the loop is safe only because the loop breaks
            			// right after.
            			strs.add(location, tmp);
            			mOrderedTT.add(location, i);
            			ffound = true;
                        break;
                    }// end if(String s
            		location ++;
                }//end if(String s : strs
            }// end if(!strs.isEmpty())
        	
            if(!ffound){
                strs.add(tmp);
                mOrderedTT.add(i);
            }// end if(!ffound)
            
		}// end for(EGTToolType i :
    }// end OrderAlpha()
    
    private void FillList() {
        if(mListView != null){
            GTToolListAdapter adapter = new GTToolListAdapter();
            // Row ids run upward from 2001 in list order.
            final int startingID = 2001;
            int id = startingID;
            EGTToolType typehide = mSettings.getTripToolTypeFromTemp();
        	for(EGTToolType i : mOrderedTT){
                // Leaves out the slot's current type, so the user cannot choose the type it
                // already has.
                if((i != EGTToolType.Tool_Unkown) && (i != typehide)) {
                    // Both AddItem calls run together so views and tool types stay aligned by
                    // index, which getSelItem relies on.
                    adapter.AddItem(this, i.getStringID(), id);
                    adapter.AddItem(i);
                    id++;
                }// end if(i!= typehide
            }// end for(EGTToolType i :

            adapter.SetNormalView(this);
            adapter.SetSelectedView(this);
            // Starts with no selection, so OK without a choice leaves the slot unchanged.
            adapter.SetSelPosition(-1);

            mListView.setAdapter(adapter);
            mListView.setDividerHeight(0);
            mListView.setSelector(R.drawable.list_sel_box);
            mListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
            // Both handlers move the adapter's selection and then redraw the rows, so getView
            // swaps in the highlighted view.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    GTToolListAdapter adapter =
                            (GTToolListAdapter) mListView.getAdapter();
                    adapter.SetSelPosition(arg2);
                    mListView.invalidateViews();

                }// end onItemClick()

            });// end setOnItemClickListener

            mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2,
                                           long arg3) {
                    GTToolListAdapter adapter =
                            (GTToolListAdapter) mListView.getAdapter();
                    adapter.SetSelPosition(arg2);
                    mListView.invalidateViews();
                }// end onItemSelected

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
            });// end setOnItemSelectedListener

        }// end if(null 
    }// end FillList


    public void triptoollistOkBtnClicked(View aView) {
        GTToolListAdapter adapter = (GTToolListAdapter) mListView.getAdapter();
        EGTToolType ttype = adapter.getSelItem();
        // Tool_Unkown means nothing was chosen; settings are saved in either case.
        if(ttype != EGTToolType.Tool_Unkown) mSettings.setTripToolTypeThroughTemp(ttype);
        mSettings.storeData();
        finish();
    }// end triptoollistOkBtnClicked

    public void triptoollistCancelBtnClicked(View aView) {
        finish();
    }// end triptoollistCancelBtnClicked

    /**
     * Holds a prebuilt TextView for each row plus the matching tool types, and draws the selected
     * row with a single shared view.
     */
    private class GTToolListAdapter implements ListAdapter {
        private List<TextView> mViews;
        private List<EGTToolType> mToolTypes;
        /**
         * Holds 0 until FillList sets it to -1.
         */
        private int mSelIdx;
        private TextView mSelView;
        private TextView mView;

        public GTToolListAdapter() {
            mViews = new ArrayList<TextView>();
            mToolTypes = new ArrayList<EGTToolType>();
        }// end constructor

        public boolean areAllItemsEnabled() { return true; }
        public boolean isEnabled(int position) { return true; }
        public void registerDataSetObserver(DataSetObserver observer) {}
        public void unregisterDataSetObserver(DataSetObserver observer) {}
        public int getCount() { return mViews.size(); }
        public Object getItem(int position) { return mViews.get(position); }
        public long getItemId(int position) { return mViews.get(position).getId(); }
        public int getItemViewType(int position) { return 0; }
        public int getViewTypeCount() { return 1; }
        public boolean hasStableIds() { return false; }
        public boolean isEmpty() { return false; }

        public void AddItem(EGTToolType aType) { mToolTypes.add(aType);}

        public void AddItem(Context aContext, int aStringID, int aItemID) {
            TextView tv = new TextView(aContext);
            tv.setText(aStringID);
            tv.setId(aItemID);
            tv.setTextSize(22.0f);
            tv.setBackgroundResource(R.drawable.black_box);           
            mViews.add(tv);
        }// end AddItem(

        public void SetNormalView(Context aContext) {
            mView = new TextView(aContext);
            mView.setId(4002);
            mView.setTextColor(0x00FF00FF);
            mView.setTextSize(22.0f);
        }// end SetNormalView

        public void SetSelectedView(Context aContext) {
            mSelView = new TextView(aContext);
            mSelView.setId(4001);
            mSelView.setTextSize(22.0f);
            mSelView.setBackgroundResource(R.drawable.list_sel_box);
        }// end SetSelectedView

        /**
         * Clears the old row's selected state first; -1 means no selection.
         */
        public void SetSelPosition(int aIdx) {
            if(mSelIdx != -1)
                mViews.get((int)mSelIdx).setSelected(false);
            mSelIdx = aIdx;
            if(aIdx != -1)
                mViews.get(aIdx).setSelected(true);
        }// end SetSelPosition

        public EGTToolType getSelItem() {
            EGTToolType result = (mSelIdx == -1)?
                    EGTToolType.Tool_Unkown :
                    mToolTypes.get(mSelIdx);
            return result;
        }// end getSelItem

        /**
         * convertView is ignored; the selected row returns mSelView with that row's text copied
         * in, which works because only one row is selected at a time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            if(mSelIdx == position) {
                mSelView.setText((mViews.get(position)).getText());
                v = (View) mSelView;
            } else {
                v = (View) mViews.get(position);
            }
            return v;
        }// end getView
    }// end class GTToolListAdapter
}// end class GTTripToolsListActivity

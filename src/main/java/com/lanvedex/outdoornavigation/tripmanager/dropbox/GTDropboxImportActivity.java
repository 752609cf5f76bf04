/*
 * Shows the item list held by SGTDropboxManager, copies row selections into both the adapter and
 * the manager, and opens the POI settings screen for the selected item or deletes it after the
 * user confirms. The list is read again from the manager in onCreate, on each onResume and after
 * each deletion, so the rows follow the manager's current list. The adapter's selection decides
 * the highlight and whether the menu opens, while the manager's selection is what the Details and
 * Delete actions use.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.util.List;

public class GTDropboxImportActivity extends AGTActivity {

    private ListView mListView;
    private List<GTDropboxItem> mItems;
    private GTDropboxImportListAdapter mAdapter;

	/** Called when the activity is first created. 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// A window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dropbox_import);
		
    	mListView = (ListView)findViewById(R.id.ListView);

    	mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView,
										   View view, int aPos, long id) {

				// Long press sets only the manager's selection, not the adapter's, so the
				// highlight and the menu check are unchanged before the POI settings screen opens.
				SGTDropboxManager.getInstance().setSelectedIndex(aPos);
                startPoiSettingsActivity();
                mListView.invalidateViews();
				return true;
			}
    	});

    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView,View view, int aPos, long id) {
				GTDropboxImportListAdapter adapter = (GTDropboxImportListAdapter)mListView.getAdapter();
				adapter.setSelectedIndex(aPos);
                // Both selections are set: the adapter's drives the highlight and the menu, the
                // manager's drives Details and Delete.
                SGTDropboxManager.getInstance().setSelectedIndex(aPos);
                mListView.invalidateViews();
			}
    	});
 
    	mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapterView, View view, int aPos, long id) {
				GTDropboxImportListAdapter adapter = (GTDropboxImportListAdapter)mListView.getAdapter();
				adapter.setSelectedIndex(aPos);
                SGTDropboxManager.getInstance().setSelectedIndex(aPos);
                mListView.invalidateViews();
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				GTDropboxImportListAdapter adapter = (GTDropboxImportListAdapter)mListView.getAdapter();
				// Losing focus clears only the adapter's selection; the manager keeps its last
				// index.
				adapter.setSelectedIndex(-1);
				mListView.invalidateViews();
			}
    	});
    	
    	mListView.setSelector(R.drawable.tab_selected);
        
        initAdapter();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
        // Reloaded on each resume so edits or deletions made in the POI settings screen show up.
        initAdapter();
		super.onResume();        
	}
    
    private void initAdapter() {
        mItems = SGTDropboxManager.getInstance().getItemList();
        mAdapter = new GTDropboxImportListAdapter(this, mItems);
        mListView.setAdapter(mAdapter);
    }
    
    private void startPoiSettingsActivity()
    {
        // Clears the from-map flag in SGTSettings before the screen is launched by explicit class
        // name.
        SGTSettings.getInstance().setPoiDetailsFromMap(false);

        Intent i = new Intent();
        i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity");
        startActivity(i);
    }
    
    /**
     * The menu opens only when the adapter has a selection; otherwise a toast appears and false
     * keeps the menu closed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu aMenu) {
        boolean ret = false;
        
        aMenu.clear();
        
        if (mAdapter.getSelectedIndex() != -1)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.tripmanager, aMenu);
            ret = true;
        }
        else
        {
            Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
        }
        
        return ret;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        boolean ret = true;
        
        switch (aItem.getItemId()) {
		    case R.id.Menu_TripManager_Details:
		    	// Details opens only when the manager reports a selected item.
		    	if (SGTDropboxManager.getInstance().getSelectedItem() != null) {
		            startPoiSettingsActivity();
		    	}
		        break;
		    case R.id.Menu_TripManager_Delete:
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aInterface, int aWhich) {
                        switch (aWhich){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Unlike the track screen, deletion runs directly in the dialog
                                // callback, and the list is reloaded right after it.
                                SGTDropboxManager.getInstance().deleteSelectedItem();
                                initAdapter();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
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
		        // Menu ids not handled here go to the base activity.
		        ret = super.onOptionsItemSelected(aItem);
		}
        
        return ret;
    }
}

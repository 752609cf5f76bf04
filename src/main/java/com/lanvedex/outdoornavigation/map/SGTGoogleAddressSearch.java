/*
 * Runs a Geocoder name search on a background thread and hands the matches to one
 * IGTAddressSearchObserver on the thread that owns the result handler. The worker packs each
 * match's converted latitude, longitude and first address line into one delimited string. It sends
 * that string in a Message tagged with a search id, and handleAddressSearchResult splits it back
 * into GTAddress objects. Only the most recently started search reports, and its observer is
 * cleared after one callback.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvedex.outdoornavigation.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SGTGoogleAddressSearch {

    /**
     * These are Message.what codes: the worker sends ADDRESS_NOT_FOUND when the joined string is
     * empty and ADDRESS_FOUND otherwise.
     */
    private static final int ADDRESS_NOT_FOUND = 0;
    private static final int ADDRESS_FOUND = ADDRESS_NOT_FOUND + 1;
    private static final String ADDRESS_KEY = "address";
    /**
     * Separates whole matches, while items within a match use ADDRESS_ITEM_SEPARATOR, so two
     * matches encode as lat;lon;line|lat;lon;line.
     */
    private static final String ADDRESS_SEPARATOR = "|";
    /**
     * String.split takes a regex, and a bare | would match the empty string at every position, so
     * it is escaped here.
     */
    private static final String ADDRESS_SEPARATOR_PARSE = "\\|";
    private static final String ADDRESS_ITEM_SEPARATOR = ";";
    private static final String ADDRESS_ITEM_SEPARATOR_PARSE = ";";
    
    /**
     * Upper bound on the number of matches requested from Geocoder per search.
     */
    private static final int MAX_SEARCH_RESULT = 5;

    private static SGTGoogleAddressSearch mSelf;
    /**
     * Observer of the current search. Each searchAddress call replaces it, and it is set to null
     * after one notification.
     */
    private IGTAddressSearchObserver mObserver;
    /**
     * Incremented for each search; the handler drops any reply whose arg1 no longer equals it.
     */
    private int mSearchId;

    private SGTGoogleAddressSearch() {
    }
    
    /**
     * The Handler field is built along with the instance, and a no-argument Handler binds to the
     * Looper of the thread that creates it. The first call therefore decides which thread receives
     * results, and it must run on a thread that has a Looper.
     */
    public static SGTGoogleAddressSearch getInstance() {
        if (mSelf == null) {
            mSelf = new SGTGoogleAddressSearch();
        }

        return mSelf;
    }

    /**
     * Searches without a bounding box; any earlier search still running loses its observer, and
     * its reply is discarded.
     */
    public void searchAddress(String aSearchStr, Context aContext, IGTAddressSearchObserver aObserver) {
        mObserver = aObserver;
        searchAddress(aSearchStr, null, null, aContext, mAddressSearchResultHandler);
    }

    /**
     * Limits matches to the box given by the two corners; if either corner is null, the search is
     * unbounded.
     */
    public void searchAddress(String aSearchStr, GTLatLon aLowerLeft, GTLatLon aUpperRight, 
            Context aContext, IGTAddressSearchObserver aObserver) {
        
        mObserver = aObserver;
        searchAddress(aSearchStr, aLowerLeft, aUpperRight, aContext, mAddressSearchResultHandler);
    }

    private void searchAddress(final String aSearchStr, final GTLatLon aLowerLeft, final GTLatLon aUpperRight, 
            final Context aContext, final Handler aHandler) {
        
        // Captured as a final local so the worker tags its reply with this search's id, even if
        // later searches raise mSearchId.
        final int searchId = ++mSearchId;
        Thread thread = new Thread() {
            
            public void run() {
                Geocoder locator = new Geocoder(aContext, Locale.getDefault());
                String address = "";
                
                try {
                    List<Address> listAddresses;
                    if (aLowerLeft != null && aUpperRight != null) {
                        listAddresses = locator.getFromLocationName(aSearchStr, MAX_SEARCH_RESULT, 
                                aLowerLeft.getLatitudeD(),  aLowerLeft.getLongitudeD(),
                                aUpperRight.getLatitudeD(), aUpperRight.getLongitudeD()); 
                    } else {
                        listAddresses = locator.getFromLocationName(aSearchStr, MAX_SEARCH_RESULT); 
                    }
                    
                    if (listAddresses != null && listAddresses.size() > 0) {
                        for (int i = 0; i < listAddresses.size(); i++) {
                            Address addr = listAddresses.get(i);
                            
                            // The separator goes before every match except the first, so none
                            // trails the string.
                            if (i > 0) {
                                address += ADDRESS_SEPARATOR;
                            }
                            
                            address += (GTLocation.toInt(addr.getLatitude()) + ADDRESS_ITEM_SEPARATOR);
                            address += (GTLocation.toInt(addr.getLongitude()) + ADDRESS_ITEM_SEPARATOR);
                            address += addr.getAddressLine(0);
                        }
                    }
                } catch (IOException e) {
                    Logger.d("Impossible to connect to Geocoder\n" + e);
                } finally {
                    // Runs even after an IOException, so a failed lookup still sends a reply, and
                    // an empty string becomes ADDRESS_NOT_FOUND.
                    Message msg = Message.obtain();
                    msg.setTarget(aHandler);
                    msg.arg1 = searchId;
                    if (address != null && address.length() > 0) {
                        msg.what = ADDRESS_FOUND;
                        Bundle bundle = new Bundle();
                        bundle.putString(ADDRESS_KEY, address);
                        msg.setData(bundle);
                    } else {
                        msg.what = ADDRESS_NOT_FOUND;
                    }
                    msg.sendToTarget();
                }
            }
        };
        
        thread.start();
    }
    
    /**
     * Example: "10;20;Main St|30;40;Side Rd" yields two GTAddress objects; the first has latitude
     * 10, longitude 20 and description Main St.
     */
    private void handleAddressSearchResult(String aAddressData) {
        Logger.d("-> GTGoogleAddressSearch.handleAddressSearchResult()");
        Logger.d("   aAddressData " + aAddressData);
        
        String[] addressArray = aAddressData.split(ADDRESS_SEPARATOR_PARSE);
        List<GTAddress> listAddress = new ArrayList<GTAddress>();
        for (String addressStr : addressArray) {
            if (addressStr.length() > 0) {

                String[] addressItems = addressStr.split(ADDRESS_ITEM_SEPARATOR_PARSE);

                Logger.d(addressItems.length != 3, "   addressItems.length == " + addressItems.length);
                
                GTAddress address = new GTAddress();
                address.setLatitude(Integer.valueOf(addressItems[0]));
                address.setLongitude(Integer.valueOf(addressItems[1]));
                address.setDescription(addressItems[2]);

                listAddress.add(address);
            }
        }
        
        // Setting the observer to null afterwards stops the same observer from being notified
        // twice.
        if (mObserver != null) {
            mObserver.addressFound(listAddress);
            mObserver = null;
        }
        
        Logger.d("<- GTGoogleAddressSearch.handleAddressSearchResult()");
    }
    
    private Handler mAddressSearchResultHandler = new Handler() {

        @Override
        public void handleMessage(Message aMsg) {
            // A stale reply means a newer search has started, e.g. search 1 answers after search 2
            // began, so arg1 is 1 while mSearchId is 2.
            if (aMsg.arg1 != mSearchId) {
                return;
            }
            switch(aMsg.what) {
                case ADDRESS_NOT_FOUND:
                    if (mObserver != null) {
                        mObserver.addressNotFound();
                        mObserver = null;
                    }
                    break;
                    
                case ADDRESS_FOUND:
                    // The bundle is present only for ADDRESS_FOUND, because the worker attaches it
                    // only in that case.
                    String addressData = aMsg.getData().getString(ADDRESS_KEY);
                    handleAddressSearchResult(addressData);
                    break;
            }
        }
    };   

}

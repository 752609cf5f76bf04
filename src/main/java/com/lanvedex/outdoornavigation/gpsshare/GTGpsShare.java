/*
 * Static entry points for downloading and uploading tracks and POIs through GTGpsShareHttp, with
 * user id and token kept in SGTSettings. Every download or upload first calls isLoggedIn; with
 * credentials it sends the request at once, and otherwise it opens GTGpsShareDialogs.loginDialog
 * with an observer that stores the returned credentials and then sends the same request. A failed
 * login clears the stored credentials and reopens the dialog with the same observer. Server
 * results reach the caller through IGTGpsShareObserver: downloads are converted from JSON into
 * GTTrack and GTPoi objects, and uploads report which of the sent objects the server returned as
 * existing.
 */
package com.lanvedex.outdoornavigation.gpsshare;

import android.content.Context;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.gpsshare.GTGpsShareHttp.IGTGpsShareHttpObserver;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.track.GTTrack;

import java.util.ArrayList;
import java.util.List;

public class GTGpsShare {
    
    /**
     * Sent as aNearMaxDistance for the public near searches only; own searches pass null for both
     * the location and the distance.
     */
    private final static Double DOWNLOAD_NEAR_MAX_DISTANCE = 10000.0;
    /**
     * Page size for every download; callers fetch further pages by passing a larger offset.
     */
    private final static int DOWNLOAD_SEARCH_LIMIT = 10;
    private final static int DOWNLOAD_SEARCH_OFFSET = 0;
    
    private final static int DOWNLOAD_SEARCH_LIMIT_ENDLESS = 10;
    
    /**
     * Each request ends in one callback; a list argument is null when the server reported no items
     * or indexes for it.
     */
    public interface IGTGpsShareObserver {
        public void onDownloadFinished(boolean aResult, List<GTTrack> aTracks, List<GTPoi> aPois);
        public void onUploadFinished(boolean aResult, List<GTTrack> aTracks, List<GTPoi> aPois);
    }
    
    
    /**
     * Only checks that both stored values are non-empty and makes no server call, so any stored
     * non-empty token counts as logged in.
     */
    public static boolean isLoggedIn() {
        String userId = getUserId();
        if ((userId == null) || (userId.length() == 0)) {
            return false;
        }
        String token = getToken();
        if ((token == null) || (token.length() == 0)) {
            return false;
        }
        return true;
    }
    
    private static boolean isAskUploadMode() {
        return SGTSettings.getInstance().isGpsShareAskUploadMode();
    }
    
    private static boolean isUploadPrivate() {
        return SGTSettings.getInstance().isGpsShareUploadPrivate();
    }
    
    private static String getToken() {
        String token = SGTSettings.getInstance().getGpsShareToken();
        return token;
    }
    
    private static String getUserId() {
        String userId = SGTSettings.getInstance().getGpsShareUsername();
        return userId;
    }
    
    /**
     * Each setter persists the settings right away with storeData, so logout writes them twice.
     */
    private static void setToken(String aToken) {
        Logger.d("-> GTGpsShare.setToken()");
        SGTSettings.getInstance().setGpsShareToken(aToken);
        SGTSettings.getInstance().storeData();
        Logger.d("<- GTGpsShare.setToken()");
    }
    
    private static void setUserId(String aUserId) {
        Logger.d("-> GTGpsShare.setUserId(), aUserId: " + aUserId);
        SGTSettings.getInstance().setGpsShareUsername(aUserId);
        SGTSettings.getInstance().storeData();
        Logger.d("<- GTGpsShare.setUserId()");
    }
    
    /**
     * Setting both values to empty strings makes isLoggedIn false, so the next download or upload
     * opens the login dialog.
     */
    public static void logout() {
        setUserId("");
        setToken("");
    }
    
    public static void downloadMyTracks(final Context aContext, final IGTGpsShareObserver aObserver) {
        download(aContext, "own", "track", null, null, aObserver, DOWNLOAD_SEARCH_LIMIT, DOWNLOAD_SEARCH_OFFSET);
    }
    
    /**
     * Because DOWNLOAD_SEARCH_OFFSET is 0, both branches send the same request as passing aOffset
     * directly; offset 0 also lets download show its started toast.
     */
    public static void downloadMyTracks(final Context aContext, final IGTGpsShareObserver aObserver, final int aOffset) {
        if (aOffset == 0) {
            download(aContext, "own", "track", null, null, aObserver, DOWNLOAD_SEARCH_LIMIT, DOWNLOAD_SEARCH_OFFSET);
        } else {
            download(aContext, "own", "track", null, null, aObserver, DOWNLOAD_SEARCH_LIMIT, aOffset);
        }
    }
    
    public static void downloadNearTracks(final Context aContext, final GTLatLon aLocation, final IGTGpsShareObserver aObserver) {
        download(aContext, "public", "track", aLocation, DOWNLOAD_NEAR_MAX_DISTANCE, aObserver, DOWNLOAD_SEARCH_LIMIT, DOWNLOAD_SEARCH_OFFSET);
    }
    
    /**
     * Same paging as downloadMyTracks, but with the public scope, a search centre and
     * DOWNLOAD_NEAR_MAX_DISTANCE.
     */
    public static void downloadNearTracks(final Context aContext, final GTLatLon aLocation, final IGTGpsShareObserver aObserver, final int aOffset) {
        if (aOffset == 0) {
            download(aContext, "public", "track", aLocation, DOWNLOAD_NEAR_MAX_DISTANCE, aObserver, DOWNLOAD_SEARCH_LIMIT, DOWNLOAD_SEARCH_OFFSET);
        } else {
            download(aContext, "public", "track", aLocation, DOWNLOAD_NEAR_MAX_DISTANCE, aObserver, DOWNLOAD_SEARCH_LIMIT, aOffset);
        }
    }
    
    /**
     * POI counterparts of the track downloads: only the type string changes from track to poi.
     */
    public static void downloadMyPois(final Context aContext, final IGTGpsShareObserver aObserver) {
        download(aContext, "own", "poi", null, null, aObserver, DOWNLOAD_SEARCH_LIMIT, DOWNLOAD_SEARCH_OFFSET);
    }
    
    public static void downloadMyPois(final Context aContext, final IGTGpsShareObserver aObserver, final int aOffset) {
        if (aOffset == 0) {
            download(aContext, "own", "poi", null, null, aObserver, DOWNLOAD_SEARCH_LIMIT, DOWNLOAD_SEARCH_OFFSET);
        } else {
            download(aContext, "own", "poi", null, null, aObserver, DOWNLOAD_SEARCH_LIMIT, aOffset);
        }
    }
    
    public static void downloadNearPois(final Context aContext, final GTLatLon aLocation, final IGTGpsShareObserver aObserver) {
        download(aContext, "public", "poi", aLocation, DOWNLOAD_NEAR_MAX_DISTANCE, aObserver, DOWNLOAD_SEARCH_LIMIT, DOWNLOAD_SEARCH_OFFSET);
    }
    
    public static void downloadNearPois(final Context aContext, final GTLatLon aLocation, final IGTGpsShareObserver aObserver, final int aOffset) {
        if (aOffset == 0) {
            download(aContext, "public", "poi", aLocation, DOWNLOAD_NEAR_MAX_DISTANCE, aObserver, DOWNLOAD_SEARCH_LIMIT, DOWNLOAD_SEARCH_OFFSET);
        } else {
            download(aContext, "public", "poi", aLocation, DOWNLOAD_NEAR_MAX_DISTANCE, aObserver, DOWNLOAD_SEARCH_LIMIT, aOffset);
        }
    }
    
    /**
     * The result observer is built first so that the direct request and the request sent after
     * login share it; aScope and aType go to GTGpsShareHttp.get unchanged.
     */
    private static void download(final Context aContext, final String aScope, final String aType, final GTLatLon aNearLatLon, final Double aNearMaxDistance, final IGTGpsShareObserver aObserver, final int aLimit, final int aOffset) {
        final IGTGpsShareHttpObserver httpGetObserver = new IGTGpsShareHttpObserver() {

            @Override
            public void onRegisterFinished(boolean aResult) {
            }

            // Converts the server JSON into app objects and marks each one as uploaded because it
            // came from the server.
            @Override
            public void onGetFinished(boolean aResult, List<GTJsonTrack> aTracks, List<GTJsonPoi> aPois) {
                if (aObserver != null) {
                    List<GTTrack> tracks = null;
                    // A null or empty server list is passed on as null, not as an empty list.
                    if (aTracks != null && aTracks.size() > 0) {
                        tracks = new ArrayList<GTTrack>();
                        for (GTJsonTrack track : aTracks) {
                            GTTrack gtTrack = track.toTrack();
                            if (gtTrack != null) {
                                gtTrack.setUploaded(true);
                                tracks.add(gtTrack);
                            } else {
                                // One failed conversion turns the overall result false, but the
                                // converted objects are still delivered; e.g. three tracks with
                                // one failing give aResult false and a two-element list.
                                aResult = false;
                            }
                        }
                    }
                    List<GTPoi> pois = null;
                    if (aPois != null && aPois.size() > 0) {
                        pois = new ArrayList<GTPoi>();
                        for (GTJsonPoi poi : aPois) {
                            GTPoi gtPoi = poi.toPoi();
                            if (gtPoi != null) {
                                gtPoi.setUploaded(true);
                                pois.add(gtPoi);
                            } else {
                                aResult = false;
                            }
                        }
                    }
                    aObserver.onDownloadFinished(aResult, tracks, pois);
                }
            }

            @Override
            public void onAuthenticateFinished(boolean aResult, String aUserId, String aToken) {
            }

            @Override
            public void onAddFinished(boolean aResult, List<Integer> aExistingTrackIndexes, List<Integer> aExistingPoiIndexes) {
            }
        };
        
        

        if (isLoggedIn()) {
            // The started toast appears only for the first page, so later pages requested with a
            // non-zero offset load silently.
            if (aOffset == 0) {
                Toast.makeText(aContext, R.string.tripmanager_gpsshare_download_started, Toast.LENGTH_SHORT).show();
            }
            GTGpsShareHttp.get(getUserId(), getToken(), aScope, aType, aLimit, aOffset, aNearLatLon, aNearMaxDistance, null, null, httpGetObserver);
        } else {
            // Without stored credentials the request waits for the login dialog; on success this
            // observer stores the user id and token, then sends the same get with the shared
            // httpGetObserver.
            IGTGpsShareHttpObserver loginObserver = new IGTGpsShareHttpObserver() {
                @Override
                public void onRegisterFinished(boolean aResult) {
                }
                @Override
                public void onGetFinished(boolean aResult, List<GTJsonTrack> aTracks, List<GTJsonPoi> aPois) {
                }
                @Override
                public void onAuthenticateFinished(boolean aResult, String aUserId, String aToken) {
                    if (aResult) {
                        Toast.makeText(aContext, R.string.tripmanager_gpsshare_login_success, Toast.LENGTH_SHORT).show();
                        setUserId(aUserId);
                        setToken(aToken);
                        // The values are read back through getUserId and getToken, so the request
                        // uses exactly what was just persisted.
                        GTGpsShareHttp.get(getUserId(), getToken(), aScope, aType, aLimit, aOffset, aNearLatLon, aNearMaxDistance, null, null, httpGetObserver);
                    } else {
                        Toast.makeText(aContext, R.string.tripmanager_gpsshare_login_failed, Toast.LENGTH_SHORT).show();
                        // On failure the credentials are cleared and the dialog is reopened with
                        // this same observer, so each retry comes back to this method.
                        setUserId("");
                        setToken("");
                        GTGpsShareDialogs.loginDialog(aContext, this).show();
                    }
                }
                @Override
                public void onAddFinished(boolean aResult, List<Integer> aExistingTrackIndexes, List<Integer> aExistingPoiIndexes) {
                }
            };
            GTGpsShareDialogs.loginDialog(aContext, loginObserver).show();
        }
    }
    
    
    public static void upload(final Context aContext, final List<GTTrack> aTracks, final List<GTPoi> aPois, final IGTGpsShareObserver aObserver) {
        // Only objects whose JSON conversion succeeded are added here, in the same order as the
        // JSON lists, so a server index i refers to entry i of these lists; e.g. POIs A, B, C with
        // B failing send two items, and index 1 maps back to C.
        final List<GTTrack> sentTracks = new ArrayList<GTTrack>();
        final List<GTPoi> sentPois = new ArrayList<GTPoi>();
        final IGTGpsShareHttpObserver httpAddObserver = new IGTGpsShareHttpObserver() {
            @Override
            public void onRegisterFinished(boolean aResult) {
            }
            @Override
            public void onGetFinished(boolean aResult, List<GTJsonTrack> aTracks, List<GTJsonPoi> aPois) {
            }
            @Override
            public void onAuthenticateFinished(boolean aResult, String aUserId, String aToken) {
            }
            @Override
            public void onAddFinished(boolean aResult, List<Integer> aExistingTrackIndexes, List<Integer> aExistingPoiIndexes) {
                if (aObserver != null) {
                    List<GTTrack> existingTracks = null;
                    List<GTPoi> existingPois = null;
                    if (aExistingTrackIndexes != null && aExistingTrackIndexes.size() > 0) {
                        existingTracks = new ArrayList<GTTrack>();
                        for (Integer index : aExistingTrackIndexes) {
                            // Indexes reported by the server are mapped back to the objects that
                            // were sent. Each result list is null when no indexes are
                            // reported.
                            existingTracks.add(sentTracks.get(index));
                        }
                    }
                    if (aExistingPoiIndexes != null && aExistingPoiIndexes.size() > 0) {
                        existingPois = new ArrayList<GTPoi>();
                        for (Integer index : aExistingPoiIndexes) {
                            existingPois.add(sentPois.get(index));
                        }
                    }
                    aObserver.onUploadFinished(aResult, existingTracks, existingPois);
                }
            }
        };
        
        // A null input list is treated as empty, and objects rejected by fromPoi or fromTrack are
        // dropped without any report to the caller.
        List<GTJsonPoi> jsonPois = new ArrayList<GTJsonPoi>();
        if (aPois != null) {
            for (GTPoi poi : aPois) {
                GTJsonPoi jsonPoi = GTJsonPoi.fromPoi(poi);
                if (jsonPoi != null) {
                    jsonPois.add(jsonPoi);
                    sentPois.add(poi);
                }
            }
        }
        // Final aliases let the anonymous login observer below capture the converted lists.
        final List<GTJsonPoi> jsonPois2 = jsonPois;
        
        List<GTJsonTrack> jsonTracks = new ArrayList<GTJsonTrack>();
        if (aTracks != null) {
            for (GTTrack track : aTracks) {
                GTJsonTrack jsonTrack = GTJsonTrack.fromTrack(track);
                if (jsonTrack != null) {
                    jsonTracks.add(jsonTrack);
                    sentTracks.add(track);
                }
            }
        }
        final List<GTJsonTrack> jsonTracks2 = jsonTracks;
        
        
        // Logged in, the converted lists go straight to addWithDialog; otherwise the same
        // login-then-retry flow as in download runs and calls addWithDialog with these lists after
        // a successful login.
        if (isLoggedIn()) {
            addWithDialog(aContext, getUserId(), getToken(), jsonPois2, jsonTracks2, httpAddObserver);
        } else {
            IGTGpsShareHttpObserver loginObserver = new IGTGpsShareHttpObserver() {
                @Override
                public void onRegisterFinished(boolean aResult) {
                }
                @Override
                public void onGetFinished(boolean aResult, List<GTJsonTrack> aTracks, List<GTJsonPoi> aPois) {
                }
                @Override
                public void onAuthenticateFinished(boolean aResult, String aUserId, String aToken) {
                    if (aResult) {
                        Toast.makeText(aContext, R.string.tripmanager_gpsshare_login_success, Toast.LENGTH_SHORT).show();
                        setUserId(aUserId);
                        setToken(aToken);
                        addWithDialog(aContext, getUserId(), getToken(), jsonPois2, jsonTracks2, httpAddObserver);
                    } else {
                        Toast.makeText(aContext, R.string.tripmanager_gpsshare_login_failed, Toast.LENGTH_SHORT).show();
                        setUserId("");
                        setToken("");
                        GTGpsShareDialogs.loginDialog(aContext, this).show();
                    }
                }
                @Override
                public void onAddFinished(boolean aResult, List<Integer> aExistingTrackIndexes, List<Integer> aExistingPoiIndexes) {
                }
            };
            GTGpsShareDialogs.loginDialog(aContext, loginObserver).show();
        }
    }
    
    
    /**
     * Sends a file name with item counts instead of converted objects; returned indexes are looked
     * up directly in the caller's aTracks and aPois because nothing here is filtered out.
     */
    public static void upload(final Context aContext, final String aFilename, final List<GTTrack> aTracks, final List<GTPoi> aPois, final IGTGpsShareObserver aObserver) {
        final IGTGpsShareHttpObserver httpAddObserver = new IGTGpsShareHttpObserver() {
            @Override
            public void onRegisterFinished(boolean aResult) {
            }
            @Override
            public void onGetFinished(boolean aResult, List<GTJsonTrack> aTracks, List<GTJsonPoi> aPois) {
            }
            @Override
            public void onAuthenticateFinished(boolean aResult, String aUserId, String aToken) {
            }
            @Override
            public void onAddFinished(boolean aResult, List<Integer> aExistingTrackIndexes, List<Integer> aExistingPoiIndexes) {
                if (aObserver != null) {
                    List<GTTrack> existingTracks = null;
                    List<GTPoi> existingPois = null;
                    if (aExistingTrackIndexes != null && aExistingTrackIndexes.size() > 0) {
                        existingTracks = new ArrayList<GTTrack>();
                        for (Integer index : aExistingTrackIndexes) {
                            // An index outside the list, or a null list, throws and is skipped
                            // silently, so a reported list can be shorter than its index list or
                            // even empty.
                            try {
                                existingTracks.add(aTracks.get(index));
                            } catch (Exception ex) {
                            }
                        }
                    }
                    if (aExistingPoiIndexes != null && aExistingPoiIndexes.size() > 0) {
                        existingPois = new ArrayList<GTPoi>();
                        for (Integer index : aExistingPoiIndexes) {
                            try {
                                existingPois.add(aPois.get(index));
                            } catch (Exception ex) {
                            }
                        }
                    }
                    aObserver.onUploadFinished(aResult, existingTracks, existingPois);
                }
            }
        };
        
        // A null list counts as zero items.
        final int numberOfPois = aPois != null ? aPois.size() : 0;
        final int numberOfTracks = aTracks != null ? aTracks.size() : 0;
        
        if (isLoggedIn()) {
            addWithDialog(aContext, getUserId(), getToken(), aFilename, numberOfPois, numberOfTracks, httpAddObserver);
        } else {
            IGTGpsShareHttpObserver loginObserver = new IGTGpsShareHttpObserver() {
                @Override
                public void onRegisterFinished(boolean aResult) {
                }
                @Override
                public void onGetFinished(boolean aResult, List<GTJsonTrack> aTracks, List<GTJsonPoi> aPois) {
                }
                @Override
                public void onAuthenticateFinished(boolean aResult, String aUserId, String aToken) {
                    if (aResult) {
                        Toast.makeText(aContext, R.string.tripmanager_gpsshare_login_success, Toast.LENGTH_SHORT).show();
                        setUserId(aUserId);
                        setToken(aToken);
                        addWithDialog(aContext, getUserId(), getToken(), aFilename, numberOfPois, numberOfTracks, httpAddObserver);
                    } else {
                        Toast.makeText(aContext, R.string.tripmanager_gpsshare_login_failed, Toast.LENGTH_SHORT).show();
                        setUserId("");
                        setToken("");
                        GTGpsShareDialogs.loginDialog(aContext, this).show();
                    }
                }
                @Override
                public void onAddFinished(boolean aResult, List<Integer> aExistingTrackIndexes, List<Integer> aExistingPoiIndexes) {
                }
            };
            GTGpsShareDialogs.loginDialog(aContext, loginObserver).show();
        }
        
    }
    
    
    
    
    /**
     * The ask-upload setting chooses between the upload dialog, which receives the same arguments
     * and observer, and an immediate add request; the private flag is read from settings at the
     * time of the call.
     */
    private static void addWithDialog(Context aContext, String aUserId, String aToken, List<GTJsonPoi> aPois, List<GTJsonTrack> aTracks, IGTGpsShareHttpObserver aObserver) {
        if (isAskUploadMode()) {
            GTGpsShareDialogs.uploadDialog(aContext, aUserId, aToken, aPois, aTracks, aObserver).show();
        } else {
            GTGpsShareHttp.add(aUserId, aToken, aPois, aTracks, aObserver, isUploadPrivate());
        }
    }
    
    
    /**
     * File name counterpart of the method above, making the same choice between the dialog and a
     * direct add.
     */
    private static void addWithDialog(Context aContext, String aUserId, String aToken, String aFilename, int aNumberOfPois, int aNumberOfTracks, IGTGpsShareHttpObserver aObserver) {
        if (isAskUploadMode()) {
            GTGpsShareDialogs.uploadDialog(aContext, aUserId, aToken, aFilename, aNumberOfPois, aNumberOfTracks, aObserver).show();
        } else {
            GTGpsShareHttp.add(aUserId, aToken, aFilename, aNumberOfPois, aNumberOfTracks, aObserver, isUploadPrivate());
        }
    }
                    
    
    
    
}

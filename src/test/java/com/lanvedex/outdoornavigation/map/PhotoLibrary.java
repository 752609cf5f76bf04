/*
 * Serves the "media" authority with a content provider that rebuilds its listing from the DCIM
 * folder on every query, so photos written by photo() during a test appear at once. A row's _id
 * and image_id are both its 1-based position in the name-sorted file list. openFile maps an id
 * back through the same list, so ids hold only while the folder is unchanged. The GPS columns are
 * re-read from each file's EXIF tags on every query. insert, delete and update change nothing.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the platform's media store (authority "media"), which the photo import reads:
 * the JPEGs in DCIM/ on external storage, in name order, as the thumbnails table (_id and the
 * image_id of its image) and the images table (_id, _data and the latitude/longitude of their
 * GPS EXIF tags, null without them); a thumbnail opens as its image's file. {@link #photo}
 * writes such JPEGs.
 */
public class PhotoLibrary extends ContentProvider {

    /** Registers the media store stand-in for this test. */
    static void install() {
        Robolectric.setupContentProvider(PhotoLibrary.class, "media");
    }

    /** A small JPEG in DCIM/ of the given colour, geotagged unless aLatLon is null. */
    static File photo(String aName, int aColor, double... aLatLon) throws IOException {
        // mkdirs does no harm if the folder exists, and an existing file of the same name is
        // overwritten.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, aName);
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(aColor);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Tags are written only for exactly two values. No values, or any other count, leave the
        // file untagged, so its GPS columns come out null.
        if (aLatLon.length == 2) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(aLatLon[0]));
            // The reference letter carries the sign, because rational writes the absolute value.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, aLatLon[0] < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(aLatLon[1]));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, aLatLon[1] < 0 ? "W" : "E");
            exif.saveAttributes();
        }
        return file;
    }

    /** Degrees as EXIF writes them: "d/1,m/1,s/10000". */
    private static String rational(double aDegrees) {
        // Splits degrees into whole degrees, whole minutes, and seconds scaled by 10000. For
        // 47.123: 0.123 × 60 = 7.38 gives 7 minutes, and 0.38 × 60 × 10000 = 228000 gives
        // "47/1,7/1,228000/10000".
        double d = Math.abs(aDegrees);
        int deg = (int) d;
        int min = (int) ((d - deg) * 60);
        long sec = Math.round(((d - deg) * 60 - min) * 60 * 10000);
        return deg + "/1," + min + "/1," + sec + "/10000";
    }

    private static List<File> photos() {
        // Only names ending in lower-case .jpg count. listFiles gives null when DCIM is missing,
        // which becomes an empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles((d, n) -> n.endsWith(".jpg"));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        // Natural File order is path order, and it fixes the ids that query hands out.
        list.sort(null);
        return list;
    }

    @Override
    public Cursor query(Uri aUri, String[] aProjection, String aSelection, String[] aArgs, String aOrder) {
        boolean thumbnails = aUri.getPath().contains("/thumbnails");
        MatrixCursor cursor = new MatrixCursor(aProjection);
        List<File> photos = photos();
        for (int i = 0; i < photos.size(); i++) {
            float[] latLon = new float[2];
            try {
                // getLatLong fills the array and returns false when the GPS tags are absent. Both
                // coordinate columns are then null, as they are for an unreadable file.
                latLon = new ExifInterface(photos.get(i).getPath()).getLatLong(latLon) ? latLon : null;
            } catch (IOException e) {
                latLon = null;
            }
            Object[] row = new Object[aProjection.length];
            for (int c = 0; c < aProjection.length; c++) {
                switch (aProjection[c]) {
                    // Thumbnail and image share one id, the 1-based position, so a thumbnail's
                    // image_id points at the image row of the same file.
                    case MediaStore.Images.Thumbnails._ID: row[c] = i + 1; break;
                    case MediaStore.Images.Thumbnails.IMAGE_ID: row[c] = i + 1; break;
                    case MediaStore.Images.Media.DATA: row[c] = photos.get(i).getPath(); break;
                    // The float EXIF values are widened to double for the cursor.
                    case MediaStore.Images.Media.LATITUDE: row[c] = latLon == null ? null : (double) latLon[0]; break;
                    case MediaStore.Images.Media.LONGITUDE: row[c] = latLon == null ? null : (double) latLon[1]; break;
                    // Any other requested column is null.
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri aUri, String aMode) throws FileNotFoundException {
        // The id in the last path segment indexes the sorted list at id − 1. A non-numeric segment
        // or an id past the end throws. The file opens read-only whatever mode is asked.
        int id = Integer.parseInt(aUri.getLastPathSegment());
        return ParcelFileDescriptor.open(photos().get(id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri aUri) {
        // Every URI reports the JPEG type.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri aUri, ContentValues aValues) {
        return null;
    }

    @Override
    public int delete(Uri aUri, String aSelection, String[] aArgs) {
        return 0;
    }

    @Override
    public int update(Uri aUri, ContentValues aValues, String aSelection, String[] aArgs) {
        return 0;
    }
}

/*
 * Represents a point of interest as a name, description, category, image file name, location, type
 * and colour, together with UI views and import/share flags. Two binary layouts, 7000 and 7500,
 * are read from and written to a ByteBuffer. Each layout writes length-prefixed UTF-8 strings
 * followed by the location data, and 7500 also appends the type name. Each getDataLength method
 * counts the same bytes its matching save method writes. The image setters decode a picture,
 * resize it to a thumbnail and write JPEG files into the photos folder under a newly numbered
 * name.
 */
package com.lanvedex.outdoornavigation.poi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.common.IGTFileOperator;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTImageUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.track.GTCheckBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GTPoi implements IGTFileOperator {

    /**
     * The constant names are written to and read from format 7500 data, so renaming a constant
     * stops older saved POIs from getting their type back.
     */
    public enum EGTPoiType {
        MY_POI,
        IMPORTED_POI,
        PHOTO_POI,
        ADDRESS_SEARCH_POI,
        GEONAME_POI,
        RESCUE_POI
    }

    /**
     * Colours are ARGB. loadDataFormat7500 finds them by reflection as "COLOR_" plus the type
     * name, so each type needs a public static int named that way. GEONAME uses alpha 0xD8, so it
     * is slightly transparent.
     */
    public static final int COLOR_MY_POI = 0xFF6B8E23;
    public static final int COLOR_IMPORTED_POI = 0xFFDEB887;
    public static final int COLOR_PHOTO_POI = 0xFFFFFF00;
    public static final int COLOR_ADDRESS_SEARCH_POI = 0xFF000000;
    public static final int COLOR_GEONAME_POI = 0xD8004088;
    public static final int COLOR_RESCUE_POI = 0xFFFFFFFF;

    private EGTPoiType mType;

    private int mColor;
    protected String mName;
    private String mDescription;
    private String mCategory;

    /**
     * For PHOTO_POI this holds a full path; for other types it holds a bare name in the photos
     * folder with no extension (see getImageFullFilename).
     */
    private String mImageFilename;
    private Bitmap mSmallBitmap = null;

    private static final String POI_PHOTO_FILENAME_FORMAT = "POI Photo %03d";
    private static final String POI_PHOTO_EXT = ".jpg";
    private static final String POI_PHOTO_EXT_THUMBNAIL = "_thumbnail.jpg";

    /**
     * Thumbnail sizes used by createBitmap and createBitmapNoSave; photo POIs get 80x80 and all
     * other types get 48x48.
     */
    static final int IMAGE_WIDTH = 48;
    static final int IMAGE_HEIGHT = 48;

    static final int PHOTO_POI_IMAGE_WIDTH = 80;
    static final int PHOTO_POI_IMAGE_HEIGHT = 80;

    /**
     * Cached per name and thumbnail size: setName clears both, and setType clears both when the
     * type moves into or out of PHOTO_POI.
     */
    private Integer mHeight = null;
    private Integer mWidth = null;

    private GTLocation mLocation = null;

    private GTMapCompassView mCompassView = null;
    private TextView mDistanceTextView = null;

    public GTCheckBox mCheckBox = null;

    private boolean mUploaded = false;
    private boolean mImported = false;
    private boolean mMarkedForImport = false;
    private boolean mMarkedForShare = false;

    public int getColor() {
        return mColor;
    }

    public void setColor(int aColor) {
        mColor = aColor;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
        mHeight = null;
        mWidth = null;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    public GTLocation getLocation() {
        return mLocation;
    }

    public void setLocation(GTLocation aLocation) {
        mLocation = aLocation;
    }

    public Bitmap getSmallBitmap() {
        return mSmallBitmap;
    }

    public void setSmallBitmap(Bitmap aSmallBitmap) {
        mSmallBitmap = aSmallBitmap;
    }

    public Integer getHeight() {
        return mHeight;
    }

    public void setHeight(Integer aHeight) {
        mHeight = aHeight;
    }

    public Integer getWidth() {
        return mWidth;
    }

    public void setWidth(Integer aWidth) {
        mWidth = aWidth;
    }

    public void setType(EGTPoiType aType) {
        // Clears state only when "is photo" changes. For example, MY_POI to IMPORTED_POI keeps the
        // cache, but MY_POI to PHOTO_POI drops it because the thumbnail size goes from 48 to 80.
        if ((mType == EGTPoiType.PHOTO_POI) != (aType == EGTPoiType.PHOTO_POI)) {
            mHeight = null;
            mWidth = null;
            mSmallBitmap = null;
        }
        mType = aType;
    }

    public EGTPoiType getType() {
        return mType;
    }

    public String getImageFilename() {
        return mImageFilename;
    }

    public String getImageFullFilename() {
        // Example: a non-photo POI named "POI Photo 003" resolves to photosFolder + "POI Photo
        // 003.jpg", while a photo POI returns its stored path unchanged.
        return mType == EGTPoiType.PHOTO_POI ? mImageFilename : SGTSettings.getInstance().getPhotosFolder() + mImageFilename + POI_PHOTO_EXT;
    }

    public String getImageFullFilenameThumbnail() {
        return SGTSettings.getInstance().getPhotosFolder() + mImageFilename + POI_PHOTO_EXT_THUMBNAIL;
    }

    public void setImageFilename(String aImageFilename) {
        mImageFilename = aImageFilename;
    }


    /**
     * With a thumbnail URI, only that thumbnail is decoded and aImageFile is kept as the file
     * name, so no files are written. Otherwise the file is read and copied into the photos folder
     * by createBitmap. A null file, or an IOException such as a missing file, clears the name and
     * the thumbnail.
     */
    public void setImageFilePath(Context aContext, Uri aImageThumbnailUri, String aImageFile) {
        if (aImageFile != null) {
            if (aImageThumbnailUri != null) {
                createBitmapNoSave(aContext, aImageThumbnailUri, aImageFile);
            } else {
                try {
                    InputStream input = new FileInputStream(aImageFile);
                    if (input != null) {
                        createBitmap(input);
                        input.close();
                    }
                } catch (IOException e) {
                    mImageFilename = null;
                    mSmallBitmap = null;
                }
            }
        } else {
            mImageFilename = null;
            mSmallBitmap = null;
        }
    }

    /**
     * Opens the content URI and hands the stream to createBitmap, which numbers and saves copies.
     * A null URI or an IOException leaves the POI with no image.
     */
    public void setImageUri(Context aContext, Uri aImageUri) {
        if (aImageUri != null) {
            try {
                InputStream input = aContext.getContentResolver().openInputStream(aImageUri);
                createBitmap(input);
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                mImageFilename = null;
                mSmallBitmap = null;
            }

        } else {
            mImageFilename = null;
            mSmallBitmap = null;
        }
    }

    /**
     * The views and check box are held for the UI only; neither binary layout includes them.
     */
    public void setDistanceTextView(TextView aDistanceTextView) {
        mDistanceTextView = aDistanceTextView;
    }

    public TextView getDistanceTextView() {
        return mDistanceTextView;
    }

    public void setCompassView(GTMapCompassView aCompassView) {
        mCompassView = aCompassView;
    }

    public GTMapCompassView getCompassView() {
        return mCompassView;
    }

    /**
     * Reads must follow the order of saveDataFormat7000. Type and colour are not part of this
     * layout, so they keep their current values.
     */
    public void loadDataFormat7000(ByteBuffer aBuffer) {
        mName = loadUtf8(aBuffer);
        mDescription = loadUtf8(aBuffer);
        mCategory = loadUtf8(aBuffer);
        mImageFilename = loadUtf8(aBuffer);

        if (mImageFilename != null && mImageFilename.length() > 0) {
            try {
                // BitmapFactory.decodeFile returns null when the file is missing or unreadable, so
                // the thumbnail simply ends up null.
                mSmallBitmap = BitmapFactory.decodeFile(getImageFullFilenameThumbnail());
            } catch (Exception e) {
                // do nothing if the thumbnail file has not been found
            }
        }

        GTLocation loc = new GTLocation();
        loc.loadDataFormat7000(aBuffer);
        mLocation = loc;
    }

    public void loadDataFormat7500(ByteBuffer aBuffer) {
        mName = loadUtf8(aBuffer);
        mDescription = loadUtf8(aBuffer);
        mCategory = loadUtf8(aBuffer);
        mImageFilename = loadUtf8(aBuffer);

        if (mImageFilename != null && mImageFilename.length() > 0) {
            try {
                mSmallBitmap = BitmapFactory.decodeFile(getImageFullFilenameThumbnail());
            } catch (Exception e) {
                // do nothing if the thumbnail file has not been found
            }
        }

        GTLocation loc = new GTLocation();
        loc.loadDataFormat7500(aBuffer);
        mLocation = loc;

        // The type string is optional, so older 7500 data that ends after the location still
        // loads. If the name is not a known enum constant, or has no COLOR_ field, the position is
        // reset to where the type string started.
        int tmpPos = aBuffer.position();
        try {
            if (aBuffer.hasRemaining()) {
                String type = loadUtf8(aBuffer);
                if (type != null && type.length() > 0) {
                    mType = EGTPoiType.valueOf(EGTPoiType.class, type);
                    Field field = GTPoi.class.getField("COLOR_" + type);
                    mColor = field.getInt(GTPoi.class);
                }
            }
        } catch (Exception e) {
            // do nothing if the value of EGTPoiType has not been found
            ((Buffer) aBuffer).position(tmpPos);
        }
    }

    public void saveDataFormat7000(ByteBuffer aBuffer) {
        saveUtf8(mName, aBuffer);
        saveUtf8(mDescription, aBuffer);
        saveUtf8(mCategory, aBuffer);
        saveUtf8(mImageFilename, aBuffer);

        // mLocation must be set before saving; the location follows the four strings.
        mLocation.saveDataFormat7000(aBuffer);
    }

    public void saveDataFormat7500(ByteBuffer aBuffer) {
        saveUtf8(mName, aBuffer);
        saveUtf8(mDescription, aBuffer);
        saveUtf8(mCategory, aBuffer);
        saveUtf8(mImageFilename, aBuffer);

        mLocation.saveDataFormat7500(aBuffer);

        // mType must be non-null here and in getDataLength7500.
        saveUtf8(mType.name(), aBuffer);
    }

    public int getDataLength7000() {
        // Each string costs 2 length bytes plus its UTF-8 bytes. For example, a name "Hut" counts
        // 5 and a null description counts 2.
        int totalLength = getUtf8Len(mName) + getUtf8Len(mDescription) + getUtf8Len(mCategory) + getUtf8Len(mImageFilename);
        totalLength += mLocation.getDataLength7000();
        return totalLength;
    }

    public int getDataLength7500() {
        int totalLength = getUtf8Len(mName) + getUtf8Len(mDescription) + getUtf8Len(mCategory) + getUtf8Len(mImageFilename) + getUtf8Len(mType.name());
        totalLength += mLocation.getDataLength7500();
        return totalLength;
    }

    public String loadUtf8(ByteBuffer aBuffer) {
        // The length is a signed 16-bit prefix written by saveUtf8. A prefix of 0 yields "", so a
        // saved null comes back as an empty string.
        short len = aBuffer.getShort();
        byte[] array = new byte[len];
        aBuffer.get(array);
        String result = "";
        try {
            result = new String(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Will never happen.
        }
        return result;
    }

    public int getUtf8Len(String aValue) {
        // Starts at 2 for the short length prefix. A null value is measured as "" to match what
        // saveUtf8 writes.
        int result = 2;
        try {
            if (aValue == null) {
                aValue = "";
            }
            byte[] array = aValue.getBytes("UTF-8");
            int len = array.length;
            result += len;
        } catch (UnsupportedEncodingException e) {
            // Will never happen.
        }
        return result;
    }

    public void saveUtf8(String aValue, ByteBuffer aBuffer) {
        try {
            // Null is stored as a zero-length string, which keeps this method in step with
            // getUtf8Len.
            if (aValue == null) {
                aValue = "";
            }
            byte[] array = aValue.getBytes("UTF-8");
            short len = (short) array.length;
            aBuffer.putShort(len);
            aBuffer.put(array);
        } catch (UnsupportedEncodingException e) {
            // Will never happen.
            short len = 0;
            aBuffer.putShort(len);
        }
    }

    /**
     * Decodes the stream, resizes it to the type's thumbnail size, and writes the thumbnail and
     * then the full image as JPEG at quality 90 under a new "POI Photo %03d" name. Any Throwable
     * is logged, which can leave the fields partly updated.
     */
    private void createBitmap(InputStream aInput) {
        try {
            Bitmap imageBitmap = BitmapFactory.decodeStream(aInput);
            Bitmap bitmap;

            if (getType() == EGTPoiType.PHOTO_POI) {
                bitmap = GTImageUtils.getResizedBitmap(imageBitmap, PHOTO_POI_IMAGE_WIDTH, PHOTO_POI_IMAGE_HEIGHT);
            } else {
                bitmap = GTImageUtils.getResizedBitmap(imageBitmap, IMAGE_WIDTH, IMAGE_HEIGHT);
            }
            OutputStream output;

            // The ID is chosen before the old files are deleted, so the new name never reuses the
            // one being replaced.
            int id = generateNewPhotoID();

            if (mImageFilename != null) {
                File tmp = new File(getImageFullFilename());
                tmp.delete();
                tmp = new File(getImageFullFilenameThumbnail());
                tmp.delete();
            }
            // Example: ID 7 gives "POI Photo 007", so the thumbnail path becomes photosFolder +
            // "POI Photo 007_thumbnail.jpg".
            mImageFilename = String.format(POI_PHOTO_FILENAME_FORMAT, id);
            mSmallBitmap = bitmap;
            // The thumbnail is written while mImageFilename is still a bare name, because
            // getImageFullFilenameThumbnail always prefixes the photos folder.
            output = new FileOutputStream(getImageFullFilenameThumbnail());
            mSmallBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            output.close();

            if (getType() == EGTPoiType.PHOTO_POI) {
                // A photo POI's stored filename is a full path: the copy's, in the photos folder.
                mImageFilename = SGTSettings.getInstance().getPhotosFolder() + mImageFilename + POI_PHOTO_EXT;
            }
            // For a photo POI this is now the full path set above; for others it is photosFolder +
            // name + ".jpg".
            output = new FileOutputStream(getImageFullFilename());
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            output.close();
            setSmallBitmap(bitmap);

        } catch (Throwable e) {
            Logger.d(e.toString());

        }
    }

    /**
     * Only decodes and resizes the thumbnail behind the URI; the caller's file name is kept as
     * given, and nothing is written to disk.
     */
    private void createBitmapNoSave(Context aContext, Uri aImageThumbnailUri, String aImageFilename) {
        try {
            InputStream inputThumbnail = aContext.getContentResolver().openInputStream(aImageThumbnailUri);
            Bitmap imageBitmap = BitmapFactory.decodeStream(inputThumbnail);
            if (inputThumbnail != null) {
                inputThumbnail.close();
            }
            Bitmap bitmap;

            if (getType() == EGTPoiType.PHOTO_POI) {
                bitmap = GTImageUtils.getResizedBitmap(imageBitmap, PHOTO_POI_IMAGE_WIDTH, PHOTO_POI_IMAGE_HEIGHT);
            } else {
                bitmap = GTImageUtils.getResizedBitmap(imageBitmap, IMAGE_WIDTH, IMAGE_HEIGHT);
            }
            mImageFilename = aImageFilename;
            mSmallBitmap = bitmap;

        } catch (Throwable e) {
            Logger.d(e.toString());
        }
    }

    /**
     * Returns the lowest number from 1 whose "POI Photo %03d.jpg" is not already in the photos
     * folder. For example, with 001 and 003 present it returns 2. It returns 0 if the folder is
     * missing or cannot be listed. Thumbnails also end in .jpg, but they never equal a candidate
     * name.
     */
    private int generateNewPhotoID() {
        String strlocation = SGTSettings.getInstance().getPhotosFolder();
        File f = new File(strlocation);
        int val = 0;
        if (f.isDirectory()) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(POI_PHOTO_EXT);
                }
            };
            String[] files = f.list(filter);
            if (files != null) {
                for (int i = 1; i < 1000000; i++) {
                    // %03d pads to at least three digits, so 1000 becomes "POI Photo 1000".
                    String strName = String.format(POI_PHOTO_FILENAME_FORMAT, i);
                    String tmp = strName + POI_PHOTO_EXT;
                    boolean found = false;
                    for (String actual : files) {
                        if (actual.equals(tmp)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        val = i;
                        break;
                    }
                }
            }
        }
        return val;
    }

    /**
     * These flags are kept in memory only and are not written by either binary layout.
     */
    public boolean isUploaded() {
        return mUploaded;
    }

    public void setUploaded(boolean mUploaded) {
        this.mUploaded = mUploaded;
    }

    public boolean isImported() {
        return mImported;
    }

    public void setImported(boolean mImported) {
        this.mImported = mImported;
    }

    public boolean isMarkedForImport() {
        return mMarkedForImport;
    }

    public void setMarkedForImport(boolean mMarkedForImport) {
        this.mMarkedForImport = mMarkedForImport;
    }

    /**
     * The share check state is stored in mMarkedForShare.
     */
    public void setCheckedForShare(boolean aCheckedForShare) {
        this.mMarkedForShare = aCheckedForShare;
    }

    public boolean isCheckedForShare() {
        return this.mMarkedForShare;
    }
}

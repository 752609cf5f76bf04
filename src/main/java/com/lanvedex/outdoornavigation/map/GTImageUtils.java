package com.lanvedex.outdoornavigation.map;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lanvedex.outdoornavigation.GTMain;
import net.iharder.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GTImageUtils {
	
	public static final int IMAGE_CAPTURE = 0;
	public static final int SELECT_IMAGE = 1;

	/**
	 * 8 KB buffer used by the three-argument copy.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;
	
	/**
	 * A MediaStore entry is created first so the camera writes the full image to its URI. The
	 * caller must keep the returned URI to find the picture when the result arrives.
	 */
	public static Uri startCamera(String aFilename, 
			Activity aActivity, int aRequestCode) {
	    ContentValues values = new ContentValues();
	    values.put(MediaStore.Images.Media.TITLE, aFilename);
	    values.put(MediaStore.Images.Media.DESCRIPTION,
	    		"Image capture by camera");
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	    Uri imageUri = aActivity.getContentResolver().insert(
	    		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    Intent intent =new Intent(
	    		MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    aActivity.startActivityForResult(intent, aRequestCode);
	    return imageUri;
	}
	
	public static void startSelectImage(Activity aActivity, int aRequestCode) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		aActivity.startActivityForResult(photoPickerIntent, aRequestCode);
	}

	/**
	 * Both target sides are multiplied by the screen density and divided by the longer source
	 * side. Example: a 400x200 source, 100x100 target and density 2 give scale 0.5, so the result
	 * is 200x100. Aspect is kept only when aNewWidth equals aNewHeight. A null source returns
	 * null.
	 */
	public static Bitmap getResizedBitmap(Bitmap aSource, int aNewHeight, int aNewWidth) {
		GTMain app = GTMain.getInstance();
		DisplayMetrics metrics = app.getApplicationContext().getResources().getDisplayMetrics();
		Bitmap resizedBitmap = null;
		if (aSource != null) {
			int width = aSource.getWidth();
			int height = aSource.getHeight();
			int scale = Math.max(width, height);
			float scaleWidth = ((float) (aNewWidth*metrics.density)) / scale;
			float scaleHeight = ((float) (aNewHeight*metrics.density)) / scale;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);
			// "RECREATE" THE NEW BITMAP
			resizedBitmap = Bitmap.createBitmap(
					aSource, 0, 0, width, height, matrix, false);
		}
		return resizedBitmap; 
	}

	public static long copy(InputStream aInputStream, OutputStream aOutputStream,
			boolean closeOutput) throws IOException {
		return copy(aInputStream, aOutputStream, closeOutput, new byte[DEFAULT_BUFFER_SIZE]);
	}
	
    /**
     * Returns the number of bytes read. A null aOut only counts them. The input is always closed.
     * The output is closed when closeOutput is set, otherwise it is flushed.
     */
    public static long copy(InputStream aIn, OutputStream aOut, boolean closeOutput,
            byte[] buffer) throws IOException {
            try {
                long size = 0;
                for (int res; (res = aIn.read(buffer)) != -1; ) {
                    if (res > 0) {
                        size += res;
                        if (aOut != null)
                            aOut.write(buffer, 0, res);
                    }
                }
                if (aOut != null) {
                    // The locals are set to null after a normal close, so the finally block closes
                    // only after an exception, and quietly.
                    OutputStream o = aOut;
                    aOut = null;
                    if (closeOutput) {
                        o.close();
                    } else {
                        o.flush();
                    }
                }
                InputStream i = aIn;
                aIn = null;
                i.close();
                return size;
            } finally {
                if (aIn != null) {
                    try {
                        aIn.close();
                    } catch (Throwable t) { /* do nothing */ }
                }
                if (closeOutput && aOut != null) {
                    try {
                        aOut.close();
                    } catch (Throwable t) { /* do nothing */ }
                }
            }
        }
	
	
	/**
	 * Neither stream is closed here. The caller owns both.
	 */
	public static void writeImageBytes(OutputStream aOutput, InputStream aInput) throws IOException {
		// Option 1 encodes the input while reading
		InputStream encodedInput = new Base64.InputStream(aInput, 1);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = encodedInput.read(buffer)) != -1) {
			aOutput.write(buffer, 0, len);
		}
	}

	/**
	 * Reads until the end of the stream and does not close it.
	 */
	public static byte[] readBytes(InputStream aInputStream) throws IOException {
	    // this dynamically extends to take the bytes you read
	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

	    // this is storage overwritten on each iteration with bytes
	    byte[] buffer = new byte[1024];

	    // we need to know how may bytes were read to write them to the byteBuffer
	    int len = 0;
	    while ((len = aInputStream.read(buffer)) != -1) {
	        byteBuffer.write(buffer, 0, len);
	    }

	    // and then we can return your byte array.
	    return byteBuffer.toByteArray();
	}

	
	/**
	 * The path is removed before the extension, so dots in folder names are ignored. Example:
	 * "a.b/c.d.txt" gives "c.d". A name starting with a dot and having no other dot gives "".
	 */
	public static String removeExtension(String aFilename) {
	    String separator = System.getProperty("file.separator");
	    String filename;
	 
	    // Remove the path upto the filename.
	    int lastSeparatorIndex = aFilename.lastIndexOf(separator);
	    if (lastSeparatorIndex == -1) {
	            filename = aFilename;
	    } else {
	            filename = aFilename.substring(lastSeparatorIndex + 1);
	    }
	 
	    // Remove the extension.
	    int extensionIndex = filename.lastIndexOf(".");
	    if (extensionIndex != -1) {
	            filename = filename.substring(0, extensionIndex);
	    }
	 
	    return filename;
	}

	/**
	 * Decode the specified file reducing its size to fit available screen dimensions
	 * 
	 * @param aContext
	 * @param aFilename
	 * @return
	 */
	public static Bitmap decodeFile(Context aContext, String aFilename) {
		// Any failure, including an unreadable file, returns null.
		Bitmap b = null;
		try {
			// Decode image size
			File f = new File(aFilename);			
			// Get screen dimensions
            WindowManager wm = (WindowManager)aContext.getSystemService(Context.WINDOW_SERVICE);
            double w = wm.getDefaultDisplay().getWidth();
            double h = wm.getDefaultDisplay().getHeight();

			// Get dimensions of the stored image file
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass: reads only the dimensions, without allocating pixels.
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();
			int scale = 1;
			if (o.outHeight > h || o.outWidth > w) {
				double scaleH = h/o.outHeight;
				double scaleW = w/o.outWidth;
				// The sample size is a power of two from rounding log base 0.5 of the tighter
				// ratio. Example: a 4000x3000 image on a 1080x1920 screen gives min(0.64, 0.27) =
				// 0.27, log ratio 1.89, rounded to 2, so the sample size is 4.
				scale = (int)Math.pow(2, (int) Math.round(Math.log(Math.min(scaleH, scaleW)) / Math.log(0.5)));
			} 

			// Decode accordingly
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream fis2 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis2, null, o2);
			fis2.close();
		} catch (Exception e) {}
		return b;
	}
	
	/**
	 * Pixel count above which the image is decoded with a sample size.
	 */
	private static final int MAX_BITMAP_SIZE = 1000000;

	/**
	 * Creates an image reducing bitmap size to fit the maximum memory limit
	 * 
	 * @param aImageFullFilename
	 * @return decoded bitmap
	 */
	public static Bitmap createBitmap(String aImageFullFilename) {
		Bitmap image = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    image = BitmapFactory.decodeFile(aImageFullFilename,options);
	
			int w = options.outWidth;
			int h = options.outHeight;
			
			long imageSize = w*h; 
			
			if (imageSize > MAX_BITMAP_SIZE) {
		        // The sample size is the square root of the pixel ratio, rounded. Example:
		        // 4000x3000 = 12,000,000 pixels, sqrt(12) = 3.46, so the sample size is 3.
		        float sampleRate = (float) Math.sqrt((float)imageSize / MAX_BITMAP_SIZE);
		        options.inSampleSize = Math.round(sampleRate);
			}
	
			// The decode with bounds only returned no bitmap, so the full decode must run with
			// this flag cleared.
			options.inJustDecodeBounds = false;	
			options.inPurgeable = true;
			options.inInputShareable = true;
			image = BitmapFactory.decodeFile(aImageFullFilename,options);
		} catch (Throwable e) {}
		return image;
	}

	/**
	 * Creates an image reducing bitmap size to fit the maximum memory limit
	 * 
	 * @param aInput source file data
	 * @return decoded bitmap
	 */
	public static Bitmap createBitmap(InputStream aInput) {
		// Same sizing rule as the file version. The stream is read once into memory, the bytes are
		// decoded for the bounds and again for the pixels, and any failure returns null.
		Bitmap image = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    byte[] data = readBytes(aInput);
		    image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	
			int w = options.outWidth;
			int h = options.outHeight;
			long imageSize = w*h; 
			
			if (imageSize > MAX_BITMAP_SIZE) {		        
				float sampleRate = (float) Math.sqrt((float)imageSize / MAX_BITMAP_SIZE);
		        options.inSampleSize = Math.round(sampleRate);
			}
	
			options.inJustDecodeBounds = false;	
			image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Throwable e) {}
		return image;
	}

	/**
	 * Clear the specified bitmap using recycle and gc() to assure no memory is used
	 * and its size assured to zero 
	 * 
	 * @param aBmp
	 */
	public static void clearBitmap(Bitmap aBmp) {
		// The bitmap must not be drawn or used after this. A null argument throws.
		aBmp.recycle();
		System.gc();
	}
}

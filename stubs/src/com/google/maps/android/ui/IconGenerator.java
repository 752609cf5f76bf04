/* Stand-in for android-maps-utils (com.google.maps.android.ui): a plain replacement with only the members the app calls. */
package com.google.maps.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Makes marker icons: a rounded box in the chosen colour holding a small picture on the left and
 * two lines of text (a title and a second line) on the right.
 */
public class IconGenerator {
	private static final float TEXT_SIZE_SP = 12f;
	private static final float PADDING_DP = 4f;
	private static final float CORNER_DP = 4f;
	private static final float PICTURE_DP = 24f;

	private final Context mContext;
	private final float mDensity;
	private int mColor = Color.WHITE;
	private float mTextSize;
	private Integer mTextColor = null;

	public IconGenerator(Context aContext) {
		mContext = aContext;
		mDensity = aContext.getResources().getDisplayMetrics().density;
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				aContext.getResources().getDisplayMetrics());
	}

	/** Background colour of the box (ARGB). */
	public void setColor(int aColor) {
		mColor = aColor;
	}

	/**
	 * Takes the text size and colour from a text appearance style. A style that cannot be read
	 * leaves them as they were.
	 */
	public void setTextAppearance(int aResId) {
		// obtainStyledAttributes wants the attributes in increasing id order.
		int[] attrs = new int[] {android.R.attr.textSize, android.R.attr.textColor};
		TypedArray values = null;
		try {
			values = mContext.obtainStyledAttributes(aResId, attrs);
			mTextSize = values.getDimension(0, mTextSize);
			if (values.hasValue(1)) {
				mTextColor = values.getColor(1, Color.BLACK);
			}
		} catch (RuntimeException e) {
			// Keep the current text size and colour.
		} finally {
			if (values != null) {
				values.recycle();
			}
		}
	}

	/** An icon with the drawable resource as its picture. */
	public Bitmap makeIcon(CharSequence aTitle, CharSequence aSecondLine, int aPictureResId) {
		return makeIcon(aTitle, aSecondLine, loadPicture(aPictureResId));
	}

	/** An icon with the bitmap as its picture (null for none). */
	public Bitmap makeIcon(CharSequence aTitle, CharSequence aSecondLine, Bitmap aPicture) {
		String title = aTitle != null ? aTitle.toString() : "";
		String second = aSecondLine != null ? aSecondLine.toString() : "";
		float padding = PADDING_DP * mDensity;
		int pictureSide = Math.round(PICTURE_DP * mDensity);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(mTextSize);
		textPaint.setColor(mTextColor != null ? mTextColor : contrastColor(mColor));
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float lineHeight = metrics.descent - metrics.ascent;

		float textWidth = Math.max(textPaint.measureText(title), textPaint.measureText(second));
		float pictureWidth = aPicture != null ? pictureSide + padding : 0;
		int width = (int) Math.ceil(padding + pictureWidth + textWidth + padding);
		int height = (int) Math.ceil(padding + Math.max(2 * lineHeight, aPicture != null ? pictureSide : 0) + padding);

		Bitmap icon = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxPaint.setColor(mColor);
		float corner = CORNER_DP * mDensity;
		canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, boxPaint);

		if (aPicture != null) {
			float top = (height - pictureSide) / 2f;
			canvas.drawBitmap(aPicture, null, new RectF(padding, top, padding + pictureSide, top + pictureSide), null);
		}
		float textLeft = padding + pictureWidth;
		float textTop = (height - 2 * lineHeight) / 2f;
		canvas.drawText(title, textLeft, textTop - metrics.ascent, textPaint);
		canvas.drawText(second, textLeft, textTop + lineHeight - metrics.ascent, textPaint);
		return icon;
	}

	/** Black or white, whichever reads better on the colour. */
	private static int contrastColor(int aColor) {
		double luminance = 0.299 * Color.red(aColor) + 0.587 * Color.green(aColor) + 0.114 * Color.blue(aColor);
		return Color.alpha(aColor) < 128 || luminance > 140 ? Color.BLACK : Color.WHITE;
	}

	/** The drawable resource as a bitmap, or null when it cannot be loaded. */
	private Bitmap loadPicture(int aResId) {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), aResId);
			if (bitmap != null) {
				return bitmap;
			}
			Drawable drawable = mContext.getResources().getDrawable(aResId, mContext.getTheme());
			int side = Math.round(PICTURE_DP * mDensity);
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : side;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : side;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			return bitmap;
		} catch (RuntimeException e) {
			return null;
		}
	}
}

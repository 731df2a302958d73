package com.dorvania.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils
{
	private static final int ROTATION_DEGREES = 90;
	private static final int HUE_RANGE = 320;

	@Nullable
	public static Bitmap getOrientedImage(Context context, Uri photoUri) throws IOException
	{
		Bitmap srcBitmap = null;
		// openInputStream may return null, and then null is returned.
		InputStream is = context.getContentResolver().openInputStream(photoUri);
		if (is != null)
		{
			BitmapFactory.Options dbo = new BitmapFactory.Options();
			dbo.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, dbo);
			is.close();

			// File URIs have their EXIF data read from the path. Other URIs are read through the
			// content resolver on API 24+, and get no rotation below that.
			int orientation = 0;
			if (photoUri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(photoUri.getScheme()))
			{
				orientation = getOrientation(photoUri);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				is = context.getContentResolver().openInputStream(photoUri);
				if (is != null)
				{
					try
					{
						orientation = getOrientation(new ExifInterface(is));
					}
					finally
					{
						is.close();
					}
				}
			}

			is = context.getContentResolver().openInputStream(photoUri);
			if (is != null)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;

				srcBitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();

				// Only a nonzero EXIF rotation triggers the copy. Otherwise the decoded bitmap is
				// returned as is.
				if (srcBitmap != null && orientation != 0)
				{
					Matrix matrix = new Matrix();
					matrix.postRotate(orientation);

					srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
				}
			}
		}

		return srcBitmap;
	}

	/**
	 * Only the three pure rotations are mapped. Mirrored and missing orientations give 0.
	 */
	public static int getOrientation(Uri photoUri) throws IOException
	{
		return getOrientation(new ExifInterface(photoUri.getPath()));
	}

	private static int getOrientation(ExifInterface exif)
	{
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);

		int rotate = 0;
		switch (orientation)
		{
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotate = 270;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotate = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotate = 90;
			break;
		}

		return rotate;
	}

	public static int colorFromImage(Bitmap pBitmap)
	{
		// A null bitmap gives Color.TRANSPARENT.
		if (pBitmap == null)
		{
			return Color.TRANSPARENT;
		}

		Bitmap bitmap = pBitmap;

		// Scale large images down to about 100 pixels on the longest side
		float actualSize = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 100;
		// The integer division happens before the float conversion, so anything under 200 px on
		// its longest side is not scaled. A 1000x500 image becomes 100x50.
		if (actualSize > 1)
		{
			int newWidth = (int) Math.ceil(bitmap.getWidth() / actualSize);
			int newHeight = (int) Math.ceil(bitmap.getHeight() / actualSize);

			bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		}

		// Obtain all the pixles of the image, these are passed around as a RGB integer array
		int numberOfPixels = bitmap.getHeight() * bitmap.getWidth();
		int[] pixels = new int[numberOfPixels];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		// Sort all pixels into HUE bins (normalised) and take the count of each bin
		int[] hueBins = new int[HUE_RANGE];
		float[] satBin = new float[HUE_RANGE];
		float[] brightBin = new float[HUE_RANGE];

		float[] tmpHSV = new float[3];
		for (int p = numberOfPixels - 1; p >= 0; --p)
		{
			int pixel = pixels[p];

			Color.colorToHSV(pixel, tmpHSV);

			// Hue 180° maps to bin round(159.5) = 160.
			int hue = Math.round(tmpHSV[0] / 360.0f * (HUE_RANGE - 1)); // values between [0, HUE_RANGE)
			float sat = tmpHSV[1];                                      // values between [0, 1]
			float bright = tmpHSV[2];                                   // values between [0, 1]

			++hueBins[hue];
			satBin[hue] += sat;
			brightBin[hue] += bright;
		}

		// Find the largest bin and record the hue
		int hueMaxCount = hueBins[0];
		int maxBinIndex = 0;
		for (int b = hueBins.length - 1; b >= 1; --b)
		{
			if (hueBins[b] > hueMaxCount)
			{
				hueMaxCount = hueBins[b];
				maxBinIndex = b;
			}
		}

		// Use this hue to produce the final HSV value
		tmpHSV[0] = (float) maxBinIndex / HUE_RANGE * 360; // Turn back into degrees
		// Saturation and brightness are averaged over the pixels in the winning bin, which holds
		// at least one pixel.
		tmpHSV[1] = satBin[maxBinIndex] / hueMaxCount;
		tmpHSV[2] = brightBin[maxBinIndex] / hueMaxCount;

		return Color.HSVToColor(tmpHSV);
	}


}

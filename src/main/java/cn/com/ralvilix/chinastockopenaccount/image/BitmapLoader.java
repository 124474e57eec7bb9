/*
 * Loads images from a file or a byte array at roughly an expected size and hands them back as
 * Bitmaps or JPEG bytes. The public loaders first read only the image bounds, then decode with
 * density scaling from createScaleOptions. If that decode runs out of memory, they decode again
 * with subsampling from sampleOptions and resize with scaleBitmap. File loading can also
 * round-trip through JPEG at a lower quality and rotate by the EXIF orientation tag. Byte loading
 * re-encodes to JPEG and recycles its intermediate bitmaps, and loadRotatedBytes applies an
 * explicit rotation after scaling.
 */
package cn.com.ralvilix.chinastockopenaccount.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapLoader {
	
	/**
	 * Fixes the short side to the expected size and derives the long side from the decoded aspect
	 * ratio. For example, a 666x500 decode with expectHeight 600 becomes 799x600. The input bitmap
	 * is recycled, so callers must use only the returned one.
	 */
	private static Bitmap scaleBitmap(Bitmap scaledBitmap, BitmapFactory.Options outOption, float expectWidth, float expectHeight) {
		int scaledWidth = 0;
		int scaledHeight = 0;
		if (outOption.outHeight <= outOption.outWidth) {
			scaledWidth = (int) (((float) scaledBitmap.getWidth() / (float) scaledBitmap.getHeight()) * expectHeight);
			scaledHeight = (int) expectHeight;
		} else {
			scaledWidth = (int) expectWidth;
			scaledHeight = (int) (((float) scaledBitmap.getHeight() / (float) scaledBitmap.getWidth()) * expectWidth);
		}
		Bitmap newBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledWidth, scaledHeight, true);
		scaledBitmap.recycle();
		return newBitmap;
	}

	public static Bitmap loadBitmap(String filePath, float expectWidth, float expectHeight, int compressQuility) {
		Bitmap scaledBitmap = null;
		try {
			BitmapFactory.Options outOption = new BitmapFactory.Options();
			outOption.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, outOption);
			// For a 4000x3000 file and an 800x600 target, both ratios are ceil(5.0) = 5, so
			// sampleSize is 5. It is used only by the out-of-memory fallback.
			int sampleWidth = (int) Math.ceil(outOption.outWidth / expectWidth);
			int sampleHeight = (int) Math.ceil(outOption.outHeight / expectHeight);
			int sampleSize = Math.min(sampleWidth, sampleHeight);

			BitmapFactory.Options options = createScaleOptions(outOption, expectWidth, expectHeight);
			try {
				scaledBitmap = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError e) {
				// fall back to subsampled decoding, then scale to the expected size
				options = sampleOptions(sampleSize);
				scaledBitmap = BitmapFactory.decodeFile(filePath, options);
				scaledBitmap = scaleBitmap(scaledBitmap, options, expectWidth, expectHeight);
			}

			// Encoding to JPEG and decoding again makes the returned bitmap carry the lossy
			// quality; 100 or more skips this step.
			if (compressQuility < 100) {
				byte[] jpgData = compressToJpeg(scaledBitmap, compressQuility);
				scaledBitmap = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length);
			}

			scaledBitmap = rotateByExif(filePath, scaledBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return scaledBitmap;
	}

	private static Bitmap rotateByExif(String filePath, Bitmap scaledBitmap) throws IOException {
		ExifInterface exif = new ExifInterface(filePath);
		// A file without an orientation tag gets the default value, which hits the default branch
		// and is returned unrotated.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_FLIP_VERTICAL);
		float rotateAngle = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotateAngle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotateAngle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotateAngle = 270;
			break;
		default:
			return scaledBitmap;
		}
		Matrix mtx = new Matrix();
		mtx.setRotate(rotateAngle);
		scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), mtx, true);
		return scaledBitmap;
	}

	private static BitmapFactory.Options sampleOptions(int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Zero leaves the decoder's default sampling. Values above 4 are bumped by one, so 5
		// becomes 6 and the fallback decode is smaller.
		if (sampleSize != 0) {
			options.inSampleSize = sampleSize;
			if (sampleSize > 4) {
				options.inSampleSize = sampleSize + 1;
			}
		}
		return options;
	}

	public static BitmapFactory.Options createScaleOptions(BitmapFactory.Options outOption, float expectWidth, float expectHeight) {
		int sampleWidth = (int) Math.ceil(outOption.outWidth / expectWidth);
		int sampleHeight = (int) Math.ceil(outOption.outHeight / expectHeight);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;

		// inScaled turns off only when the source is smaller than the target in both dimensions,
		// so small images are not enlarged.
		boolean bWidth = (outOption.outWidth < expectWidth);
		boolean bHeight = (outOption.outHeight < expectHeight);
		options.inScaled = !bWidth || !bHeight;

		// The ratio of the short side is used. For 4000x3000 to 800x600 it is 3000/600 = 5, so
		// inDensity = 5 * 160 = 800 against a target of 160, and the decoder shrinks by 1/5 to
		// 800x600.
		float scaled = (outOption.outHeight > outOption.outWidth) ? outOption.outWidth / expectWidth : outOption.outHeight / expectHeight;
		options.inDensity = (int) (scaled * DisplayMetrics.DENSITY_DEFAULT);
		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		return options;
	}

	private static byte[] compressToJpeg(Bitmap bitmap, int compressQuality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, os);
		return os.toByteArray();
	}

	public static byte[] loadScaledBytes(byte[] bytes, float expectWidth, float expectHeight, int compressQuality) {
		Bitmap scaledBitmap = null;
		try {
			BitmapFactory.Options outOption = new BitmapFactory.Options();
			outOption.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, outOption);
			int sampleWidth = (int) Math.ceil(outOption.outWidth / expectWidth);
			int sampleHeight = (int) Math.ceil(outOption.outHeight / expectHeight);
			int sampleSize = Math.min(sampleWidth, sampleHeight);

			BitmapFactory.Options options = createScaleOptions(outOption, expectWidth, expectHeight);
			try {
				scaledBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			} catch (OutOfMemoryError e) {
				// fall back to subsampled decoding, then scale to the expected size
				options = sampleOptions(sampleSize);
				scaledBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				scaledBitmap = scaleBitmap(scaledBitmap, options, expectWidth, expectHeight);
			}
			return compressToJpeg(scaledBitmap, compressQuality);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the JPEG bytes have been produced, so the intermediate bitmap is freed on
			// both the success path and the failure path.
			if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
			}
			System.gc();
		}
		return null;
	}

	public static byte[] loadRotatedBytes(byte[] scaledBytes, float expectWidth, float expectHeight, int compressQuality, int rotate) {
		// Scales at quality 100 so that the only lossy encoding is the final one at
		// compressQuality after rotation.
		byte[] scaledRotatedBytes = loadScaledBytes(scaledBytes, expectWidth, expectHeight, 100);
		if (scaledRotatedBytes == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// An empty scaled result falls through to return null.
			if (scaledRotatedBytes.length > 0) {
				Matrix mtx = new Matrix();
				mtx.setRotate(rotate);
				Bitmap scaledBitmap = BitmapFactory.decodeByteArray(scaledRotatedBytes, 0, scaledRotatedBytes.length);
				bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), mtx, true);
				scaledBitmap.recycle();
				return compressToJpeg(bitmap, compressQuality);
			}

		} finally {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return null;
	}

	public static byte[] loadFileAsJpeg(String filePath, float expectWidth, float expectHeight, int compressQuility) {
		Bitmap scaledBitmap = loadBitmap(filePath, expectWidth, expectHeight, compressQuility);
		if (scaledBitmap == null) {
			return null;
		}
		// Quality is applied inside loadBitmap, so this final encode uses 100.
		return compressToJpeg(scaledBitmap, 100);
	}
}

package com.galvevik.plugin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageView;

import com.drawchat.plugin.main.R;

import java.io.File;

/**
 * Helpers for the avatar, the shared files, sizes and pictures.
 */
public class UtilFunctions {

	/** Shows the saved avatar, or the default one. */
	public static void setAvatarImage(ImageView view) {
		view.setImageBitmap(loadAvatarBitmap(view.getContext()));
	}

	/** Decodes the saved avatar; the default avatar when none is saved or it can't be read. */
	public static Bitmap loadAvatarBitmap(Context context) {
		String uri = PrefrenceUtils.getProfileUri(context);
		Bitmap bitmap = uri == null ? null : BitmapFactory.decodeFile(Uri.parse(uri).getPath());
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar);
		}
		return bitmap;
	}

	/**
	 * The folder of the files the app hands to other apps as file:// Uris: the app's folder on
	 * the shared storage, or its private files folder where there is none.
	 */
	public static File getFilesDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir;
	}

	/** size in the given TypedValue unit, as whole pixels. */
	public static int getPixels(int unit, int size) {
		return (int) TypedValue.applyDimension(unit, size, Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * Turns a camera JPEG into a picture as the user saw it: rotated by orientation degrees,
	 * mirrored when it comes from the front camera, and scaled to fit inside width x height.
	 * Null when the bytes are no picture.
	 */
	public static Bitmap processCapturedImage(Context context, byte[] data, int cameraType, int width, int height,
			int orientation) {
		boolean sideways = orientation % 180 != 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, sideways ? height : width, sideways ? width : height);
		options.inJustDecodeBounds = false;
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (picture == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			matrix.postScale(-1, 1);
		}
		float outWidth = sideways ? picture.getHeight() : picture.getWidth();
		float outHeight = sideways ? picture.getWidth() : picture.getHeight();
		float scale = Math.min(1f, Math.min(width / outWidth, height / outHeight));
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
		if (result != picture) {
			picture.recycle();
		}
		return result;
	}

	/** Decodes a drawable resource, sampled down by powers of two while it stays larger than asked. */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}

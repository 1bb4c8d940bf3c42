package com.galvevik.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.utils.UtilFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the extra "image-path" with a frame of the ratio aspectX:aspectY. Save
 * writes the crop (scaled to the avatar size when "scale" is set) to a file in the app's files
 * folder and returns RESULT_OK with its Uri string as "data_uri"; Cancel, or a picture that can't
 * be read, returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

	private static final String TAG = "CropImage";
	/** The longer side of a scaled crop, in pixels. */
	private static final int OUTPUT_SIZE = 256;
	/** A larger picture is decoded sampled down to about this size. */
	private static final int MAX_DECODE_SIZE = 1024;

	private CropImageView mCropView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("image-path");
		mBitmap = path == null ? null : decode(path);
		if (mBitmap == null) {
			Log.e(TAG, "Can't read the picture " + path);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(R.layout.crop_image);
		mCropView = (CropImageView) findViewById(R.id.crop_image);
		mCropView.setImage(mBitmap, intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1));
		findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btn_crop_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_DECODE_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private void save() {
		Rect rect = mCropView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
		if (getIntent().getBooleanExtra("scale", false)) {
			float scale = (float) OUTPUT_SIZE / Math.max(rect.width(), rect.height());
			cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(rect.width() * scale)),
					Math.max(1, Math.round(rect.height() * scale)), true);
		}
		File file = new File(UtilFunctions.getFilesDir(this), "avatar.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Can't save the crop", e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("data_uri", Uri.fromFile(file).toString()));
		finish();
	}
}

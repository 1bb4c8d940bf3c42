/*
 * Shows a live camera preview and takes pictures for a listener. Attaching the view opens the
 * camera and creating the surface makes it ready, in either order; mSurfaceReady and whether
 * mCamera is null decide which of the two starts the preview. The capture button calls
 * takePicture. The switch button releases the current camera and opens the next id. Failures are
 * posted to the listener's onError.
 */
package com.galvevik.plugin.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.drawchat.plugin.main.R;

import java.io.IOException;

/**
 * The camera panel's live preview. The controls view holds the capture button and, where the
 * device has two cameras, the switch button. The camera is opened while the view is attached and
 * released when it goes away.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Null while no camera is open. openCamera sets it and releaseCamera clears it.
	 */
	private Camera mCamera;
	private int mCameraId;
	/**
	 * True between surfaceCreated and surfaceDestroyed; tells openCamera whether it can start the
	 * preview at once.
	 */
	private boolean mSurfaceReady;
	private OnImageCapturedListener mImageCapturedListener;

	public interface OnImageCapturedListener {
		/** data is the JPEG, cameraType the camera's facing, orientation the picture's rotation in degrees. */
		void onCameraImageCaptured(byte[] data, int cameraType, int orientation);

		/**
		 * Receives the resolved text of camera_not_available or camera_failed.
		 */
		void onError(String message);
	}

	public CameraView(Context context, View controlsView) {
		super(context);
		getHolder().addCallback(this);
		controlsView.findViewById(R.id.btn_capture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		View switchButton = controlsView.findViewById(R.id.btn_switch_camera);
		// With a single camera the switch button keeps the visibility its layout gives it and gets
		// no listener.
		if (Camera.getNumberOfCameras() > 1) {
			switchButton.setVisibility(VISIBLE);
			switchButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one camera is held at a time, so the current one goes first. The id
					// then cycles: with two cameras, 0 becomes 1 and 1 becomes 0.
					releaseCamera();
					mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
					openCamera();
				}
			});
		}
	}

	public void setImageCapturedListener(OnImageCapturedListener listener) {
		mImageCapturedListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		openCamera();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseCamera();
	}

	private void openCamera() {
		// Nothing is opened and mCamera stays null, so takePicture does nothing.
		if (Camera.getNumberOfCameras() == 0) {
			reportError(R.string.camera_not_available);
			return;
		}
		try {
			mCamera = Camera.open(mCameraId);
			mCamera.setDisplayOrientation(getRotation(true));
			if (mSurfaceReady) {
				startPreview();
			}
		} catch (RuntimeException | IOException e) {
			// openCamera is only entered with mCamera null, so if Camera.open itself threw this
			// does nothing; otherwise it frees the camera that did open.
			releaseCamera();
			reportError(R.string.camera_failed);
		}
	}

	private void startPreview() throws IOException {
		mCamera.setPreviewDisplay(getHolder());
		mCamera.startPreview();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** The error reaches the listener after this call, as the listener removes this view. */
	private void reportError(final int messageId) {
		post(new Runnable() {
			@Override
			public void run() {
				if (mImageCapturedListener != null) {
					mImageCapturedListener.onError(getContext().getString(messageId));
				}
			}
		});
	}

	private Camera.CameraInfo getCameraInfo() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Reads the info of mCameraId, not of the open camera object, so it also works while
		// mCamera is null.
		Camera.getCameraInfo(mCameraId, info);
		return info;
	}

	/** The rotation of the preview (display) or of the taken picture, from the screen's rotation. */
	private int getRotation(boolean display) {
		Camera.CameraInfo info = getCameraInfo();
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
				: rotation == Surface.ROTATION_270 ? 270 : 0;
		// The front camera adds the screen angle and the preview takes the opposite turn. E.g.
		// sensor 270 and screen 0 give turn 270: the picture gets 270 and the preview 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			int turn = (info.orientation + degrees) % 360;
			return display ? (360 - turn) % 360 : turn;
		}
		// The back camera subtracts the screen angle, and +360 keeps the result non-negative. E.g.
		// sensor 90 and screen 270 give (90 - 270 + 360) % 360 = 180 for both uses.
		return (info.orientation - degrees + 360) % 360;
	}

	private void takePicture() {
		if (mCamera == null) {
			return;
		}
		// Facing and rotation are kept in finals at shutter time, so the callback reports that
		// moment's camera and screen.
		final int facing = getCameraInfo().facing;
		final int orientation = getRotation(false);
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (mImageCapturedListener != null) {
					mImageCapturedListener.onCameraImageCaptured(data, facing, orientation);
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set even with no camera open, so a later openCamera starts the preview itself.
		mSurfaceReady = true;
		if (mCamera != null) {
			try {
				startPreview();
			} catch (IOException e) {
				releaseCamera();
				reportError(R.string.camera_failed);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mCamera != null) {
			// Only the preview stops; the camera stays open and surfaceCreated restarts it.
			mCamera.stopPreview();
		}
	}
}

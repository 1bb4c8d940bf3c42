/*
 * Builds a drawing screen whose context is the ServiceFloating service. It inflates a given
 * layout, wires the tool, color and action buttons to a DrawView, and layers panels above it for
 * the gallery, camera, image preview, text signature and a controls popup. The selected tool and
 * color, the panel flags and the picked media bitmap are read from the service's DrawingState in
 * initViews. They are reapplied once after the first global layout and written back in saveState
 * on detach. A gallery pick or camera capture flows into ImagePreview, whose processed bitmap is
 * stamped onto the drawing. Saving renders the drawing to a JPEG file and sends it to the chat app
 * the service reports as visible.
 */
package com.galvevik.plugin.view;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.ConfigurationActivity;
import com.galvevik.plugin.GalveVikApplication;
import com.galvevik.plugin.ServiceFloating;
import com.galvevik.plugin.drawing.DrawView;
import com.galvevik.plugin.model.AppBean;
import com.galvevik.plugin.model.DrawingState;
import com.galvevik.plugin.utils.PrefrenceUtils;
import com.galvevik.plugin.utils.UtilFunctions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Screen to show drawing view with its tools, color picker and media views.
 */

public class DrawingLayout extends FrameLayout implements DeleteButton.TapListener,
        HorColorPicker.OnColorChangeListener, GalleryView.OnImageSelectedListener, CameraView.OnImageCapturedListener, ImagePreview.OnImageProcessedListener
        , SignatureView.OnSignatureInsertListener {
    /**
     * File name the rendered drawing is written under in the app files directory; each save
     * overwrites the previous image.
     */
    private static final String DRAW_IMAGE = "drawing.jpeg";
    /**
     * Pixel gap between the finger and the floating color pointer: in portrait the pointer sits
     * this far above the touch, in landscape this far to its right.
     */
    private static final int OFFSET = 80;
    private DrawView mDrawingView;
    private HorColorPicker mColorPicker;
    /**
     * Id of the tool button shown as selected. It also serves as the tool value stored in
     * DrawingState, and the tool click listener clears selection on the button with this id before
     * selecting a new one.
     */
    private int mSelectedObjectId = R.id.btn_pencil;
    /**
     * Last color from the slider; it is saved with the state and used as the color of inserted
     * signature text.
     */
    private int mSelectedColor = Color.BLACK;
    /**
     * Content container that every panel and the controls popup are added to.
     */
    private RelativeLayout mTopView;
    private ProgressBar progressBar;
    private View mBtnUndo;
    /**
     * Tools bar whose size bounds the portrait watermark and the free space used for pointer
     * movement.
     */
    private View mTools;
    private ColorPointerView mPointerView;
    private OnDismissBtnListener onDismissBtnListener;
    // gallery
    private GalleryView mGalleryView;
    /**
     * The mIs...Visible flags record which panel is open; they survive detach through DrawingState
     * and drive the one-time restore in the global layout listener.
     */
    private boolean mIsGalleryVisible;
    // camera
    private CameraView mCameraView;
    private boolean mIsCameraVisible;
    private View cameraBtnView;
    // image preview
    private ImagePreview mImagePreview;
    private boolean mIsImagePrevVisible;
    /**
     * Held in a field so the Picasso load keeps a strong reference to its target until the load
     * completes, since Picasso holds targets weakly.
     */
    private BitmapTarget mBitmapTarget;
    /**
     * Bitmap shown in the image preview; it is handed to the preview on restore and recycled when
     * the preview is removed.
     */
    private Bitmap mMediaBitmap;
    /**
     * Touch coordinate used by onInterceptTouchEvent while the slider is dragged: y in portrait, x
     * in landscape.
     */
    int movement;
    /**
     * Configuration snapshot taken in initViews; every orientation choice in this class reads it
     * rather than the live resources.
     */
    private Configuration mConfiguration;
    /**
     * Set on the slider's down event in onColorUpdated and cleared on up, cancel or outside; while
     * it is true, intercepted touches move the pointer view.
     */
    boolean isSliderTouch;
    // signature
    private SignatureView mSignatureView;
    private boolean mIsSignatureVisible;
    // more controls
    private View mControlsListPopup;
    // on global layout called
    private boolean mOnGloabalLayoutCalled;
    // the pending hide of the last message
    private Runnable mHideMessage;

    /**
     * The context must be the ServiceFloating service, since initViews casts it to read the avatar
     * and the saved state. The layout is inflated without attaching so it is added exactly once
     * with match-parent params; its R.id.content child becomes mTopView.
     */
    public DrawingLayout(Context context, int layout) {
        super(context);
        setClipChildren(true);
        setClipToPadding(true);
        View v = LayoutInflater.from(context).inflate(layout, this, false);
        mTopView = (RelativeLayout) v.findViewById(R.id.content);
        FrameLayout.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(v, layoutParams);
        initViews(v);
    }

    private View getView() {
        return mTopView;
    }

    public void setDismissListener(OnDismissBtnListener listener) {
        onDismissBtnListener = listener;
    }


    /**
     * Wires the click listeners, restores the saved tool, color, panel flags and media bitmap, and
     * adds the color pointer. The panels themselves are not added here; adding them waits for the
     * first global layout.
     */
    private void initViews(View view) {
        mConfiguration = getResources().getConfiguration();
        view.findViewById(R.id.btn_save).setOnClickListener(mButtonsListener);
        view.findViewById(R.id.btn_setting).setOnClickListener(mButtonsListener);
        view.findViewById(R.id.btn_app_share).setOnClickListener(mButtonsListener);
        view.findViewById(R.id.btn_chat_head).setOnClickListener(mDismissListener);
        view.findViewById(R.id.btn_pencil).setOnClickListener(mDrawingObjectClickListener);
        view.findViewById(R.id.btn_paint_bucket).setOnClickListener(mDrawingObjectClickListener);
        view.findViewById(R.id.btn_eraser).setOnClickListener(mDrawingObjectClickListener);
        view.findViewById(R.id.btn_clear_all).setOnClickListener(mButtonsListener);
        view.findViewById(R.id.btn_overflow).setOnClickListener(mButtonsListener);
        mBtnUndo = view.findViewById(R.id.btn_undo);
        mBtnUndo.setOnClickListener(mButtonsListener);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTools = view.findViewById(R.id.tools);
        ((DeleteButton) view.findViewById(R.id.btn_clear_all)).setTapListener(this);
        mDrawingView = (DrawView) view.findViewById(R.id.drawView);
        mDrawingView.setUndoButton(mBtnUndo);
        CircleImageView chatHead = (CircleImageView) view.findViewById(R.id.btn_chat_head);
        Bitmap bitmap = ((ServiceFloating) getContext()).getAvatarBitmap();
        if (bitmap != null) {
            chatHead.setImageBitmap(bitmap);
        }

        // A saved selectedObject of -1 falls back to the pencil; any other value is reused as a
        // button id as is.
        DrawingState state = ((ServiceFloating) getContext()).getDrawingState();
        if (state != null) {
            mSelectedObjectId = state.selectedObject == -1 ? R.id.btn_pencil : state.selectedObject;
            mSelectedColor = state.selectedColor;
            mIsGalleryVisible = state.mIsGalleryVisible;
            mIsCameraVisible = state.mIsCameraVisible;
            mIsImagePrevVisible = state.mIsImagePrevVisible;
            mIsSignatureVisible = state.mIsSignatureVisible;
            mMediaBitmap = state.mediaPickedBitmap;
        }
        // Marks the restored tool button, or the default pencil, as selected so the UI matches the
        // active tool.
        view.findViewById(mSelectedObjectId).setSelected(true);

        mColorPicker = (HorColorPicker) view.findViewById(R.id.hori_color_picker);
        mColorPicker.setColorSelectedListener(this);

        // The pointer is a direct child of this FrameLayout rather than of the content view, so it
        // can float over every panel. Its margins and gravity are set per touch in onColorUpdated
        // and onInterceptTouchEvent.
        mPointerView = new ColorPointerView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 0;
        params.topMargin = 0;
        addView(mPointerView, params);
        mPointerView.setVisibility(INVISIBLE);

        // Removed again in onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Returns the configuration captured at creation, not the current device configuration.
     */
    public Configuration getCurrentConfiguration() {
        return mConfiguration;
    }

    /**
     * The back key takes the same path as the chat head button. Every key, back or not, returns
     * true and so is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDismissListener != null) {
                mDismissListener.onClick(this);
            }
        }
        return true;
    }

    /**
     * Copies the panel flags, media bitmap, color and tool into the service's DrawingState. When
     * the service has no state yet, a new one is created and handed over with saveDrawingState.
     * Otherwise the fields are written into the object getDrawingState returned, and no save call
     * is made.
     */
    private void saveState() {
        ServiceFloating serviceFloating = (ServiceFloating) getContext();
        if (serviceFloating != null) {
            DrawingState drawingState = serviceFloating.getDrawingState();
            boolean init = false;
            if (drawingState == null) {
                drawingState = new DrawingState();
                init = true;
            }
            drawingState.mIsGalleryVisible = mIsGalleryVisible;
            drawingState.mIsCameraVisible = mIsCameraVisible;
            drawingState.mIsImagePrevVisible = mIsImagePrevVisible;
            drawingState.mIsSignatureVisible = mIsSignatureVisible;
            drawingState.mediaPickedBitmap = mMediaBitmap;
            drawingState.selectedColor = mSelectedColor;
            drawingState.selectedObject = mSelectedObjectId;
            if (init) {
                serviceFloating.saveDrawingState(drawingState);
            }
        }
    }

    /**
     * Saving state here lets a later DrawingLayout in the same service reopen with the same tool,
     * color and panels.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        saveState();
        getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * With show true and no preview present, this records the bitmap and adds an ImagePreview
     * filling the space between the tools bar and the status bar: above and below in portrait,
     * right and left in landscape. Otherwise, when a preview exists, it removes the preview and
     * recycles the recorded media bitmap. Calling with show true while a preview is already up
     * does nothing.
     */
    private void showImagePreview(boolean show, Bitmap bitmap) {
        if (show && mImagePreview == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.addRule(RelativeLayout.ABOVE, R.id.tools);
                params.addRule(RelativeLayout.BELOW, R.id.drawingStatusBar);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.tools);
                params.addRule(RelativeLayout.LEFT_OF, R.id.drawingStatusBar);
            }
            mMediaBitmap = bitmap;
            mImagePreview = new ImagePreview(getContext(), bitmap);
            mImagePreview.setImageProcessedListener(this);
            mTopView.addView(mImagePreview, params);
        } else if (mImagePreview != null) {
            mTopView.removeView(mImagePreview);
            mImagePreview = null;
            if (mMediaBitmap != null && !mMediaBitmap.isRecycled()) {
                mMediaBitmap.recycle();
                mMediaBitmap = null;
            }
        }
    }

    /**
     * Adds or removes the text signature panel. Unlike the other panels it is bounded by the color
     * picker instead of the tools bar, so the picker stays usable beside it; the 1 px top margin
     * leaves a gap below the status bar.
     */
    private void showSignatureView(boolean show) {
        if (show && mSignatureView == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.addRule(RelativeLayout.ABOVE, R.id.hori_color_picker);
                params.addRule(RelativeLayout.BELOW, R.id.drawingStatusBar);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.hori_color_picker);
                params.addRule(RelativeLayout.LEFT_OF, R.id.drawingStatusBar);
            }
            params.topMargin = 1;
            mSignatureView = new SignatureView(getContext(), this);
            mSignatureView.setOnSignatureInsertListener(this);
            mTopView.addView(mSignatureView, params);
        } else if (mSignatureView != null) {
            mTopView.removeView(mSignatureView);
            mSignatureView = null;
        }
    }

    /**
     * Adds or removes two views together: the CameraView and its control bar, which is inflated
     * from a portrait or landscape layout and passed into the CameraView. In portrait the bar
     * spans the width just above the tools; in landscape it spans the height just right of the
     * tools. Both references are cleared on removal, so the next show builds fresh views.
     */
    private void showCamera(boolean show) {
        if (show && mCameraView == null) {
            // added camera
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // added control views
            RelativeLayout.LayoutParams btnparams;
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.addRule(RelativeLayout.ABOVE, R.id.tools);
                params.addRule(RelativeLayout.BELOW, R.id.drawingStatusBar);
                btnparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnparams.addRule(RelativeLayout.ABOVE, R.id.tools);
                cameraBtnView = LayoutInflater.from(getContext()).inflate(R.layout.layout_camera_control, mTopView, false);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.tools);
                params.addRule(RelativeLayout.LEFT_OF, R.id.drawingStatusBar);
                btnparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                btnparams.addRule(RelativeLayout.RIGHT_OF, R.id.tools);
                cameraBtnView =  LayoutInflater.from(getContext()).inflate(R.layout.layout_camera_control_land, mTopView, false);
            }
            mCameraView = new CameraView(getContext(), cameraBtnView);
            mCameraView.setImageCapturedListener(this);
            mTopView.addView(mCameraView, params);
            mTopView.addView(cameraBtnView, btnparams);
        } else if (mCameraView != null) {
            mTopView.removeView(mCameraView);
            mTopView.removeView(cameraBtnView);
            mCameraView = null;
            cameraBtnView = null;
        }
    }

    /**
     * Adds or removes the gallery grid in the same slot as the camera and the preview. Showing
     * builds and adds a new GalleryView on each call.
     */
    private void showGallery(boolean show) {
        if (show) {
            mGalleryView = new GalleryView(getContext());
            mGalleryView.setImageClickListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.addRule(RelativeLayout.ABOVE, R.id.tools);
                params.addRule(RelativeLayout.BELOW, R.id.drawingStatusBar);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.tools);
                params.addRule(RelativeLayout.LEFT_OF, R.id.drawingStatusBar);
            }
            mTopView.addView(mGalleryView, params);
        } else if (mGalleryView != null) {
            mTopView.removeView(mGalleryView);
            mGalleryView = null;
        }
    }

    /**
     * Closes every overlay: the gallery, the camera, the preview (recycling its bitmap), the
     * controls popup and the signature panel.
     */
    private void hideAddedViews() {
        showGallery(false);
        mIsGalleryVisible = false;

        showCamera(false);
        mIsCameraVisible = false;

        showImagePreview(false, null);
        mIsImagePrevVisible = false;

        if (mControlsListPopup != null && mControlsListPopup.getVisibility() == VISIBLE) {
            mControlsListPopup.setVisibility(GONE);
        }

        showSignatureView(false);
    }

    /**
     * Renders the drawing view into a new ARGB_8888 bitmap of its measured size, laying the view
     * out at the origin first so it draws at that size. Unpaid versions get a watermark stamped on
     * top.
     */
    private Bitmap createBitmap() {
        int width = mDrawingView.getMeasuredWidth();
        int height = mDrawingView.getMeasuredHeight();
        mDrawingView.layout(0, 0, width, height);

        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(picture);
        mDrawingView.draw(canvas);
        if (!PrefrenceUtils.isPaidVersion()) {
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The portrait watermark is decoded to fit the width and the tools bar height,
                // then centered horizontally near the bottom. For example, width 1080 and a 300 px
                // logo give x = 540 - 150 = 390 and y = height - toolsHeight + 5.
                Bitmap logo = UtilFunctions.decodeSampledBitmapFromResource(getResources(), R.drawable.watermark, width, mTools.getHeight());
                canvas.drawBitmap(logo, width / 2 - logo.getWidth() / 2, height - mTools.getHeight() + 5, new Paint());
            } else {
                // In landscape the logo is decoded toward 70 x 140 and drawn 80 px in from the
                // right and 130 px up from the bottom.
                Bitmap logo = UtilFunctions.decodeSampledBitmapFromResource(getResources(), R.drawable.watermark_land, 70, 140);
                canvas.drawBitmap(logo, width - 80, height - 130, new Paint());
            }
        }

        return picture;
    }

    /**
     * Writes the rendered drawing as a JPEG at quality 100, then recycles the bitmap and drops the
     * drawing cache. An IOException from opening or writing the file propagates to the caller.
     */
    private File createAndSaveBitmap() throws IOException {
        Bitmap picture = createBitmap();

        File file = null;
        if (picture != null) {
            file = new File(UtilFunctions.getFilesDir(getContext()), DRAW_IMAGE);
            FileOutputStream fos = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            picture.recycle();
            if (mDrawingView != null) {
                mDrawingView.destroyDrawingCache();
            }
        }
        return file;
    }

    /**
     * Finds the activities that accept an image ACTION_SEND and targets the first one whose
     * package name starts with the given prefix, starting it as a new task kept out of history.
     * The overlay is dismissed before the launch; when no activity matches, nothing happens.
     */
    public void shareOnChatApp(Context context, File imageFile, String packageName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imageFile.getAbsolutePath()));
        boolean isAppFound = false;
        List<ResolveInfo> matches = context.getApplicationContext().getPackageManager().queryIntentActivities(sendIntent, 0);
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.startsWith(packageName)) {
                final ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                sendIntent.setComponent(name);
                isAppFound = true;
                break;
            }
        }
        if (isAppFound) {
            if (onDismissBtnListener != null) {
                onDismissBtnListener.onDismissClick(null);
            }
            context.startActivity(sendIntent);
        }
    }

    /**
     * Does the same lookup as shareOnChatApp, but sends a plain-text store link for this app's own
     * package, so the link can be posted into the app currently on screen.
     */
    public void shareAppLink(Context context, String visibleAppPackageName) {
        String appPackageName = context.getPackageName();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Drawing chat plugin application");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
        boolean isAppFound = false;
        List<ResolveInfo> matches = context.getApplicationContext().getPackageManager().queryIntentActivities(sendIntent, 0);
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.startsWith(visibleAppPackageName)) {
                final ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                sendIntent.setComponent(name);
                isAppFound = true;
                break;
            }
        }
        if (isAppFound) {
            if (onDismissBtnListener != null) {
                onDismissBtnListener.onDismissClick(null);
            }
            context.startActivity(sendIntent);
        }
    }

    /**
     * Reuses the single toast TextView from the layout. It hides itself 1500 ms after the last
     * call: an earlier call's pending hide is removed.
     */
    private void showMessage(String msg) {
        final TextView textView = (TextView) findViewById(R.id.toast);
        textView.setText(msg);
        textView.removeCallbacks(mHideMessage);
        mHideMessage = new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(INVISIBLE);
            }
        };
        textView.postDelayed(mHideMessage, 1500);
        textView.setVisibility(VISIBLE);
    }

    /**
     * Handles the clear-all button. Any tap first closes the overlays; a single tap only shows a
     * hint toast, and any other tap type clears the whole drawing stack.
     */
    @Override
    public void onTap(View view, int tapType) {
        hideAddedViews();
        if (tapType == DeleteButton.SINGLE_TAP) {
            showMessage(GalveVikApplication.getInstance().getString(R.string.toast_delete_single_tap));
        } else {
            mDrawingView.clearAllStack();
        }

    }

    /**
     * Converts a drag distance into a percentage of the free space left beside the tools bar and
     * color picker along the current axis. Distances of zero or less give 0. For example, a 150 px
     * drag with 1000 px of content, 250 px of tools and 150 px of picker gives 150 * 100 / 600 =
     * 25.
     */
    private int calculatePointerMovement(int y) {
        if (y <= 0) {
            return 0;
        }
        int freeSpace = 0;
        if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int toolsSize = mTools.getHeight();
            int colorPickerSize = mColorPicker.getHeight();
            freeSpace = mTopView.getHeight() - toolsSize - colorPickerSize;
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int toolsSize = mTools.getWidth();
            int colorPickerSize = mColorPicker.getWidth();
            freeSpace = mTopView.getWidth() - toolsSize - colorPickerSize;
        }
        // Integer division truncates, so the result moves in whole percent steps.
        return (y * 100) / freeSpace;

    }

    /**
     * Watches touches on their way to the children without taking them, since it returns the
     * superclass result. While the slider is held, it moves the pointer view to follow the finger
     * and feeds the pointer a movement value.
     */
    @Override
    @SuppressLint("RtlHardcoded")
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movement = (int) (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT ? ev.getY() : ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (isSliderTouch) {
                    FrameLayout.LayoutParams params = (LayoutParams) mPointerView.getLayoutParams();
                    // In portrait the pointer sits OFFSET px above the finger and is centered on
                    // it horizontally. Near the right edge, where no more than one pointer width
                    // remains, it is anchored to the right instead so it stays within the picker's
                    // width.
                    if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        movement = (int) (ev.getY() - movement);
                        // Portrait inverts the percentage (100 minus it); landscape uses it
                        // directly.
                        mPointerView.setMovement(100 - calculatePointerMovement(movement));
                        params.topMargin = ((int) (Math.abs(ev.getY()) - mPointerView.getHeight() / 2) - OFFSET);
                        if (mColorPicker.getWidth() - ev.getX() > mPointerView.getWidth()) {
                            params.gravity = Gravity.TOP | Gravity.LEFT;
                            params.leftMargin = (int) (Math.abs(ev.getX()) - mPointerView.getWidth() / 2);
                        } else {
                            params.gravity = Gravity.TOP | Gravity.RIGHT;
                            params.rightMargin = mColorPicker.getWidth() - ((int) (ev.getX()) + mPointerView.getWidth() / 2);
                        }
                    } else {
                        // Landscape mirrors the portrait case: the pointer sits OFFSET px to the
                        // right of the finger, centered on it vertically, and switches to bottom
                        // anchoring when no more than one pointer height remains below the touch.
                        movement = (int) (ev.getX() - movement);
                        mPointerView.setMovement(calculatePointerMovement(movement));
                        params.leftMargin = (int) (ev.getX() - mPointerView.getWidth() / 2) + OFFSET;
                        int showInBottom = (mColorPicker.getHeight() - (int) ev.getY());
                        if (showInBottom > mPointerView.getHeight()) {
                            params.gravity = Gravity.TOP | Gravity.LEFT;
                            params.topMargin = (int) (Math.abs(ev.getY()) - mPointerView.getHeight() / 2);
                        } else {
                            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                            params.bottomMargin = mColorPicker.getHeight() - ((int) ev.getY() + mPointerView.getHeight() / 2);
                        }
                    }
                    mPointerView.setLayoutParams(params);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                movement = 0;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Called by the color picker for each slider touch, and every event applies the color to the
     * drawing. Down shows and places the pointer, move only recolors it, and up, cancel or outside
     * hides it and applies the pointer's width as the stroke width.
     */
    @Override
    @SuppressLint("RtlHardcoded")
    public void onColorUpdated(int color, MotionEvent ev) {
        mSelectedColor = color;
        mDrawingView.setDrawingColor(color);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isSliderTouch = true;
            FrameLayout.LayoutParams params = (LayoutParams) mPointerView.getLayoutParams();
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int x = ((int) ev.getX());
                // Example: picker width 1000, pointer width 100 and touch x 950 leave 50 px, which
                // is not more than 100. The pointer therefore anchors right with rightMargin 50 -
                // 50 = 0, flush with the edge.
                if (mColorPicker.getWidth() - x > mPointerView.getWidth()) {
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.leftMargin = x - mPointerView.getWidth() / 2;
                } else {
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    params.rightMargin = (mColorPicker.getWidth() - x) - (mPointerView.getWidth() / 2);
                }
                // The picker's top is added to the touch y, so with a top of 1500 and a y of 40
                // the pointer's top margin is 1540 - 80 = 1460.
                int top = mColorPicker.getTop() + (int) ev.getY();
                params.topMargin = (top) - OFFSET;
            } else {
                int y = (int) ev.getY();
                int showInBottom = mColorPicker.getHeight() - y;
                if (showInBottom > mPointerView.getHeight()) {
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.topMargin = (int) (ev.getY()) - mPointerView.getHeight() / 2;
                } else {
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    params.bottomMargin = (mColorPicker.getHeight() - y) - (mPointerView.getHeight() / 2);
                }
                // Landscape likewise adds the picker's left to the touch x and shifts the pointer
                // OFFSET px to the right.
                int left = (int) (mColorPicker.getLeft() + ev.getX());
                params.leftMargin = left + OFFSET;

            }
            mPointerView.setLayoutParams(params);
            mPointerView.setColor(color);
            mPointerView.setVisibility(VISIBLE);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mPointerView.setColor(color);
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            mPointerView.setVisibility(INVISIBLE);
            isSliderTouch = false;
            // The stroke width changes only when the touch ends, using whatever width the pointer
            // reached during the drag.
            mDrawingView.changeWidth(mPointerView.getPointerWidth());
        }
    }

    /**
     * Places the text at the given point using the current slider color and the font path, then
     * closes the signature panel if it is open.
     */
    @Override
    public void onSignatureInserted(String text, Typeface typeface, String fontPath, Point point, int fontSize) {
        mDrawingView.addSignature(text, fontPath, mSelectedColor, point.x, point.y, fontSize);
        if (mIsSignatureVisible) {
            showSignatureView(false);
            mIsSignatureVisible = false;
        }
    }

    /**
     * Closes the gallery and loads the picked file with Picasso, bypassing its memory cache and
     * scaling it to fit inside the drawing view's current size. The result arrives in
     * BitmapTarget, which opens the preview.
     */
    @Override
    public void onImageItemSelected(String absolutePath) {
        Log.v("View", "Image selected " + absolutePath);
        mBitmapTarget = new BitmapTarget();
        mIsGalleryVisible = false;
        showGallery(mIsGalleryVisible);
        Picasso.with(getContext())
                .load("file://" + absolutePath)
                .skipMemoryCache()
                .centerInside()
                .resize(mDrawingView.getWidth(), mDrawingView.getHeight())
                .into(mBitmapTarget);
    }

    /**
     * Closes the camera, then decodes the captured bytes sized to the drawing area and opens the
     * result in the preview. When the drawing view reports no rect, a 480 x 640 size is used.
     */
    @Override
    public void onCameraImageCaptured(byte[] data, int camereType, int orientation) {
        mIsCameraVisible = false;
        showCamera(false);
        Rect dRect = mDrawingView.getDrawRectSize();
        if (dRect == null) {
            // Set default size for drawing view
            dRect = new Rect(0, 0, 480, 640);
        }
        Bitmap bitmap = UtilFunctions.processCapturedImage(getContext(), data, camereType, dRect.width(), dRect.height(), orientation);
        showImagePreview(true, bitmap);
        mIsImagePrevVisible = true;
    }

    /**
     * A camera failure closes the camera panel and shows the error text as a toast message.
     */
    @Override
    public void onError(String data) {
        mIsCameraVisible = false;
        showCamera(false);
        showMessage(data);
    }

    /**
     * Stamps the processed image onto the drawing at its top-left corner, then removes the
     * preview, which recycles the recorded media bitmap.
     */
    @Override
    public void onImageProcessed(Bitmap bitmap) {
        mDrawingView.addBitmap(bitmap, 0, 0);
        showImagePreview(false, bitmap);
        mIsImagePrevVisible = false;
    }

    /**
     * Shared by the chat head button and the back key; it passes this layout to the dismiss
     * listener when one is set.
     */
    private View.OnClickListener mDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onDismissBtnListener != null) {
                onDismissBtnListener.onDismissClick(DrawingLayout.this);
            }
        }
    };
    /**
     * Restores the panels from the saved flags once, after the first layout pass; later layouts
     * are ignored because of the guard flag.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {
                    if (!mOnGloabalLayoutCalled) {
                        showGallery(mIsGalleryVisible);
                        showCamera(mIsCameraVisible);
                        showSignatureView(mIsSignatureVisible);
                        showImagePreview(mIsImagePrevVisible, mMediaBitmap);

                        mOnGloabalLayoutCalled = true;
                    }
                }
            };

    /**
     * Handles the popup's gallery, camera and text buttons. Gallery and camera each toggle their
     * own panel and close the others, and text closes every overlay first when it is about to
     * open, so these clicks leave at most one panel open. The popup is hidden after any of these
     * clicks.
     */
    private View.OnClickListener mMediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_gallery:
                    showGallery(!mIsGalleryVisible);
                    mIsGalleryVisible = !mIsGalleryVisible;
                    if (mIsCameraVisible) {
                        showCamera(false);
                        mIsCameraVisible = false;
                    }
                    if (mIsImagePrevVisible) {
                        showImagePreview(false, null);
                        mIsImagePrevVisible = false;
                    }
                    if (mIsSignatureVisible) {
                        showSignatureView(false);
                        mIsSignatureVisible = false;
                    }
                    break;
                case R.id.btn_camera:
                    showCamera(!mIsCameraVisible);
                    mIsCameraVisible = !mIsCameraVisible;
                    if (mIsGalleryVisible) {
                        showGallery(false);
                        mIsGalleryVisible = false;
                    }
                    if (mIsImagePrevVisible) {
                        showImagePreview(false, null);
                        mIsImagePrevVisible = false;
                    }
                    if (mIsSignatureVisible) {
                        showSignatureView(false);
                        mIsSignatureVisible = false;
                    }
                    break;
                case R.id.btn_text:
                    if (!mIsSignatureVisible) {
                        hideAddedViews();
                    }
                    showSignatureView(!mIsSignatureVisible);
                    mIsSignatureVisible = !mIsSignatureVisible;
                    break;
            }

            mControlsListPopup.setVisibility(View.GONE);
        }
    };

    /**
     * Handles the toolbar actions, then logs one analytics event per click with the label set by
     * the branch. Save returns early, without logging, when nothing has been drawn.
     */
    private View.OnClickListener mButtonsListener = new View.OnClickListener() {
        String label = "";

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                // Settings and app share dismiss the overlay first, then open their screen over
                // the current app.
                case R.id.btn_setting:
                    if (onDismissBtnListener != null) {
                        onDismissBtnListener.onDismissClick(null);
                    }
                    Intent intent = new Intent(getContext(), ConfigurationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    label = "Setting launched";
                    break;
                case R.id.btn_app_share:
                    if (onDismissBtnListener != null) {
                        onDismissBtnListener.onDismissClick(null);
                    }
                    AppBean visibleApp = ((ServiceFloating) getContext()).getCurrentVisibleApp();
                    if (visibleApp != null) {
                        shareAppLink(getContext(), visibleApp.appPackageName);
                    }
                    label = "App shared";
                    break;
                case R.id.btn_save:
                    // Nothing is saved or sent when the drawing is empty.
                    if (!mDrawingView.isDrawSomething()) {
                        return;
                    }
                    try {
                        AppBean chatApp = ((ServiceFloating) getContext()).getCurrentVisibleApp();
                        if (chatApp != null) {
                            // Renders and writes the image. Only when the file exists is it sent
                            // to the visible app and the service's saved state cleared with null,
                            // so the next drawing screen starts fresh.
                            File file = createAndSaveBitmap();
                            if (file != null && file.exists()) {
                                shareOnChatApp(getContext(), file, chatApp.appPackageName);
                                ((ServiceFloating) getContext()).saveDrawingState(null);
                            }
                            label = "Drawing send on " + chatApp.appName;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_undo:
                    // Undo also closes any open overlay.
                    mDrawingView.undoDrawingOperation();
                    label = "Undo clicked";
                    hideAddedViews();
                    break;
                case R.id.btn_overflow:
                    // When the popup is absent or hidden, a new one is inflated from the
                    // orientation's layout and added: above the tools at the right edge in
                    // portrait, right of the tools at the bottom in landscape. Otherwise the
                    // visible popup is hidden.
                    if (mControlsListPopup == null || mControlsListPopup.getVisibility() == GONE) {
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mControlsListPopup =
                                    LayoutInflater.from(getContext()).inflate(R.layout.layout_more_controls, mTopView, false);
                            params.addRule(RelativeLayout.ABOVE, R.id.tools);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        } else {
                            mControlsListPopup =
                                    LayoutInflater.from(getContext()).inflate(R.layout.layout_more_controls_land, mTopView, false);
                            params.addRule(RelativeLayout.RIGHT_OF, R.id.tools);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }

                        mTopView.addView(mControlsListPopup, params);
                        mControlsListPopup.findViewById(R.id.btn_gallery).setOnClickListener(mMediaClickListener);
                        mControlsListPopup.findViewById(R.id.btn_camera).setOnClickListener(mMediaClickListener);
                        mControlsListPopup.findViewById(R.id.btn_text).setOnClickListener(mMediaClickListener);
                        mControlsListPopup.findViewById(R.id.btn_text).setVisibility(VISIBLE);

                        mControlsListPopup.setVisibility(VISIBLE);
                    } else {
                        mControlsListPopup.setVisibility(GONE);
                    }

                    break;
            }
            // The event is sent for every click that reaches this point.
            Tracker t = GalveVikApplication.getInstance().getTracker();
            // Set screen name.
            t.setScreenName("Drawing Popup Screen");
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Chat")
                    .setAction("OnDrawingButtonClick")
                    .setLabel(label)
                    .build());
        }
    };
    /**
     * Switches the drawing tool, closes the overlays and moves the selected highlight from the
     * previous tool button to the clicked one, whose id becomes the saved tool.
     */
    private OnClickListener mDrawingObjectClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_pencil:
                    mDrawingView.setDrawingObject(DrawView.DrawingObject.PENCIL);
                    break;
                case R.id.btn_eraser:
                    mDrawingView.setDrawingObject(DrawView.DrawingObject.ERASOR);
                    break;
                case R.id.btn_paint_bucket:
                    mDrawingView.setDrawingObject(DrawView.DrawingObject.PAINT_BUCKET);

                    break;
            }
            hideAddedViews();
            getView().findViewById(mSelectedObjectId).setSelected(false);
            view.setSelected(true);
            mSelectedObjectId = view.getId();
        }
    };

    /**
     * Color last picked on the slider; it stays black until a color is picked or restored.
     */
    public int getSelectedColor() {
        return mSelectedColor;
    }

    /**
     * Implemented by the host to close the drawing overlay. onDismissClick receives this layout
     * from the chat head and the back key, and null before another screen is launched.
     */
    public interface OnDismissBtnListener {
        void onDismissClick(View view);
    }

    /**
     * Receives Picasso results for gallery picks. The progress bar shows while loading and hides
     * on success or failure, and a loaded bitmap opens in the preview.
     */
    private class BitmapTarget implements Target {
        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // A failed load only hides the progress bar; the gallery was already closed, so no
            // panel remains open.
            progressBar.setVisibility(GONE);

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            progressBar.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            showImagePreview(true, bitmap);
            mIsImagePrevVisible = true;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            progressBar.setVisibility(VISIBLE);
        }
    }
}

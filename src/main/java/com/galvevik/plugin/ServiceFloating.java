package com.galvevik.plugin;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.PopupWindow;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.model.AppBean;
import com.galvevik.plugin.model.DrawingState;
import com.galvevik.plugin.utils.PrefrenceUtils;
import com.galvevik.plugin.utils.UtilFunctions;
import com.galvevik.plugin.view.ChatHead;
import com.galvevik.plugin.view.DrawingLayout;
import com.galvevik.plugin.view.DrawingPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * The accessibility service that the user turns on in the system settings. It follows which app
 * is in front, shows the chat head over the enabled chat apps, opens the drawing popup when the
 * head is tapped, and keeps the drawing between two popups. It is the Context of the popup's
 * views.
 */
public class ServiceFloating extends AccessibilityService implements PopupWindow.OnDismissListener {

	public static final String ACTION_CONFIG_DONE = "com.galvevik.plugin.main.configDone";

	private static ServiceFloating sInstance;

	private ChatHead mChatHead;
	private Bitmap mAvatarBitmap;
	private List<AppBean> mEnabledApps = new ArrayList<AppBean>();
	private AppBean mCurrentVisibleApp;
	private DrawingState mDrawingState;
	private DrawingPopup mDrawingPopup;

	/** The running, connected service, else null. */
	public static ServiceFloating getInstance() {
		return sInstance;
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		mEnabledApps = PrefrenceUtils.getListOfEnabledApps(this);
		mAvatarBitmap = UtilFunctions.loadAvatarBitmap(this);
		mChatHead = new ChatHead(this);
		sInstance = this;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CONFIG_DONE));
	}

	/**
	 * A window coming to the front: over an enabled chat app the head shows, elsewhere it hides.
	 * The app's own windows (the setup screen, the popup) change nothing.
	 */
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (mChatHead == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
				|| event.getPackageName() == null || getPackageName().contentEquals(event.getPackageName())) {
			return;
		}
		String packageName = event.getPackageName().toString();
		mCurrentVisibleApp = null;
		for (AppBean bean : mEnabledApps) {
			if (packageName.startsWith(bean.appPackageName)) {
				mCurrentVisibleApp = bean;
				break;
			}
		}
		if (mCurrentVisibleApp != null && mDrawingPopup == null) {
			mChatHead.showChatHead();
		} else {
			mChatHead.hideChatHead(false);
		}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onDestroy() {
		sInstance = null;
		if (mDrawingPopup != null) {
			mDrawingPopup.dismiss();
		}
		if (mChatHead != null) {
			mChatHead.remove();
		}
		super.onDestroy();
	}

	/** Opens the drawing popup over the chat app in front, at the head's place; the head hides meanwhile. */
	public void openDrawingPopup() {
		if (mCurrentVisibleApp == null || mDrawingPopup != null) {
			return;
		}
		DrawingLayout drawingLayout = new DrawingLayout(this, R.layout.layout_drawing_popup);
		mDrawingPopup = new DrawingPopup(this, mCurrentVisibleApp.appPackageName);
		mDrawingPopup.setContentView(drawingLayout);
		mDrawingPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mDrawingPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mDrawingPopup.setFocusable(true);
		mDrawingPopup.setWindowLayoutType(ChatHead.overlayType());
		mDrawingPopup.setOnDismissListener(this);
		drawingLayout.setDismissListener(mDrawingPopup);
		mChatHead.hideChatHead(false);
		mDrawingPopup.showAtLocation(mChatHead.getView(), Gravity.TOP | Gravity.LEFT, mChatHead.getX(),
				mChatHead.getY(), getDeviceWidth());
	}

	/** The popup closed: the head comes back if a chat app is still in front. */
	@Override
	public void onDismiss() {
		mDrawingPopup = null;
		if (mCurrentVisibleApp != null) {
			mChatHead.showChatHead();
		}
	}

	public ChatHead getChatHead() {
		return mChatHead;
	}

	/** Hides the head, so that it doesn't sit over the setup screen. */
	public void hideChatHead() {
		mChatHead.hideChatHead(false);
	}

	public AppBean getCurrentVisibleApp() {
		return mCurrentVisibleApp;
	}

	public Bitmap getAvatarBitmap() {
		return mAvatarBitmap;
	}

	/** Reloads the saved avatar and shows it on the head. */
	public void onAvatarImageUpdated() {
		mAvatarBitmap = UtilFunctions.loadAvatarBitmap(this);
		mChatHead.setAvatar(mAvatarBitmap);
	}

	/** The new enabled set takes effect at once: a chat app in front that left it loses the head. */
	public void enableAppsUpdated(List<AppBean> apps) {
		mEnabledApps = new ArrayList<AppBean>(apps);
		if (mCurrentVisibleApp != null && !mEnabledApps.contains(mCurrentVisibleApp)) {
			mCurrentVisibleApp = null;
			mChatHead.hideChatHead(false);
		}
	}

	public DrawingState getDrawingState() {
		return mDrawingState;
	}

	/** Keeps the drawing for the next popup; null forgets it. */
	public void saveDrawingState(DrawingState drawingState) {
		mDrawingState = drawingState;
	}

	public int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}

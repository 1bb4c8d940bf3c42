/*
 * A PopupWindow whose content is a DrawingLayout. showAtLocation records the chat head's position,
 * shows the popup and starts a polling loop on a Handler. Every 200 ms the loop checks whether the
 * given package is still in the foreground, and the popup is dismissed once it is not. The two
 * private animation builders move the chat head between its recorded spot and the screen's
 * top-right corner and scale the content in or out. While they run they flag the ServiceFloating
 * chat head as animating. The context is cast to ServiceFloating, so it must be one.
 */
package com.galvevik.plugin.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.ServiceFloating;
import com.galvevik.plugin.utils.AnimationAdapter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * DrawingPopup represents the drawing popup to be displayed when we are clicking the chathead.
 * 
 */

public class DrawingPopup extends PopupWindow implements DrawingLayout.OnDismissBtnListener {

	protected static final String TAG = "DrawingPopup";
	/**
	 * Milliseconds between foreground checks.
	 */
	private static final int delay = 200;
	private Handler mHandler;
	private Context context;
	/**
	 * Set by showAtLocation. It is the start point of the open slide and the target of the exit
	 * slide.
	 */
	private int mChatHeadPosX;
	private int mChatHeadPosY;
	private String appPackageName;
	private ActivityManager mActivityManager;

	public DrawingPopup(Context context, String packageName) {
		super(context);
		this.context = context;
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		appPackageName = packageName;
	}



	/**
	 * Creates the open animation: the chat head moves to the top right corner,
	 * then the drawing content scales and fades in.
	 */
	private void createOpenAnimation() {
		final DrawingLayout drawingLayout = (DrawingLayout) getContentView();
		ServiceFloating serviceFloating = ((ServiceFloating) context);
		final View chatHeadView = drawingLayout.findViewById(R.id.btn_chat_head);
		final int chatHeadW = context.getResources().getDimensionPixelSize(R.dimen.chat_head_size_small);
		// The small chat head's right edge ends flush with the screen's right edge. For example, a
		// width of 1080 and a head of 120 give 960.
		final int xEnd = serviceFloating.getDeviceWidth() - chatHeadW;
		final int yEnd = 0;

		Animation chatHeadTranslateAnim = new TranslateAnimation(Animation.ABSOLUTE, mChatHeadPosX, Animation.ABSOLUTE, xEnd, Animation.ABSOLUTE, mChatHeadPosY, Animation.ABSOLUTE, yEnd);
		chatHeadTranslateAnim.setFillAfter(true);

		Animation chatHeadFadeAnim = new AlphaAnimation(0.8f, 1);
		// Passing false lets each child keep its own interpolator. The duration set on the set
		// applies to both children.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setDuration(400);
		serviceFloating.getChatHead().hideChatHead(false);
		// The flag stays set until the content animator started in the listener below finishes.
		serviceFloating.getChatHead().setIsAnimationRunning(true);

		animationSet.setAnimationListener(new AnimationAdapter() {

			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				
				final ViewGroup contentView = (ViewGroup) drawingLayout.findViewById(R.id.content);
				// The pivot sits at the chat head's corner spot, so the content grows out from
				// where the head ended up.
				contentView.setPivotX(xEnd);
				contentView.setPivotY(chatHeadW);
				AnimatorSet animatorSet = new AnimatorSet();
				// Scale overshoots to 1.1 before settling at 1.
				ObjectAnimator animatorX = ObjectAnimator.ofObject(contentView, "scaleX", new FloatEvaluator(), 0f, 1.1f, 1f);
				ObjectAnimator animatorY = ObjectAnimator.ofObject(contentView, "scaleY", new FloatEvaluator(), 0f, 1.1f, 1f);
				ObjectAnimator animatorAlpha = ObjectAnimator.ofObject(contentView, "alpha", new FloatEvaluator(), 0f, 1f);
				
				int startColor = context.getResources().getColor(R.color.transparent);
				int endColor = context.getResources().getColor(R.color.semi_transparent);
				// ArgbEvaluator blends each color channel separately. Plain int interpolation
				// would pass through unrelated colors.
				ValueAnimator colorAnim = ObjectAnimator.ofInt(contentView, "backgroundColor", startColor, endColor);
				colorAnim.setEvaluator(new ArgbEvaluator());
				animatorSet.setDuration(400);
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatHeadView.getLayoutParams();
				// Moves the chat head's layout anchor to the parent's top-right corner, the spot
				// the slide ended at.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				chatHeadView.setLayoutParams(params);
				
				animatorSet.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						// Alpha is zeroed before the content becomes visible, so it never flashes
						// at full opacity before the first frame.
						contentView.setAlpha(0f);
						contentView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						((ServiceFloating) context).getChatHead().setIsAnimationRunning(false);
						
					}
				
					
				});

				// All four animators run together after a 10 ms delay.
				animatorSet.play(animatorX).with(animatorY).with(animatorAlpha).with(colorAnim).after(10);
				animatorSet.start();

			}

		});
		
		
		animationSet.addAnimation(chatHeadFadeAnim);
		animationSet.addAnimation(chatHeadTranslateAnim);
		// setAnimation only attaches the set to the view, unlike startAnimation, which runs it at
		// once.
		chatHeadView.setAnimation(animationSet);
	}

	/*
	 * Shrinks the drawing content, moves the chat head back to its position
	 * and then dismisses the popup.
	 */

	private void createExitAnimation() {
		final DrawingLayout drawingLayout = (DrawingLayout) getContentView();
		final ServiceFloating serviceFloating = (ServiceFloating) context;
		serviceFloating.getChatHead().hideChatHead(false);
		serviceFloating.getChatHead().setIsAnimationRunning(true);
		final ViewGroup contentView = (ViewGroup) drawingLayout.findViewById(R.id.content);

		AnimationSet contentAnimSet = new AnimationSet(false);
		// Shrinks to zero around a point at 95% of the width and 7% of the height, near the
		// top-right corner where the chat head sits.
		ScaleAnimation contentScaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.07f);
		Animation contentFadeAnim = new AlphaAnimation(1, 0);
		contentAnimSet.setDuration(300);
		contentAnimSet.addAnimation(contentScaleAnim);
		contentAnimSet.addAnimation(contentFadeAnim);

		contentAnimSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The scale set has no fill-after, so the content is hidden here to keep it from
				// snapping back to full size.
				contentView.setVisibility(View.INVISIBLE);
				final View chatHeadView = drawingLayout.findViewById(R.id.btn_chat_head);
				final int chatHeadW = context.getResources().getDimensionPixelSize(R.dimen.chat_head_size_small);
				// Distance from the corner back to the recorded x. For example, 1080 - 100 - 120 =
				// 860, and sliding by -860 from 960 lands at 100. The vertical offset goes from 0
				// to the recorded y.
				final int xEnd = serviceFloating.getDeviceWidth() - mChatHeadPosX - chatHeadW;
				// From the right side

				Animation chatHeadTranslateAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -xEnd, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mChatHeadPosY);
				AnimationSet animationSet = new AnimationSet(false);

				animationSet.addAnimation(chatHeadTranslateAnim);
				animationSet.setDuration(400);
				animationSet.setAnimationListener(new AnimationAdapter() {

					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						chatHeadView.setVisibility(View.INVISIBLE);
						serviceFloating.getChatHead().hideChatHead(false);
						serviceFloating.getChatHead().setIsAnimationRunning(false);
						// The Handler is bound to the calling thread. The 100 ms delay lets the
						// final frame show before the popup goes away.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								DrawingPopup.this.dismiss();
							}
						}, 100);

					}
				});
				chatHeadView.setAnimation(animationSet);
				chatHeadTranslateAnim.start();

			}
		});
		// Only the content phase starts here. The chat head slide and the dismiss are chained
		// through the listeners above.
		contentView.startAnimation(contentAnimSet);
	}

	@Override
	public void onDismissClick(View view) {
		dismissPopup();
	}

	/**
	 * The position must be stored before showing, because the animations read it. The Handler and
	 * the first check are created only here, so a popup shown through the inherited overload never
	 * polls.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, int deviceWidth) {
		Log.v(TAG, " X " + x + " Y: " + y);
		mChatHeadPosX = x;
		mChatHeadPosY = y;
		super.showAtLocation(parent, gravity, x, y);
		mHandler = new Handler();
		queueRefresh();
	}

	public void dismissPopup() {
		dismiss();

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// mHandler is null when the popup was never shown through the overload above.
		if (mHandler != null)
			mHandler.removeCallbacks(checkAppForegroundRunnable);
	}
	
	/**
	 * A single shared instance, so removeCallbacks can find and drop whichever post is pending.
	 */
	private Runnable checkAppForegroundRunnable = new Runnable() {

		@Override
		public void run() {
			checkActivityForeground();
		}
	};

	private void queueRefresh() {
		// Removing before posting keeps at most one check queued.
		mHandler.removeCallbacks(checkAppForegroundRunnable);
		mHandler.postDelayed(checkAppForegroundRunnable, delay);
	}

	@SuppressLint("NewApi")
	private void checkActivityForeground() {

		// From Lollipop on, getRunningTasks no longer reports other apps' tasks, so this branch
		// scans running processes instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			RunningAppProcessInfo currentInfo = null;
			Field field = null;
			int START_TASK_TO_FRONT = 2;
			try {
				// processState is read by reflection. If the lookup fails, field stays null,
				// getInt then throws, and no process ever matches.
				field = RunningAppProcessInfo.class.getDeclaredField("processState");
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();

			for (RunningAppProcessInfo app : appList) {
				// Only a foreground process with REASON_UNKNOWN and a process state equal to
				// START_TASK_TO_FRONT counts as the current app.
				if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && app.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN) {
					Integer state = null;
					try {
						// A failed read leaves state null, so that process is skipped.
						state = field.getInt(app);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (state != null && state == START_TASK_TO_FRONT) {
						currentInfo = app;
						break;
					}
				}
			}
			// When no process matches, neither branch below runs and no further check is queued,
			// so polling stops without a dismiss.
			if (currentInfo != null) {
				String strRunningAppPackage = null;
				for (String pack : currentInfo.pkgList) {
					if (pack.equals(appPackageName)) {
						strRunningAppPackage = pack;
						break;
					}
				}
				// A match keeps the loop going. Any other foreground package dismisses the popup.
				if (strRunningAppPackage != null && appPackageName.equals(strRunningAppPackage)) {
					queueRefresh();
				} else {
					mHandler.removeCallbacks(checkAppForegroundRunnable);
					Log.v(TAG, "App moved to background dismiss popup " + strRunningAppPackage);
					dismissPopup();
				}
			}
		} else {
			// Before Lollipop, the top activity of the most recent task decides. The code assumes
			// the returned list is not empty.
			List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);

			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (!appPackageName.equals(componentInfo.getPackageName())) {
				mHandler.removeCallbacks(checkAppForegroundRunnable);
				Log.v(TAG, "App moved to background dismiss popup");
				dismissPopup();
			} else {
				queueRefresh();
			}
		}

	}
	
}

/*
 * Draws one dot per adapter page, filling the current page's dot and outlining the rest. Binding
 * to a ViewPager registers this view as its page-change listener. onPageSelected moves the filled
 * dot, and each callback is passed on to the listener given to setOnPageChangeListener.
 */
package com.galvevik.plugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.drawchat.plugin.main.R;

/**
 * A row of dots, one a page of the bound ViewPager; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels; the stroke is a third of it and dots sit 3 radii apart, centre to
		// centre.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintFill.setColor(getResources().getColor(R.color.accent));
		mPaintStroke.setColor(getResources().getColor(R.color.control_normal));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(mRadius / 3);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// setViewPager must run before setCurrentItem, which uses mViewPager without a null check.
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// No pager or no adapter gives count 0, so nothing is drawn.
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		float spacing = mRadius * 3;
		// Centres the row. With width 100, radius 4 and 3 pages, spacing is 12 and x is (100 - 24)
		// / 2 = 38, so the dots sit at 38, 50 and 62.
		float x = (getWidth() - spacing * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * spacing, getHeight() / 2f, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}

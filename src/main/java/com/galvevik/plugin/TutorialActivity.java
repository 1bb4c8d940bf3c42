/*
 * Each string in the tutorial_pages array becomes one page, a centred TextView that the adapter
 * builds. updateButton sets the button's text, once at the start and again on each page change
 * reported to the indicator's listener.
 */
package com.galvevik.plugin;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.view.CirclePageIndicator;

/**
 * Pages that show how the app is used, with a page indicator. The button goes to the next page;
 * on the last page it closes the tutorial, as Back does.
 */
public class TutorialActivity extends ActionBarActivity {

	private ViewPager mPager;
	private Button mBtnNext;
	private String[] mPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		mPages = getResources().getStringArray(R.array.tutorial_pages);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new TutorialAdapter());
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateButton();
			}
		});
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLastPage()) {
					finish();
				} else {
					// isLastPage has already ruled out this page being the last, so the next index
					// always exists.
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
			}
		});
		// Sets the text for the first page; with only one page the button reads done straight
		// away.
		updateButton();
	}

	private boolean isLastPage() {
		// With an empty array no page is ever the last, because item 0 never equals -1.
		return mPager.getCurrentItem() == mPages.length - 1;
	}

	private void updateButton() {
		mBtnNext.setText(isLastPage() ? R.string.btn_done : R.string.btn_next);
	}

	private class TutorialAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page is built whenever the pager asks for it. The view itself is the key, which is
			// why isViewFromObject compares identity and destroyItem removes the view.
			TextView page = new TextView(TutorialActivity.this);
			page.setGravity(Gravity.CENTER);
			// Padding is in raw pixels; the text size is in sp.
			page.setPadding(32, 32, 32, 32);
			page.setTextSize(20);
			page.setText(mPages[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

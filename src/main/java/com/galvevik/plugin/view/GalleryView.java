/*
 * A white RelativeLayout that stacks a RecyclerView grid, driven by the superslim LayoutManager
 * and a StickyGridAdapter, over a centered progress spinner. Attaching to a window starts an
 * AsyncTask that queries MediaStore for external images, newest modified first. If the view is
 * still attached when the query finishes, the rows are grouped by bucket into the map shared with
 * the adapter, the adapter is refreshed and the grid fades in. Detaching cancels an unfinished
 * load and drops it, so the next attach queries again.
 */
package com.galvevik.plugin.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.adapter.StickyGridAdapter;
import com.galvevik.plugin.model.GridItem;
import com.galvevik.plugin.model.ImageBucket;
import com.galvevik.plugin.model.ImageO;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryView extends RelativeLayout {
	
	private FrameLayout mGridContainer;
	private LinearLayout mProgressContainer;
	private ViewHolder mViewHolder;
	/**
	 * Starts false even though the grid is visible at first. The first setGridShown(true, true)
	 * therefore always runs the fade.
	 */
	private boolean mListShown;
	private StickyGridAdapter mAdapter;
	private int mHeaderDisplay;
	/**
	 * LinkedHashMap keeps buckets in first-seen order, which follows the newest image in each
	 * bucket. Rows share a list only when a new ImageBucket key equals an existing one, so
	 * grouping depends on ImageBucket's equals and hashCode.
	 */
	private Map<ImageBucket,List<GridItem>> mediaItemsMap = new LinkedHashMap<ImageBucket,List<GridItem>>();
	private ImagesLoader mImagesLoader;
	private OnImageSelectedListener imageSelectedListener;
	/**
	 * Read in onPostExecute, so results that arrive after a detach are dropped.
	 */
	private boolean mIsAttachedWindow;
	
	private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(RecyclerView view) {
            mRecyclerView = view;
        }

        public void initViews(LayoutManager lm) {
        	 mRecyclerView.setLayoutManager(lm);
        }

        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }

    }
	
	public interface OnImageSelectedListener {
		void onImageItemSelected(String imageUri);
	}
	
	public GalleryView(Context context) {
		this(context,null);
	}
	
	
	public GalleryView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.setBackgroundColor(Color.WHITE);
		mGridContainer = new FrameLayout(context);
		mGridContainer.setId(R.id.grid_container_id);
		
		final RecyclerView list = new RecyclerView(context);
				
		mGridContainer.addView(list, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mViewHolder = new ViewHolder(list);
		mViewHolder.initViews(new LayoutManager(context));
		addView(mGridContainer,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
		mHeaderDisplay = 17;
		// The adapter receives the same map instance, so later fills are visible to it. The
		// listener is still null at this point, and setImageClickListener forwards it later.
		mAdapter = new StickyGridAdapter(getContext(),mHeaderDisplay,mediaItemsMap,imageSelectedListener);
		mViewHolder.setAdapter(mAdapter);
		
		mProgressContainer = new LinearLayout(context);
		mProgressContainer.setId(R.id.grid_load_progress_id);
		mProgressContainer.setOrientation(LinearLayout.VERTICAL);
		// Starts hidden, with the grid visible, until setGridShown(false, ...) is called.
		mProgressContainer.setVisibility(View.GONE);
		mProgressContainer.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		mProgressContainer.addView(progress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addView(mProgressContainer,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	
	public void setImageClickListener(OnImageSelectedListener imageSelectedListener) {
		this.imageSelectedListener = imageSelectedListener;
		if(mAdapter != null)
			mAdapter.setImageClickListener(this.imageSelectedListener);
	}
	
	private void setGridShown(boolean shown, boolean animate) {
		// Does nothing when the state is unchanged, so repeated calls do not restart the fades.
		if (mListShown != shown) {
			mListShown = shown;
			if (shown) {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
							getContext(), android.R.anim.fade_out));
					mGridContainer.startAnimation(AnimationUtils.loadAnimation(
							getContext(), android.R.anim.fade_in));
				} else {
					// The non-animated path cancels any fade still running, so the visibility
					// change takes effect at once.
					mProgressContainer.clearAnimation();
					mGridContainer.clearAnimation();
				}
				mProgressContainer.setVisibility(View.GONE);
				mGridContainer.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
							getContext(), android.R.anim.fade_in));
					mGridContainer.startAnimation(AnimationUtils.loadAnimation(
							getContext(), android.R.anim.fade_out));
				} else {
					mProgressContainer.clearAnimation();
					mGridContainer.clearAnimation();
				}
				mProgressContainer.setVisibility(View.VISIBLE);
				mGridContainer.setVisibility(View.GONE);
			}
		}
	}
	
	private class ImagesLoader extends AsyncTask<Void, Void, Cursor>{
		
		@Override
		protected Cursor doInBackground(Void... params) {
			final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			final String[] projection = new String[] { 
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DATE_TAKEN,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATE_ADDED,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.BUCKET_ID, 
					MediaStore.Images.Media._ID};
			// DATE_MODIFIED is used only for sorting and is not in the projection.
			final String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
			return GalleryView.this.getContext().getContentResolver().query(images,
							projection, null, null, orderBy);
		}
		
		@Override
		protected void onPostExecute(Cursor cur) {
			super.onPostExecute(cur);
			// ContentResolver.query may return null. The grid is then left as it was.
			if (cur == null)
				return;
			try {
				// An empty cursor or a detached view skips the fill, but the finally block still
				// closes the cursor.
				if(mIsAttachedWindow && cur.moveToFirst()) {
					// A reattach loads every image again, so the earlier load's rows go first.
					mediaItemsMap.clear();
					do {
						final String bucket = cur.getString(cur.getColumnIndex(
								MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						final String bucketId = cur.getString(cur.getColumnIndex(
								MediaStore.Images.Media.BUCKET_ID));
						final String datetaken = cur.getString(cur.getColumnIndex(
								MediaStore.Images.Media.DATE_TAKEN));
						
						final String imageId = cur.getString(cur.getColumnIndex(
								MediaStore.Images.Media._ID));
						final String imageName = cur.getString(cur.getColumnIndex(
								MediaStore.Images.Media.DISPLAY_NAME));
						final String imageUri = cur.getString(cur.getColumnIndex(
								MediaStore.Images.Media.DATA));
						
						ImageBucket imageBucket = new ImageBucket();
						imageBucket.bucketId = bucketId;
						imageBucket.bucket = bucket;
						
						ImageO imageO = new ImageO();
						imageO.imageId = imageId;
						imageO.imageName = imageName;
						imageO.imageUri = imageUri;
						
						// For example, two rows with equal bucket keys produce one list with two
						// ImageO items. A new key adds a list at the end of the map.
						List<GridItem> list = mediaItemsMap.get(imageBucket);
						if(list == null) {
							list = new ArrayList<GridItem>();
							mediaItemsMap.put(imageBucket, list);
						}
						list.add(imageO);
					} while (cur.moveToNext());
					
					// The adapter is handed the same map it already holds.
					mAdapter.updateDatasetChanges(mediaItemsMap);
					setGridShown(true, true);
				}
			} finally {
				cur.close();
			}
		};

		// A cancelled load skips onPostExecute, so its cursor is closed here.
		@Override
		protected void onCancelled(Cursor cur) {
			if (cur != null)
				cur.close();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only one load starts per attachment. The flag set after execute is already true when
		// onPostExecute runs, because that callback comes later on the main thread.
		if(mImagesLoader == null) {
			mImagesLoader = new ImagesLoader();
			mImagesLoader.execute();
		}
		mIsAttachedWindow = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mIsAttachedWindow = false;
		if(mImagesLoader != null) {
			final AsyncTask.Status status = mImagesLoader.getStatus();
			// A finished task is left alone. cancel(true) may interrupt a running query.
			if(status.equals(AsyncTask.Status.RUNNING) || status.equals(AsyncTask.Status.PENDING))
				mImagesLoader.cancel(true);
		}
		// Cleared so the next attach creates and runs a fresh loader.
		mImagesLoader = null;
	}
	

}

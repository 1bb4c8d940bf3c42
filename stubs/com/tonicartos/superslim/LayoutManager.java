/*
 * Small working replacement for the sectioned-grid library that no registry here serves, written
 * from this app's calls (GalleryView, StickyGridAdapter): a vertically scrolling layout of
 * sections, each a header row (the item whose position is its section's first position) and
 * then the section's items in columns. Only the rows on screen are laid out and bound.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LayoutManager extends RecyclerView.LayoutManager {

	/** The first position of the top row, and that row's top below the top padding. */
	private int mAnchorPosition;
	private int mAnchorOffset;

	public LayoutManager(Context context) {
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean canScrollVertically() {
		return true;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		if (mAnchorPosition >= state.getItemCount()) {
			mAnchorPosition = 0;
			mAnchorOffset = 0;
		}
		int top = getPaddingTop() + mAnchorOffset;
		int position = mAnchorPosition;
		while (position < state.getItemCount() && top < getHeight() - getPaddingBottom()) {
			List<View> row = buildRow(recycler, position);
			top = addRow(row, top, -1);
			position += row.size();
		}
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (getChildCount() == 0) {
			return 0;
		}
		int limitTop = getPaddingTop();
		int limitBottom = getHeight() - getPaddingBottom();
		if (dy > 0) {
			while (true) {
				View last = getChildAt(getChildCount() - 1);
				int bottom = getDecoratedBottom(last);
				if (bottom - dy >= limitBottom) {
					break;
				}
				int next = getPosition(last) + 1;
				if (next >= state.getItemCount()) {
					dy = Math.max(0, bottom - limitBottom);
					break;
				}
				addRow(buildRow(recycler, next), bottom, -1);
			}
		} else {
			while (true) {
				View first = getChildAt(0);
				int top = getDecoratedTop(first);
				if (top - dy <= limitTop) {
					break;
				}
				int previous = getPosition(first) - 1;
				if (previous < 0) {
					dy = Math.min(0, top - limitTop);
					break;
				}
				List<View> row = buildRow(recycler, rowStart(recycler, previous));
				addRow(row, top - rowHeight(row), 0);
			}
		}
		offsetChildrenVertical(-dy);
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (getDecoratedBottom(child) <= limitTop || getDecoratedTop(child) >= limitBottom) {
				removeAndRecycleView(child, recycler);
			}
		}
		if (getChildCount() > 0) {
			mAnchorPosition = getPosition(getChildAt(0));
			mAnchorOffset = getDecoratedTop(getChildAt(0)) - limitTop;
		}
		return dy;
	}

	private int contentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private static GridSLM.LayoutParams params(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		return lp instanceof GridSLM.LayoutParams ? (GridSLM.LayoutParams) lp : null;
	}

	private static boolean isHeader(GridSLM.LayoutParams lp, int position) {
		return lp == null || lp.getFirstPosition() == position;
	}

	/** The views of the row that starts at position, bound and measured, not yet added. */
	private List<View> buildRow(RecyclerView.Recycler recycler, int position) {
		List<View> row = new ArrayList<View>();
		View first = recycler.getViewForPosition(position);
		measureChildWithMargins(first, 0, 0);
		row.add(first);
		GridSLM.LayoutParams lp = params(first);
		if (isHeader(lp, position)) {
			return row;
		}
		int columns = lp.getColumns(contentWidth());
		for (int p = position + 1; row.size() < columns && p < getItemCount(); p++) {
			View view = recycler.getViewForPosition(p);
			GridSLM.LayoutParams viewLp = params(view);
			if (isHeader(viewLp, p) || viewLp.getFirstPosition() != lp.getFirstPosition()) {
				recycler.recycleView(view);
				break;
			}
			measureChildWithMargins(view, 0, 0);
			row.add(view);
		}
		return row;
	}

	/** The first position of the row that holds position. */
	private int rowStart(RecyclerView.Recycler recycler, int position) {
		View view = recycler.getViewForPosition(position);
		GridSLM.LayoutParams lp = params(view);
		recycler.recycleView(view);
		if (isHeader(lp, position)) {
			return position;
		}
		int column = (position - lp.getFirstPosition() - 1) % lp.getColumns(contentWidth());
		return position - column;
	}

	private int rowHeight(List<View> row) {
		int height = 0;
		for (View view : row) {
			height = Math.max(height, getDecoratedMeasuredHeight(view));
		}
		return height;
	}

	/**
	 * Adds the row at top (at the end of the children, or at index), each view in its column and
	 * as high as the row; returns the row's bottom.
	 */
	private int addRow(List<View> row, int top, int index) {
		int height = rowHeight(row);
		GridSLM.LayoutParams lp = params(row.get(0));
		int columns = isHeader(lp, getPosition(row.get(0))) ? 1 : lp.getColumns(contentWidth());
		int columnWidth = contentWidth() / columns;
		for (int i = 0; i < row.size(); i++) {
			View view = row.get(i);
			addView(view, index < 0 ? -1 : index + i);
			int width = Math.min(getDecoratedMeasuredWidth(view), columnWidth);
			int left = getPaddingLeft() + i * columnWidth + (columnWidth - width) / 2;
			layoutDecorated(view, left, top, left + width, top + height);
		}
		return top + height;
	}
}

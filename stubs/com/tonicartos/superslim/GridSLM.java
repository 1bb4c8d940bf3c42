/*
 * Small working replacement for the sectioned-grid library that no registry here serves, written
 * from this app's calls (StickyGridAdapter). See LayoutManager.
 */
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** The grid section layout: a section's items in columns under its header. */
public class GridSLM {

	public static final String ID = "grid";

	/** Where a row belongs: its section's first (header) position, and the section's columns. */
	public static class LayoutParams extends RecyclerView.LayoutParams {

		public static final int HEADER_INLINE = 0x01;
		public static final int HEADER_OVERLAY = 0x08;
		/** A number of columns that lets the column width decide how many fit. */
		public static final int AUTO_FIT = -1;

		public int headerDisplay;
		public boolean headerStartMarginIsAuto;
		public boolean headerEndMarginIsAuto;
		private int mNumColumns = AUTO_FIT;
		private int mColumnWidth;
		private int mFirstPosition;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public boolean isHeaderInline() {
			return (headerDisplay & HEADER_INLINE) != 0;
		}

		public boolean isHeaderOverlay() {
			return (headerDisplay & HEADER_OVERLAY) != 0;
		}

		/** The grid is the only section layout here. */
		public void setSlm(String slm) {
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public void setColumnWidth(int columnWidth) {
			mColumnWidth = columnWidth;
		}

		public void setFirstPosition(int firstPosition) {
			mFirstPosition = firstPosition;
		}

		int getFirstPosition() {
			return mFirstPosition;
		}

		/** The columns in a row of the given width. */
		int getColumns(int width) {
			if (mNumColumns > 0) {
				return mNumColumns;
			}
			return mColumnWidth > 0 ? Math.max(1, width / mColumnWidth) : 1;
		}
	}
}

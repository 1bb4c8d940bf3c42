package com.galvevik.plugin.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;

/**
 * The paint bucket: fills the area of targetColor that is connected (left, right, up, down) to
 * (x, y) in the source bitmap with replacementColor. The area is found anew at each draw, on the
 * source as it is then.
 */
public class PaintFlood extends PaintObject {
	private static final long serialVersionUID = 1L;

	private transient Bitmap src;
	private final int x;
	private final int y;
	private final int targetColor;
	private final int replacementColor;

	public PaintFlood(Bitmap src, int x, int y, int targetColor, int replacementColor) {
		this.src = src;
		this.x = x;
		this.y = y;
		this.targetColor = targetColor;
		this.replacementColor = replacementColor;
	}

	public void setSrc(Bitmap src) {
		this.src = src;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		int w = src.getWidth();
		int h = src.getHeight();
		if (x < 0 || y < 0 || x >= w || y >= h) {
			return;
		}
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] fill = new int[w * h];
		int[] queue = new int[w * h];
		int head = 0;
		int tail = 0;
		queue[tail++] = y * w + x;
		fill[y * w + x] = replacementColor;
		while (head < tail) {
			int p = queue[head++];
			int px = p % w;
			int[] neighbours = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, p - w, p + w};
			for (int n : neighbours) {
				if (n >= 0 && n < w * h && fill[n] == 0 && pixels[n] == targetColor) {
					fill[n] = replacementColor;
					queue[tail++] = n;
				}
			}
		}
		Bitmap area = Bitmap.createBitmap(fill, w, h, Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(area, 0, 0, null);
		area.recycle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeInt(targetColor);
		dest.writeInt(replacementColor);
	}
}

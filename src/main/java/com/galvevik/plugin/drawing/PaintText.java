/*
 * A block of text placed at left and top, drawn with a typeface loaded from the application's
 * assets, which can be written to and rebuilt from a Parcel. Each newline in the text starts a
 * further line below.
 */
package com.galvevik.plugin.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;

import com.galvevik.plugin.GalveVikApplication;

public class PaintText extends PaintObject {

	private String typefaceFilePath;
	private TextPaint mTextPaint;
	private Typeface typeface;
	private int color;
	private int size;
	private String text;
	private int top;
	private int left;
	
	public static final Parcelable.Creator<PaintText> CREATOR = new Parcelable.Creator<PaintText>() {
		
		@Override
		public PaintText[] newArray(int size) {
			return new PaintText[size];
		}
		
		@Override
		public PaintText createFromParcel(Parcel source) {
			return new PaintText(source);
		}
	};
	
	/**
	 * typefaceFilePath is an asset path and the typeface is loaded here, so the application
	 * instance must exist already.
	 */
	public PaintText(String text, int textSize, int color, int left, int top, String typefaceFilePath) {
		this.text = text;
		this.size = textSize;
		this.left = left;
		this.top = top;
		this.color = color;
		this.typefaceFilePath = typefaceFilePath;
		System.out.print("Font path "+typefaceFilePath);
		this.typeface = Typeface.createFromAsset(GalveVikApplication.getInstance().getAssets(), typefaceFilePath);
        this.mTextPaint = new TextPaint();
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them: text, size, left, top, color,
	 * typeface path.
	 */
	public PaintText(Parcel parcel) {
		this.text = parcel.readString();
		this.size = parcel.readInt();
		this.left = parcel.readInt();
		this.top = parcel.readInt();
		this.color = parcel.readInt();
		this.typefaceFilePath = parcel.readString();
		this.typeface = Typeface.createFromAsset(GalveVikApplication.getInstance().getAssets(), typefaceFilePath);
        this.mTextPaint = new TextPaint();
	}


    @Override
	public void draw(Canvas canvas, Paint p) {
		mTextPaint.setTypeface(typeface);
		mTextPaint.setColor(color);
		mTextPaint.setTextSize(size);
		// top is the baseline of the first line. Each next line moves down by descent minus
		// ascent, ascent being negative; with ascent -20 and descent 5, baselines fall at 100,
		// 125, 150.
		int x = left;
		int y = top;
		String[] lines = text.split("\n");
		for(String line : lines){
			canvas.drawText(line, x, y, mTextPaint);
			y+=mTextPaint.descent()-mTextPaint.ascent();
		}
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeInt(size);
		dest.writeInt(left);
		dest.writeInt(top);
		dest.writeInt(color);
		dest.writeString(typefaceFilePath);
	}

}

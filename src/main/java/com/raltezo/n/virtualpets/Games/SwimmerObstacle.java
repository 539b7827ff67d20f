/*
 * Wraps a bitmap resource as a left-scrolling obstacle. The resource must be a BitmapDrawable, and
 * its bitmap's size replaces the 32 by 120 defaults. x starts at 9001, and step moves it left by
 * the absolute speed.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class SwimmerObstacle {
	private int width = 32;
	private int height = 120;
	private Bitmap asset;
	private int x = 9001;
	public SwimmerObstacle(Context c, int resId) {
		asset = ((BitmapDrawable)c.getResources().getDrawable(resId)).getBitmap();
		width = asset.getWidth();
		height = asset.getHeight();
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public void setX(int x) {
		this.x = x;
	}
	public void step(int speed) {
		x -= Math.abs(speed);
	}
	public int getX() {
		return x;
	}
	public Bitmap getAsset() {
		// Returns a new bitmap at twice each side on every call, while getWidth and getHeight
		// report the unscaled size.
		return Bitmap.createScaledBitmap(asset, asset.getWidth()*2, asset.getHeight()*2, false);
	}
}

/*
 * Defines a raindrop image view that loads its drawable through Ion and lays itself out at 180 by
 * 180 pixels. It tracks its own position, starting at x 100 and y -1, and step(dx, dy) moves it on
 * both axes.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class Rain extends ImageView {
	private int x_pos, y_pos;
	public Rain(Context context) {
		super(context);
		String imgUri = "android.resource://com.raltezo.n.virtualpets/drawable/raindrop";
		Ion.with(this) .load(imgUri);
		layout(0, 0, 180, 180);
    	y_pos = -1;
    	x_pos = 100;
	}
	public int getX_pos() {
		return x_pos;
	}
	public void setX_pos(int x_pos) {
		this.x_pos = x_pos;
	}
	public int getY_pos() {
		return y_pos;
	}
	public void step(int dx, int dy) {
		x_pos += dx;
    	y_pos += dy;
	}
}

/*
 * Defines a seaweed image view, loaded through Ion at 128 by 128 pixels, that moves only
 * horizontally. It starts at x 9001. step always moves it left by the absolute speed, so a
 * negative speed still moves it left.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class Seaweed extends ImageView {
	private int x_pos;
	public Seaweed(Context context) {
		super(context);
		String imgUri = "android.resource://com.raltezo.n.virtualpets/drawable/seaweed";
		Ion.with(this) .load(imgUri);
		layout(0, 0, 128, 128);
    	x_pos = 9001;
	}
	public int getX_pos() {
		return x_pos;
	}
	public void setX_pos(int x_pos) {
		this.x_pos = x_pos;
	}
	public void step(int speed) {
		x_pos -= Math.abs(speed);
	}
}

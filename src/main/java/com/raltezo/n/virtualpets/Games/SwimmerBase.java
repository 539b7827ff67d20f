/*
 * Holds a rectangle that scrolls left. Its height and start position are given, and its width is
 * random from 0 to 1199. getAsset builds a new Rect from the current position and size.
 */
package com.raltezo.n.virtualpets.Games;

import android.graphics.Rect;

public class SwimmerBase {
	private int width;
	private int height;
	private int x_pos;
	private int y_pos;
	public SwimmerBase(int height, int x, int y) {
		this.height = height;
		this.x_pos = x;
		this.y_pos = y;
		this.width = (int)(Math.random()*1200);
	}
	public int getHeight() {
		return height;
	}
	public void setX(int x) {
		this.x_pos = x;
	}
	/**
	 * Subtracts the absolute speed, so the rectangle never moves right.
	 */
	public void step(int speed) {
		x_pos -= Math.abs(speed);
	}
	public int getX() {
		return x_pos;
	}
	public Rect getAsset() {
		Rect r = new Rect(x_pos, y_pos, x_pos+width, y_pos+height);
		return r;
	}
	public int getWidth() {
		return width;
	}
	public int getY() {
		return y_pos;
	}
}

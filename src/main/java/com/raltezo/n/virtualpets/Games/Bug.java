/*
 * A bug sprite that wanders a canvas by random walk: setCoordinates must run first to place it at
 * a random point and store the bounds, and then each step turns its heading slightly and moves it
 * speed pixels along it.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class Bug extends ImageView {
	private int x,y, maxWidth, maxHeight, speed;
	private double direction = 0;
	public Bug(Context context) {
		super(context);
		Ion.with(this)
		    .load("android.resource://com.raltezo.n.virtualpets/drawable/bug");
		layout(0, 0, 180, 180);
	}
	public void setCoordinates(Canvas c) {
		x = (int) (c.getWidth()*Math.random());
		y = (int) (c.getHeight()*Math.random());
		maxHeight = c.getHeight();
		maxWidth = c.getWidth();
		// 40 times a random fraction, floored at 5, gives a speed of 5 to 39 after the int cast.
		speed = (int) Math.max(5, 40*Math.random());
	}
	public void step() {
		// The heading turns by up to π/8 radians either way on each step.
		if(Math.random()<0.5) direction += (Math.random()*Math.PI/8);
		else direction -= (Math.random()*Math.PI/8);
		if(x<0) direction = 0;
		else if(x>maxWidth) direction=Math.PI;
		// The y checks run after the x checks, so at a corner the vertical heading wins; x<0 with
		// y>maxHeight ends at 3π/2.
		if(y<0) direction=Math.PI/2;
		else if(y>maxHeight) direction=3*Math.PI/2;
		x += speed*Math.cos(direction);
		y += speed*Math.sin(direction);
	}
	public int getX_pos() {
		return x;
	}
	public void setX_pos(int x) {
		this.x=x;
	}
	public int getY_pos() {
		return y;
	}
	public void setY_pos(int y) {
		this.y = y;
	}
}

/*
 * Draws three rocks and a carrot for the shell game. linkCarrot picks the carrot's rock and makes
 * the next draw snap everything to its goal, newRound switches onDraw to animating, and randomize
 * gives each rock a distinct column as its new goal. onDraw fills px with the three column x
 * values, so it must run once before randomize or isAt use them.
 */
package com.raltezo.n.virtualpets.Games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.raltezo.n.virtualpets.R;

public class CarrotFindView extends View {
	private static int SPEED = 12;
	int cpos;
	int[] px;
	int s1 ,s2,s3,s1_pos,s1_goal,s2_pos,s2_goal,s3_pos,s3_goal, cy;
	boolean init = false;
	String TAG = "virtualpets:CFV";
	int canswer;

	public CarrotFindView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CarrotFindView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarrotFindView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = canvas.getWidth();

		// Columns sit at 32, half the width and the width minus 120, e.g. 32, 540 and 960 on a
		// 1080-pixel canvas.
		s1 = 32;
		s2 = w/2;
		s3 = w-120;
		int sy = 80;
		px = new int[] {s1, s2, s3};
		if(!init) {
			s1 = s1_goal;
			s1_pos = s1_goal;
			s2 = s2_goal;
			s2_pos = s2_goal;
			s3 = s3_goal;
			s3_pos = s3_goal;
			cpos = s2;
			cy = 16;
		} else {
			// The carrot follows the current x of its rock.
			switch (canswer) {
				case 0:
					cpos = s1_pos;
					break;
				case 1:
					cpos = s2_pos;
					break;
				case 2:
					cpos = s3_pos;
					break;
			}
			// A rock moves only while SPEED or more from its goal, so it may stop short: from 32
			// toward 540 it halts at 536.
			if (Math.abs(s1_goal - s1_pos) >= SPEED) {
				s1_pos += SPEED * (s1_goal > s1_pos ? 1 : -1);
			}
			if (Math.abs(s2_goal - s2_pos) >= SPEED) {
				s2_pos += SPEED * (s2_goal > s2_pos ? 1 : -1);
			}
			if (Math.abs(s3_goal - s3_pos) >= SPEED) {
				s3_pos += SPEED * (s3_goal > s3_pos ? 1 : -1);
			}
			// The carrot drops one pixel per frame from 16 to the rocks' row at 80.
			if(cy<sy) {
				cy++;
			}
		}
		Bitmap carrot = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.carrot)).getBitmap();
		canvas.drawBitmap(carrot, cpos, cy, null);

		Bitmap stone = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.rock)).getBitmap();
		canvas.drawBitmap(stone, s1_pos, sy, null);
		canvas.drawBitmap(stone, s2_pos, sy, null);
		canvas.drawBitmap(stone, s3_pos, sy, null);
	}

	public void linkCarrot(int answer) {
		canswer = answer;
		init = false;
		cy=16;
		invalidate();
	}

	public void randomize() {
		int r1 = (int) Math.floor(Math.random() * 3);
		int r2 = (int) Math.floor(Math.random() * 3);
		int r3 = (int) Math.floor(Math.random() * 3);
		// Redraws until the three indices differ, giving a shuffle of 0, 1 and 2.
		while (r1 == r2)
			r2 = (int) Math.floor(Math.random() * 3);
		while (r2 == r3 || r1 == r3)
			r3 = (int) Math.floor(Math.random() * 3);
		s1_goal = px[r1];
		s2_goal = px[r2];
		s3_goal = px[r3];
		invalidate();
	}

	public void finishPositions() {
	}
	public void setSpeed(int speed) {
	}
	public void newRound() {
		init = true;
		invalidate();
	}

	public boolean isAt(int answer) {
		int loc = px[answer];
		Log.d(TAG, "Is it at "+answer+"?");
		Log.d(TAG, "That's pointing to "+loc+" while carrot is at "+cpos);
		// Within SPEED pixels counts as a match, which covers rocks that stop short; 536 against
		// 540 differs by 4 and passes.
		return Math.abs(cpos-loc)<=SPEED;
	}
}

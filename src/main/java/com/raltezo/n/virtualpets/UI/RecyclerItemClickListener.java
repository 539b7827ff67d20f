/*
 * Routes each touch that the RecyclerView passes through onInterceptTouchEvent into a
 * GestureDetector. The detector's tap and long-press callbacks find the item view under the touch
 * point and hand it, with its adapter position, to the OnItemClickListener.
 */
package com.raltezo.n.virtualpets.UI;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on a RecyclerView's items with the item's root view and position.
 * It does not consume the touch, so the item's own click handlers still run.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A tap between or outside items finds no child and reports nothing; the position
                // can be RecyclerView.NO_POSITION when the child's adapter position is not known.
                if (child != null)
                    listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null)
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false means the detector sees each event here, and the RecyclerView never
        // routes later events to onTouchEvent below.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

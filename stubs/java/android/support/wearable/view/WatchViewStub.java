/*
 * Stand-in for the Android Wear support library (not served by any registry): it stands in for
 * the watch's system so that the project's watch code runs, and draws nothing of its own.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Inflates its rect layout (this stand-in's watch is square) when it is attached to a window, or
 * when it is first measured without one, then calls its listener.
 */
public class WatchViewStub extends FrameLayout {
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int rectLayout;
    private OnLayoutInflatedListener listener;
    private boolean inflated;

    public WatchViewStub(Context context) {
        this(context, null);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchViewStub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int attr = context.getResources().getIdentifier("rectLayout", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        rectLayout = a.getResourceId(0, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
    }

    private void inflateLayout() {
        if (inflated)
            return;
        inflated = true;
        LayoutInflater.from(getContext()).inflate(rectLayout, this, true);
        if (listener != null)
            listener.onLayoutInflated(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inflateLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        inflateLayout();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

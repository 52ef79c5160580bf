/*
 * Touch interceptor for a RecyclerView that feeds events over rows to a GestureDetector and
 * reports a single tap to the ClickListener, passing the row view under the finger and its adapter
 * position.
 */
package com.Talsavio.musiksoz;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap on a row into a click with the row's position.
 */
public class RecyclerTouchListener extends RecyclerView.SimpleOnItemTouchListener {
    public interface ClickListener {
        void onClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    public RecyclerTouchListener(Context context, ClickListener clickListener) {
        this.clickListener = clickListener;
        // Returning true from onSingleTapUp makes onTouchEvent return true on the up event of a
        // tap, which is the only case that fires a click.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Touches outside every row give a null child, and the short-circuit keeps those events
        // from reaching the detector.
        if (child != null && this.gestureDetector.onTouchEvent(e)) {
            this.clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false never takes over the gesture, so the list still scrolls and rows still
        // get their own touches.
        return false;
    }
}

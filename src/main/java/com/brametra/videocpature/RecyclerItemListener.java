/*
 * Turns raw touches on a RecyclerView into item taps and long presses by position, which
 * subclasses handle in onItemClick and onItemLongClick. Every event from both the intercept and
 * touch callbacks feeds one gesture detector. Its listener finds the child under the touch point
 * and maps it to an adapter position. The RecyclerView is taken from the first event seen and
 * kept.
 */
package com.brametra.videocpature;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class RecyclerItemListener implements RecyclerView.OnItemTouchListener {

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the detector follow the gesture on to a tap or a long
            // press.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (recyclerView != null) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A press where no item lies is no item's.
                if (childView != null) {
                    // This is the adapter position, which can differ from the layout position
                    // while changes are pending; the subclass in ScreenshotListFragment still
                    // checks it against the item count.
                    int position = recyclerView.getChildAdapterPosition(childView);
                    onItemLongClick(position);
                }
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (recyclerView != null) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    int position = recyclerView.getChildAdapterPosition(childView);
                    onItemClick(position);
                }
            }
            return super.onSingleTapUp(e);
        }
    };


    private GestureDetectorCompat gestureDetector;

    private RecyclerView recyclerView;

    public RecyclerItemListener(Context context) {
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
    }

    public abstract void onItemClick(int position);
    public abstract void onItemLongClick(int position);

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // The RecyclerView is kept from the first event, so a listener added to a second
        // RecyclerView would still look up children in the first.
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
        gestureDetector.onTouchEvent(motionEvent);
        // Returning false leaves the touches with the RecyclerView, so scrolling keeps working
        // while gestures are observed.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
        gestureDetector.onTouchEvent(motionEvent);
    }
}

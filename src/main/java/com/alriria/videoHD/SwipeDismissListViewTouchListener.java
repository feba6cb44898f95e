/*
 * Follows one row per gesture through the touch stream. The press records the row under the finger
 * if the callbacks allow dismissing it, and moves slide that row sideways once the drag passes the
 * system touch slop. The release then either snaps the row back or reports it to onDismiss. The
 * scroll listener it makes shares the paused flag, which blocks new presses while the list itself
 * is being dragged.
 */
package com.alriria.videoHD;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Touch listener of a ListView: a row dragged sideways by more than half its width is dismissed,
 * when the callbacks allow it for that position; a shorter drag puts the row back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private ListView listView;
    private DismissCallbacks callbacks;
    /**
     * Distance in pixels a finger must travel before a drag counts as a swipe, scaled for the
     * device density.
     */
    private int slop;
    /**
     * Checked only at ACTION_DOWN, so a swipe already under way is not stopped by a scroll
     * starting.
     */
    private boolean paused;
    private float downX;
    private int downPosition;
    private View downView;
    private boolean swiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    /**
     * Stops swipes while the list scrolls.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared first so that a press on no row, or on a row that may not be dismissed,
                // leaves the following moves ignored.
                downView = null;
                if (paused) {
                    return false;
                }
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
                    downPosition = position;
                    // Child indexes count from the first visible row, so position 7 with row 5 at
                    // the top is child 2.
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                }
                // Returning false lets the list still handle the press for clicks and scrolling.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                // Once set, swiping stays true until release, so the row keeps following the
                // finger even when the drag comes back inside the slop.
                if (!swiping && Math.abs(deltaX) > slop) {
                    swiping = true;
                    // Keeps the list and its parents from taking the gesture over as a scroll
                    // while the row is dragged.
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Width is read only when a swipe was under way. The threshold uses integer
                // halving, so on a 480 px row a 241 px drag dismisses and a 240 px drag snaps
                // back. A cancel never dismisses.
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > downView.getWidth() / 2;
                if (downView != null) {
                    // The row is always reset to zero offset, even when dismissed, leaving its
                    // removal to onDismiss.
                    downView.setTranslationX(0);
                }
                boolean wasSwiping = swiping;
                downView = null;
                swiping = false;
                if (dismiss) {
                    callbacks.onDismiss(listView, new int[]{downPosition});
                }
                // Consuming the release only after a swipe keeps a plain tap working as a click.
                return wasSwiping;
        }
        return false;
    }
}

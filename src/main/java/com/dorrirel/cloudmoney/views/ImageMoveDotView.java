/*
 * An ImageView that follows a finger while it drags. It draws itself up and left of the touch
 * point and records where the finger last moved and where it was lifted. Each point is kept in two
 * coordinate frames: one shifted by the layout margins and one relative to a list view. The owner
 * sets the margins first, then forwards touch events to followTouch and reads the points back as
 * two-element [x, y] lists. The view hides itself when the finger lifts.
 */
package com.dorrirel.cloudmoney.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageMoveDotView extends ImageView {
    /**
     * An offset in raw pixels, not dp, between the touch point and the view's bottom-left corner.
     */
    private static final int FINGER_SIZE = 45;

    private int actionBarHeight = 0;
    private int layoutMarginWidth = 0;
    private int layoutMarginHeight = 0;
    private int listViewMarginHeight = 0;
    /**
     * Each list is empty until the matching event first arrives, then holds [x, y]. The getters
     * return these same lists, which are cleared and refilled on every event.
     */
    ArrayList<Integer> lastPoint = null;
    ArrayList<Integer> movePoint = null;
    ArrayList<Integer> listItemLastPoint = null;
    ArrayList<Integer> listItemMovePoint = null;
    Context context;

    public ImageMoveDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        lastPoint = new ArrayList<Integer>();
        movePoint = new ArrayList<Integer>();
        listItemLastPoint = new ArrayList<Integer>();
        listItemMovePoint = new ArrayList<Integer>();
        // getActionBarHeight reads this.context, so it must run after the field is assigned above.
        actionBarHeight = getActionBarHeight();
    }
    public ImageMoveDotView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        lastPoint = new ArrayList<Integer>();
        movePoint = new ArrayList<Integer>();
        listItemLastPoint = new ArrayList<Integer>();
        listItemMovePoint = new ArrayList<Integer>();
        actionBarHeight = getActionBarHeight();
    }

    public ImageMoveDotView(Context context) {
        super(context);
        this.context = context;
        lastPoint = new ArrayList<Integer>();
        movePoint = new ArrayList<Integer>();
        listItemLastPoint = new ArrayList<Integer>();
        listItemMovePoint = new ArrayList<Integer>();
        actionBarHeight = getActionBarHeight();
    }

    public void setLayoutMarginWidth(int dim) {
        // Subtracts the view's current width, which is 0 before layout. For example, dim 300 and
        // width 40 give a margin of 260.
        layoutMarginWidth = dim - this.getWidth();
    }
    public void setLayoutMarginHeight(int dim) {
        layoutMarginHeight = dim;
    }
    public void setListViewMarginHeight(int dim) {
        listViewMarginHeight = dim;
    }

    public void setLocation(int x, int y)
    {
        // (x, y) is the view's bottom-left corner, so the view extends upward from y.
        this.setFrame(x, y - this.getHeight(), x + this.getWidth(), y);
    }


    public boolean followTouch(MotionEvent event) {
        boolean handled = false;

        // Any other action, such as ACTION_DOWN, is left unhandled and returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // For example, a touch at (100, 200) with layoutMarginWidth 260 puts the
                // bottom-left corner at (315, 155).
                setLocation((int)event.getX() + layoutMarginWidth - FINGER_SIZE, (int)event.getY() - FINGER_SIZE);
                this.setVisibility(VISIBLE);

                movePoint.clear();
                // Adding at index 0 and then 1 after clear always leaves exactly [x, y].
                movePoint.add(0, (int) event.getX() + layoutMarginWidth);
                movePoint.add(1, (int) event.getY() - layoutMarginHeight);
                listItemMovePoint.clear();
                listItemMovePoint.add(0, (int) event.getX());
                listItemMovePoint.add(1, (int) event.getY() - listViewMarginHeight);
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                lastPoint.clear();
                lastPoint.add(0, (int) event.getX() + layoutMarginWidth);
                lastPoint.add(1, (int) event.getY() - layoutMarginHeight);
                listItemLastPoint.clear();
                listItemLastPoint.add(0, (int) event.getX());
                listItemLastPoint.add(1, (int) event.getY() - listViewMarginHeight);

                // Hides the view only after the release point is stored.
                this.setVisibility(GONE);
                handled = true;
                break;
        }

        return handled;

    }

    private int getActionBarHeight() {
        int actionBarHeight = 0;
        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize to pixels, and returns 0 if the theme does not define
        // it.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics() );
        }
        return actionBarHeight;
    }

    public ArrayList<Integer> getLastPoint() { return lastPoint; }
    public ArrayList<Integer> getMovePoint() { return movePoint; }
    public ArrayList<Integer> getListItemLastPoint() { return listItemLastPoint; }
    public ArrayList<Integer> getListItemMovePoint() { return listItemMovePoint; }
}

/*
 * Extends ViewPager to page vertically by remapping touches rather than by changing its paging. In
 * vertical mode each event is scaled from the y axis to the x axis before ViewPager sees it.
 * canScroll maps the point back and asks the children about vertical scrolling. A page transformer
 * cancels the horizontal offset ViewPager gives each page and replaces it with a vertical one.
 * setDirection is how modes are switched, because it installs or removes that transformer as well
 * as setting the field.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * The reader's pager of spines (R.id.directional_pager). Horizontal: an ordinary ViewPager,
 * swiped sideways. Vertical: spines follow each other top to bottom and are swiped up and down;
 * touches are handed to the ViewPager with x and y swapped, and the pages are moved down by a
 * transformer. In either direction a swipe goes to the page's web view while it can still scroll
 * that way.
 */
public class ReflowablePlayerViewpager extends ViewPager {

    public enum Direction {
        HORIZONTAL, VERTICAL
    }

    /**
     * The page events of ViewPager.OnPageChangeListener, for setOnPageChangeListener.
     */
    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Defaults to horizontal, so a pager that is never given a direction acts as a plain
     * ViewPager.
     */
    private Direction direction = Direction.HORIZONTAL;
    /**
     * Kept so that a later setOnPageChangeListener can remove the wrapper added before. Listeners
     * added through addOnPageChangeListener directly are left in place.
     */
    private OnPageChangeListener pageChangeListener;

    public ReflowablePlayerViewpager(@NonNull Context context) {
        super(context);
    }

    public ReflowablePlayerViewpager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        if (direction == Direction.VERTICAL) {
            setPageTransformer(false, new VerticalTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            setPageTransformer(false, null);
            // Clears the translation and alpha the transformer last set on each child. With no
            // transformer, nothing else here resets them.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setTranslationX(0);
                getChildAt(i).setTranslationY(0);
                getChildAt(i).setAlpha(1);
            }
        }
    }

    /**
     * Replaces the listener set before (if any).
     */
    public void setOnPageChangeListener(final PageChangeListener listener) {
        if (pageChangeListener != null) {
            removeOnPageChangeListener(pageChangeListener);
        }
        // The wrapper forwards each event unchanged. listener must be non-null, since the calls
        // are not checked.
        pageChangeListener = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        addOnPageChangeListener(pageChangeListener);
    }

    private boolean isVertical() {
        return direction == Direction.VERTICAL;
    }

    /**
     * Maps a touch between the two axes: y over the height becomes x over the width and back.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scaling keeps the point's relative place. On a 1080 by 1920 pager, a touch at (540, 480)
        // becomes (270, 960), a quarter of the way across and half way down. Applying the swap
        // twice gives back the original point. The event is changed in place and returned.
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isVertical()) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swaps the point back because the same event object may go on to the children, which
        // would otherwise get the transposed point.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isVertical()) {
            return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Vertical mode: whether a child under the (swapped) touch point can still scroll by the
     * (swapped) distance up or down.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (!isVertical()) {
            return super.canScroll(v, checkV, dx, x, y);
        }
        // ViewPager calls this with its own, swapped coordinates, and mapping back gives the real
        // point in this view. A zero size yields 0 instead of a division by zero.
        float realX = getHeight() == 0 ? 0 : (y / (float) getHeight()) * getWidth();
        float realY = getWidth() == 0 ? 0 : (x / (float) getWidth()) * getHeight();
        // dx is passed as the vertical distance, because after the swap ViewPager's sideways drag
        // is the user's vertical drag.
        return canScrollVertically(v, checkV, dx, (int) realX, (int) realY);
    }

    private boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            // Tests the children from last to first, so the topmost comes first. Only children
            // whose bounds contain the point are asked. The point is shifted by the parent's
            // scroll into content coordinates, then into the child's own coordinates.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScrollVertically(child, true, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // The distance is negated because a positive drag moves content toward its start, which
        // canScrollVertically expresses as a negative direction. ViewPager passes checkV false for
        // itself, so the pager never answers for its own scrolling.
        return checkV && v.canScrollVertically(-dy);
    }

    /**
     * Cancels the sideways slide of the pages and moves them vertically instead.
     */
    private static class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            // Pages more than one page width away from the current one are hidden.
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                // ViewPager places a page position widths to the side, and translating by minus
                // that amount cancels the offset. The Y translation then moves the page position
                // heights down, or up when position is negative. At position 0.25, a page shifts
                // back by a quarter width and down by a quarter height.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}

/*
 * Wraps a ViewPager (its first child, taken in onFinishInflate, which must run before any touch or
 * scroll reaches this view) in a container that lets side pages draw outside the pager, so the
 * pages appear as a carousel. Touches on the container are moved to its center and handed to the
 * pager. A tap that starts and ends beside the pager's own width jumps that many pages and reports
 * the page to the listener. On each scroll step every page's alpha is set from its distance to the
 * center, and only the fully opaque page shows a superscript degree-Celsius sign on its label;
 * while the pager drags or settles, the container is redrawn each step.
 */
package com.sydadex.smartapp.carousel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydadex.smartapp.activity.AuxRemoteActivity;

public class TempPager extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Alpha runs from MIN_ALPHA, for pages 0.15 or more page widths from the center, up to 1 for
     * the centered page; MIN_SCALE sets that 0.15 cut-off.
     */
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    private ViewPager mPager;
    /**
     * Set by onPageScrollStateChanged while dragging or settling, so that onPageScrolled
     * invalidates the container and pages drawn outside the pager repaint.
     */
    boolean mNeedsRedraw = false;
    boolean isOverlapEnabled = false;
    Context context;

    /**
     * Half the container's size, set in onSizeChanged; touches are moved to this point.
     */
    private Point mCenter = new Point();
    /**
     * Down position in container coordinates, kept until the matching up event.
     */
    private Point mInitialTouch = new Point();

    public TempPager(Context context) {
        super(context);
        init();
        this.context = context;
    }

    public TempPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        this.context = context;

    }

    public TempPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        this.context = context;

    }

    private void init() {
        // Without this, the pager's neighbouring pages, which lie outside its bounds, would be
        // clipped away.
        setClipChildren(false);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOverlapEnabled(boolean enabled) {
        this.isOverlapEnabled = enabled;
    }

    private PageItemClickListener pageItemClickListener;

    public void setPageItemClickListener(PageItemClickListener listener) {
        this.pageItemClickListener = listener;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onFinishInflate() {
        try {
            // With no children getChildAt(0) gives null and addOnPageChangeListener then throws;
            // that, like a failed cast, ends as the IllegalStateException.
            final ViewPager viewPager = (ViewPager) getChildAt(0);
            mPager = viewPager;
            viewPager.addOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Odd sizes round down, e.g. 1081 px wide gives a center x of 540.
        mCenter.x = w / 2;
        mCenter.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are shifted to the pager's center so side pages can be tapped
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mInitialTouch.x = (int) ev.getX();
                mInitialTouch.y = (int) ev.getY();
                // Shifts the down event to the center so the pager, narrower than this view, takes
                // it as its own even when the finger is on a side page.
                ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The up position is compared raw, not yet shifted; e.g. with a 1000 px container
                // and a 600 px pager, down and up at x 50 give -1, one page to the left.
                final int xCenterOffset = Utils.isInNonTappableRegion(this.getWidth(),
                        mPager.getWidth(),
                        mInitialTouch.x,
                        ev.getX());
                if (xCenterOffset != 0) {
                    final int currItem = mPager.getCurrentItem();
                    // The jump happens before the up event reaches the pager; the up is then
                    // shifted by the same offset as the down, so the pager sees both at one point.
                    mPager.setCurrentItem(currItem + xCenterOffset);
                    ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
                    if (pageItemClickListener != null) {
                        // Child order is not adapter order; each page's label is tagged with its position.
                        final View label = mPager.findViewWithTag(currItem + xCenterOffset);
                        pageItemClickListener.onItemClick(label == null ? null : (View) label.getParent(), currItem + xCenterOffset);
                    }
                }
                break;
            }
        }

        // Move events, and down and up events inside the pager's width, reach the pager without a
        // shift for the up.
        return mPager.dispatchTouchEvent(ev);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        final int childCount = mPager.getChildCount();
        final int scrollX = mPager.getScrollX();
        for (int i = 0; i < childCount; ++i) {
            View cur = mPager.getChildAt(i);
            final ViewPager.LayoutParams lp = (ViewPager.LayoutParams) cur.getLayoutParams();
            if (lp.isDecor) continue;

            // Page offset from the current scroll in page widths: with width 600 and scrollX 600,
            // a page at left 600 gives 0, one at 1200 gives 1 and one at 0 gives -1.
            final float transformPos = (float) (cur.getLeft() - scrollX) / cur.getWidth();
            transformPage(cur, transformPos);
        }

        if (mNeedsRedraw) invalidate();
    }

    @Override
    public void onPageSelected(final int position) {

        if (this.isOverlapEnabled) {
            // Visits from two pages before the selection (clamped at 0) to one after it, bounded
            // by the adapter count; e.g. position 5 visits 3, 4, 5 and 6.
            final int last = (position < 2 ? 0 : position - 2);

            for (int i = last; i < mPager.getAdapter().getCount() && i < position + 2; i++) {

                // Only non-Fragment items, cast to ViewGroup, get an elevation: 8 for the selected
                // page, 100 for the others.
                final Object o = mPager.getAdapter().instantiateItem(mPager, i);
                Fragment f = null;
                if (o instanceof Fragment) {
                    f = (Fragment) o;
                } else {
                    ViewGroup g = (ViewGroup) o;
                    if (i == position) {
                        ViewCompat.setElevation(g, 8.f);
                    } else {
                        ViewCompat.setElevation(g, 100.f);
                    }
                }
            }
        }

        return;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        mNeedsRedraw = (state == ViewPager.SCROLL_STATE_DRAGGING
                || state == ViewPager.SCROLL_STATE_SETTLING);
    }

    /**
     * Every page must be of the type getPageButton casts to, or the cast throws.
     */
    public void transformPage(View page, float position) {
        float alpha = 0;
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        // The cast runs for every page, including pages past -1 or 1 whose label is left alone.
        TextView button = getPageButton(page);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left and keeps its alpha.
        } else if (position <= 1) { // [-1,1]
            //linear alpha
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

            // E.g. position 0.1 gives scaleFactor 0.9 and alpha 0.5 + (0.05 / 0.15) * 0.5, about
            // 0.67; position 0 gives 1, and 0.15 or farther gives 0.5.
            alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA);

            page.setAlpha(alpha);

            String btnStr = button.getText().toString();
            // The sign is stripped first because this runs on every scroll step; the rendered HTML
            // puts the sign into the text, so without this a second sign would be added.
            btnStr = btnStr.replace("\u2103", "");
            // Alpha reaches 1 only at position exactly 0, so only the centered page gets the sign
            // as small raised text.
            if (alpha >= 1.0f) {
                String superScriptDegC = "<sup><sup><sup><small><small><small><small>&#x2103</small></small></small></small></sup></sup></sup>";
                button.setText(Html.fromHtml(btnStr + superScriptDegC));
            } else {
                button.setText(btnStr);
            }

            page.clearAnimation();
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(MIN_ALPHA);
        }
    }

    /**
     * The temperature label of a page. Here every page is an AuxRemoteActivity.CustomViewGroup;
     * TempPage serves RemoteActivity's pages.
     */
    protected TextView getPageButton(View page) {
        return ((AuxRemoteActivity.CustomViewGroup) page).getButton();
    }
}

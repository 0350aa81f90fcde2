/*
 * Attaches a cover-flow page transformer to a ViewPager. The Builder collects the pager and four
 * effect strengths. build() creates the CoverFlow and also installs its transformer on that pager,
 * so with() must be called first and nothing else is needed. The pager then calls transform for
 * every page as it scrolls, with position 0 at the centre and ±1 one page away.
 */
package com.sydadex.smartapp.carousel;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Cover-flow look for a ViewPager: per page width away from the centre, a page shrinks by scale
 * (down to 0.3), moves sideways by pagerMargin + spaceSize pixels and turns about the Y axis by
 * rotationY degrees (at most rotationY). A value of 0 leaves that effect off.
 */
public class CoverFlow {

    private static final float SCALE_MIN = 0.3f;
    private static final float SCALE_MAX = 1f;

    private final float scale;
    private final float pagerMargin;
    private final float spaceSize;
    private final float rotationY;

    private CoverFlow(Builder builder) {
        scale = builder.scale;
        pagerMargin = builder.pagerMargin;
        spaceSize = builder.spaceSize;
        rotationY = builder.rotationY;
        // Passing false keeps the pager's normal child drawing order.
        builder.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transform(page, position);
            }
        });
    }

    private void transform(View page, float position) {
        if (scale != 0f) {
            // With scale 0.2 at position -1.5, the result is 1 - 0.3 = 0.7, which lies inside
            // SCALE_MIN..SCALE_MAX, so the page is drawn at 70% size on both axes.
            float realScale = Utils.getFloat(1 - Math.abs(position * scale), SCALE_MIN, SCALE_MAX);
            page.setScaleX(realScale);
            page.setScaleY(realScale);
        }
        if (pagerMargin != 0f || spaceSize != 0f) {
            // The sign of position sets the direction: with margin 20 and space 10, position -1
            // shifts the page by -30 px and position 1 by +30 px.
            page.setTranslationX(position * (pagerMargin + spaceSize));
        }
        if (rotationY != 0f) {
            // The angle is capped at rotationY: with rotationY 30, position 0.5 gives 15 degrees
            // and position 2 gives 30, not 60.
            float realRotation = Math.min(rotationY, Math.abs(position * rotationY));
            // Pages left of centre get a positive angle and pages right of centre a negative one,
            // so the two sides turn opposite ways.
            page.setRotationY(position < 0f ? realRotation : -realRotation);
        }
    }

    /**
     * Any effect not set here stays 0, which leaves that effect off in transform.
     */
    public static class Builder {
        private ViewPager viewPager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;
        private float rotationY;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public Builder rotationY(float rotationY) {
            this.rotationY = rotationY;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}

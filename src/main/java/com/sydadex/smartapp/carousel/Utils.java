/*
 * Carousel helpers: turning a tap beside a centered pager into a page count, and clamping a float
 * into a range.
 */
package com.sydadex.smartapp.carousel;

public class Utils {
    public static int isInNonTappableRegion(int containerWidth, int pagerWidth,
                                            float touchStart, float touchEnd) {

        // E.g. container 1000, pager 600: edges at 200 and 800; a tap at 950 gives ceil(150 / 600)
        // = 1, and a tap crossing the pager gives 0.
        int domainStart = (containerWidth - pagerWidth) / 2;
        if (touchStart < domainStart && touchEnd < domainStart) {
            return -(int) Math.ceil((float) (domainStart - touchEnd) / pagerWidth);
        }

        domainStart = (containerWidth + pagerWidth) / 2;

        if (touchStart > domainStart && touchEnd > domainStart) {
            return (int) Math.ceil((float) (touchEnd - domainStart) / pagerWidth);
        }

        return 0;
    }

    public static float getFloat(float value, float loValue, float hiValue) {
        return Math.min(hiValue, Math.max(loValue, value));
    }

}

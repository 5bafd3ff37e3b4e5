package com.mirenia.sitepack.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * AppDirections' page dots. The drawing, the ViewPager binding and the forwarding of page changes
 * come from the ViewPagerIndicator library's CirclePageIndicator; this class puts it in the app's
 * package with the app's PageIndicator interface.
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator implements PageIndicator {

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (served only as an apklib, which no class
 * path takes): a view with no members of its own.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

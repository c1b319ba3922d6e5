/*
 * A ViewPager whose swiping can be switched off and whose page changes always jump without
 * animation.
 */
package hk.obvotix.newpower;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CoustomViewPager extends ViewPager {
    private Boolean disable = false;  //set true to disable scrolling to other page

    public CoustomViewPager(Context context) {
        super(context);
    }

    public CoustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, both touch hooks return false so the pager ignores gestures, while
        // setCurrentItem still changes pages. Passing null to disableScroll makes the next touch
        // throw on unboxing.
        if (disable) return false;
        else return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (disable) return false;
        else return super.onTouchEvent(ev);
    }

    public void disableScroll(Boolean d) {
        disable = d;
    }

    /**
     * The smoothScroll argument is ignored: both overloads pass false, so page changes from code
     * are instant.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}

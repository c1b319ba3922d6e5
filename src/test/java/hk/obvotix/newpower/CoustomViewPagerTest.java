/*
 * Checks CoustomViewPager with a three-page adapter laid out at 100 by 100 pixels. It checks that
 * disableScroll(true) makes the pager refuse a touch both as interceptor and as handler until
 * disableScroll(false) is called. It also checks that setCurrentItem moves at once even when a
 * smooth scroll is asked for.
 */
package hk.obvotix.newpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class CoustomViewPagerTest {
    /**
     * Each page is a bare view that the adapter adds and removes itself, and isViewFromObject
     * matches by identity because instantiateItem returns the page as its key.
     */
    private static CoustomViewPager pager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoustomViewPager pager = new CoustomViewPager(activity);
        // A pager fills its pages only once it is attached to a window.
        activity.setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Measuring and laying out at exactly 100 pixels makes each page 100 wide, which the
        // scroll offset checked below depends on.
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        pager.measure(size, size);
        pager.layout(0, 0, 100, 100);
        return pager;
    }

    @Test
    public void disableScrollRefusesTouchUntilEnabledAgain() {
        CoustomViewPager pager = pager();
        // One down event at the centre serves all three calls: a disabled pager must answer false
        // to both, and an enabled one true from onTouchEvent.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
        pager.disableScroll(true);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.disableScroll(false);
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void setCurrentItemJumpsWithoutAnimation() {
        CoustomViewPager pager = pager();
        // At 100 pixels a page, item 2 puts the scroll at 2 * 100 = 200 straight after the call,
        // with no looper run in between, so no animated scroll took place.
        pager.setCurrentItem(2, true);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(200, pager.getScrollX());
    }
}

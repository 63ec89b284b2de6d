/*
 * A ViewPager that lets touches and swipes through only while the viewSt flag, read through the
 * BuyDataTabFragment instance this pager creates for itself, is true; otherwise the pager neither
 * pages nor claims any touch.
 */
package co.kr.torrazo.psapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import co.kr.torrazo.psapp.fragment.BuyDataTabFragment;

/**
 * viewpager swipe를 막이주기 위해 만든 class
 */

public class BuyDataTabFragmentViewPager extends ViewPager {
    BuyDataTabFragment buyDataTabFragment = new BuyDataTabFragment();
    public BuyDataTabFragmentViewPager(Context context) {
        super(context);
    }

    public BuyDataTabFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //터치막기
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When viewSt is false, the && stops before the ViewPager logic runs and false is
        // returned, so the gesture is never taken from child views and no swipe can begin.
        return buyDataTabFragment.viewSt && super.onInterceptTouchEvent(event);
    }

    //스크롤막기
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same guard for touches that reach the pager itself: with viewSt false, false is
        // returned and ViewPager never drags or changes pages.
        return buyDataTabFragment.viewSt && super.onTouchEvent(event);
    }
}

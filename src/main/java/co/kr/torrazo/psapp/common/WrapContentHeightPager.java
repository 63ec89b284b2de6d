/*
 * A ViewPager whose height is set from the number of items in the fileInfoVOS list of its own
 * CategoryAdapter instance: 50 dp per item, capped at six rows. Width is measured as usual.
 */
package co.kr.torrazo.psapp.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import co.kr.torrazo.psapp.adapter.CategoryAdapter;
import co.kr.torrazo.psapp.model.FileInfoVO;

import java.util.List;

public class WrapContentHeightPager extends ViewPager {
    CategoryAdapter categoryAdapter = new CategoryAdapter();
    public WrapContentHeightPager(Context context) {
        super(context);
    }

    public WrapContentHeightPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates; for example, 50 dp at density 2.75 is 137
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        List<FileInfoVO> fileInfoVOS =categoryAdapter.fileInfoVOS;
        int height = 0;
        int rowHeight = dpToPx(50);
        // For example, 3 items give 150 dp, 8 items give the 300 dp cap, and an empty list gives
        // height 0.
        if(fileInfoVOS.size() < 6 ) {
            height = rowHeight * fileInfoVOS.size() ;
        }
        else if(fileInfoVOS.size() >= 6){
            height = rowHeight * 6 ;
        }


        // EXACTLY forces this height whatever the parent asked for.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

    }
}

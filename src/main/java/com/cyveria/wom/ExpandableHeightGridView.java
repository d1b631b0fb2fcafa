/*
 * A GridView that measures a wrap_content height against a nearly unbounded AT_MOST limit and
 * passes any other height spec through unchanged.
 */
package com.cyveria.wom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    public ExpandableHeightGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec;
        // With wrap_content height the grid is measured to the full height of its content
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 536870911 is Integer.MAX_VALUE >> 2, which fits in a MeasureSpec's size bits, so
            // AT_MOST with it lets the grid take its full content height.
            expandSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        } else {
            expandSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

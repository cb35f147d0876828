/*
 * A horizontal row of small image dots marking the current page of a pager. setup builds one
 * ImageView per page, and setSelection then gives the chosen dot the selected image and every
 * other dot the unselected one. setup must run first, because setSelection walks the array it
 * creates.
 */
package com.eldazo.scanner.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewPagerIndicator extends LinearLayout {

    public Context context;
    public ImageView[] indicators;
    public int selectedResId;
    public int unselectedResId;


    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Rebuilds the row from scratch, so calling it again replaces the old dots. Each dot is 15×15
     * pixels with rightMargin after it, except the last. For example, size 3 with margin 15 gives
     * 15+15+15+15+15 = 75 pixels of width.
     */
    public void setup(int size, int selectedResId, int unselectedResId, int rightMargin){
        this.removeAllViews();
        this.indicators = new ImageView[size];
        this.selectedResId = selectedResId;
        this.unselectedResId = unselectedResId;
        for (int i=0; i< size; i++){
            this.indicators[i] = new ImageView(this.context);
            LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            indicatorParams.topMargin = 0;
            indicatorParams.bottomMargin = 0;
            indicatorParams.leftMargin = 0;
            if( i == size-1 ) {
                indicatorParams.rightMargin = 0;
            } else {
                indicatorParams.rightMargin = rightMargin;
            }
            indicatorParams.gravity = Gravity.CENTER;
            indicatorParams.height = 15;
            indicatorParams.width = 15;
            this.indicators[i].setLayoutParams(indicatorParams);
            // Every dot starts with the selected image. The setSelection(0) call at the end then
            // leaves only the first one selected.
            this.indicators[i].setImageResource(selectedResId);
            this.indicators[i].setTag(this.indicators[i].getId(), false);
            this.addView(this.indicators[i]);
        }

        this.setSelection(0);
    }

    /**
     * Only an index equal to a dot's position is highlighted, so an index outside 0..length-1
     * shows every dot as unselected.
     */
    public void setSelection(int index) {
        for(int i=0; i<indicators.length; i++) {
            if (i == index) {
                indicators[i].setImageResource(selectedResId);
            } else {
                indicators[i].setImageResource(unselectedResId);
            }
        }
    }
}

/*
 * A FlexboxLayoutManager whose constructors only pass their arguments to the parent. Its one
 * change is generateLayoutParams, which wraps any incoming params in Flexbox LayoutParams.
 */
package com.selvevo.mobile.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

public class SafeFlexboxLayoutManager extends FlexboxLayoutManager {

    public SafeFlexboxLayoutManager(Context context) {
        super(context);
    }

    public SafeFlexboxLayoutManager(Context context, int flexDirection) {
        super(context, flexDirection);
    }

    public SafeFlexboxLayoutManager(Context context, int flexDirection, int flexWrap) {
        super(context, flexDirection, flexWrap);
    }

    /**
     * RecyclerView calls this four-argument form when the layout manager is named in XML.
     */
    public SafeFlexboxLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Always hand back Flexbox layout params so casts to them succeed
        return new LayoutParams(lp);
    }

}

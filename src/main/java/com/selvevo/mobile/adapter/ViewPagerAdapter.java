/*
 * Pager adapter for the three welcome slides. instantiateItem inflates the layout for a page and
 * adds it to the pager's container. destroyItem removes it again. The inflated View is itself the
 * page key, so isViewFromObject compares the two by identity.
 */
package com.selvevo.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.selvevo.mobile.R;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * getCount reads the layout array's length rather than this constant; both are 3 here.
     */
    public static int NO_SLIDES = 3;

    private int[] WELCOME_LAYOUT_RES = {R.layout.welcome_slide_01, R.layout.welcome_slide_02, R.layout.welcome_slide_03};

    private Context context;

    public ViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The position indexes the layout array, and the pager asks only for positions below
        // getCount, which gives 0 to 2.
        View itemView = inflater.inflate(WELCOME_LAYOUT_RES[position], container, false);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return WELCOME_LAYOUT_RES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

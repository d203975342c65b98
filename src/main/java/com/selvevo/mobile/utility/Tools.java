/*
 * Holds static helpers for screen-based layout decisions.
 */
package com.selvevo.mobile.utility;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.selvevo.mobile.R;

public class Tools {


    private static float getAPIVerison(){
        Float apiVersion = null;
        try {
            StringBuilder strBuild = new StringBuilder();
            if(strBuild.equals("")){
                strBuild.append(Build.VERSION.RELEASE.substring(0, 2));
                apiVersion = Float.valueOf(strBuild.toString());

            }else{
                apiVersion = (float) 0;
            }
        } catch (NumberFormatException numberFormatException) {
            Log.e("", "Error retrieving API version" + numberFormatException.getMessage());
        }
        return  apiVersion;
    }

    /**
     * Divides the screen width in pixels by the item dimension and rounds to the nearest whole
     * count: a 1080 px width with 300 px cells gives 3.6, rounded to 4 columns. A cell more than
     * twice the screen width rounds to 0.
     */
    public static int getGridSpanCount(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float screenWidth = displayMetrics.widthPixels;
        float cellWidth = activity.getResources().getDimension(R.dimen.recycler_item_size);
        return Math.round(screenWidth / cellWidth);
    }
}

package com.selvevo.mobile.utility;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The placeholder URLImageParser hands to Html.fromHtml. It draws nothing until the image has
 * loaded; URLImageParser then sets its bounds, puts the loaded image in drawable and invalidates
 * the TextView, and from then on it draws that image.
 */
public class URLDrawable extends BitmapDrawable {

    protected Drawable drawable;

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }
}

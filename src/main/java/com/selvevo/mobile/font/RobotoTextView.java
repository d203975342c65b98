package com.selvevo.mobile.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The TextView that layouts name for Roboto text. No Roboto font file is bundled with the app,
 * so it draws with the theme's default font, which is Roboto on most devices.
 */
public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

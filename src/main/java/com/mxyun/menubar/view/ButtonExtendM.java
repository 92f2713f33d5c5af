package com.mxyun.menubar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Plain button of the menu-bar library; clicks go through View.OnClickListener.
 */
public class ButtonExtendM extends Button {
    public ButtonExtendM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
